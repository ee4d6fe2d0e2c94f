/*
 * Read-only study book data: code, name and page-list address.
 */
package com.lanrevik.sp.ui.index.student.entity;

import java.io.Serializable;

/**
 * 学习书籍，html5url 为书的页面列表地址（含 "/wifipen/"）
 */
public class StudentBook implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays the same.
     */
    private static final long serialVersionUID = 1L;

    private String bookcode;
    private String bookname;
    private String html5url;

    public String getBookcode() {
        return bookcode;
    }

    public String getBookname() {
        return bookname;
    }

    public String getHtml5url() {
        return html5url;
    }
}
