/*
 * Generic envelope that API responses are parsed into; T is the payload type the interface
 * declares, and data stays null when the parser does not fill it.
 */
package com.lanrevik.sp.module.retrofit.entity;

/**
 * 接口返回的外层：{"success":true,"msg":"...","data":...}
 */
public class NetResult<T> {

    private boolean success;
    private String msg;
    private T data;

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "NetResult{success=" + success + ", msg='" + msg + "', data=" + data + "}";
    }
}
