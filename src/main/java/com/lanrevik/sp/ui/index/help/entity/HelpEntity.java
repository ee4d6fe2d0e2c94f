/*
 * Title and address pair for one help item, both read-only after parsing.
 */
package com.lanrevik.sp.ui.index.help.entity;

/**
 * 教学辅导文章，url 为视频地址
 */
public class HelpEntity {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
