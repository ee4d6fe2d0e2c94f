package com.lanrevik.sp.module.retrofit;

/**
 * Describe 消息事件常量
 */
public enum Events {

    Net_error,//网络错误
}
