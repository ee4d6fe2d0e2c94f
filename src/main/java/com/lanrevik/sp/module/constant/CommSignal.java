/*
 * Immutable value that the chat page posts on EventBus after a voice message is played; both
 * fields are set once in the constructor.
 */
package com.lanrevik.sp.module.constant;

/**
 * 语音消息已读：笔的 id 和语音地址
 */
public class CommSignal {

    private String id;
    private String msg;

    public CommSignal(String id, String msg) {
        this.id = id;
        this.msg = msg;
    }

    public String getId() {
        return id;
    }

    public String getMsg() {
        return msg;
    }
}
