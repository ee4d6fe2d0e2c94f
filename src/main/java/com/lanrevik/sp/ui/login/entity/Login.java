/*
 * Holds the token and subscribe values returned by the login call.
 */
package com.lanrevik.sp.ui.login.entity;

/**
 * 登录返回
 */
public class Login {

    private String token;
    private String subscribe;

    public String getToken() {
        return token;
    }

    public String getSubscribe() {
        return subscribe;
    }
}
