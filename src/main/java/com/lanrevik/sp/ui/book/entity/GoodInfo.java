/*
 * Parsed book detail: a list of image addresses plus a nested block of price, sale tag and
 * description strings.
 */
package com.lanrevik.sp.ui.book.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 书的详情（book/getBookInfo）
 */
public class GoodInfo {

    /**
     * Starts as an empty list, so an instance built without this field set returns an empty list,
     * not null.
     */
    private List<String> bookImages = new ArrayList<>();
    private BookDetailBean bookDetail;

    public List<String> getBookImages() {
        return bookImages;
    }

    public BookDetailBean getBookDetail() {
        return bookDetail;
    }

    /**
     * Prices and the sale tag are kept as the strings received, with no numeric parsing here.
     */
    public static class BookDetailBean {
        private String salePrice;
        private String price;
        private String saleTag;
        private String bookDescribe;

        public String getSalePrice() {
            return salePrice;
        }

        public String getPrice() {
            return price;
        }

        public String getSaleTag() {
            return saleTag;
        }

        public String getBookDescribe() {
            return bookDescribe;
        }
    }
}
