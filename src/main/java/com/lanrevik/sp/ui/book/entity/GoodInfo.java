package com.lanrevik.sp.ui.book.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书的详情（book/getBookInfo）
 */
public class GoodInfo {

    private List<String> bookImages = new ArrayList<>();
    private BookDetailBean bookDetail;

    public List<String> getBookImages() {
        return bookImages;
    }

    public void setBookImages(List<String> bookImages) {
        this.bookImages = bookImages;
    }

    public BookDetailBean getBookDetail() {
        return bookDetail;
    }

    public void setBookDetail(BookDetailBean bookDetail) {
        this.bookDetail = bookDetail;
    }

    public static class BookDetailBean {
        private String salePrice;
        private String price;
        private String saleTag;
        private String bookDescribe;

        public String getSalePrice() {
            return salePrice;
        }

        public void setSalePrice(String salePrice) {
            this.salePrice = salePrice;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSaleTag() {
            return saleTag;
        }

        public void setSaleTag(String saleTag) {
            this.saleTag = saleTag;
        }

        public String getBookDescribe() {
            return bookDescribe;
        }

        public void setBookDescribe(String bookDescribe) {
            this.bookDescribe = bookDescribe;
        }
    }
}
