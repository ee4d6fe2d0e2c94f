/*
 * One book in the store list; it is Serializable so it can travel in an Intent extra or Bundle.
 * Its string fields, which include price, reservation and download addresses, are read-only once
 * the parser fills them.
 */
package com.lanrevik.sp.ui.book.entity;

import java.io.Serializable;

/**
 * 书城的书（book/pageapp）
 */
public class Goods implements Serializable {

    private String id;
    private String bookName;
    private String coverUrl;
    private String salePrice;
    private String reserveUrl;
    private String bookDescribe;
    private String downloadUrl;

    public String getId() {
        return id;
    }

    public String getBookName() {
        return bookName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getReserveUrl() {
        return reserveUrl;
    }

    public String getBookDescribe() {
        return bookDescribe;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
