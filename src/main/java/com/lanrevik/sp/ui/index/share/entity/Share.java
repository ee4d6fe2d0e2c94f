/*
 * One shared learning result with profile strings, the book name, an HTML page address and integer
 * score, like and comment counts, all read-only. It is Serializable with a fixed serialVersionUID
 * so it can be passed to another screen.
 */
package com.lanrevik.sp.ui.index.share.entity;

import java.io.Serializable;

/**
 * 学习成果分享，keyword 为书的编号
 */
public class Share implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String nickName;
    private String bbHeadimage;
    private String bbBirthday;
    private String bookname;
    private String htmlUrl;
    private String keyword;
    /**
     * The counts are ints and read as 0 when the parser does not fill them.
     */
    private int score;
    private int surportCount;
    private int commentCount;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getBbHeadimage() {
        return bbHeadimage;
    }

    public String getBbBirthday() {
        return bbBirthday;
    }

    public String getBookname() {
        return bookname;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getKeyword() {
        return keyword;
    }

    public int getScore() {
        return score;
    }

    public int getSurportCount() {
        return surportCount;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
