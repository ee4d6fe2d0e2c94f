/*
 * Names of EventBus events; CHAT_GET and LOGIN_RE also arrive as MQTT payloads and are mapped onto
 * these constants by name.
 */
package com.lanrevik.sp.module.constant;

/**
 * EventBus 信号
 */
public enum Signal {
    PLAY_STOP,
    INIT_SOUND_DATA,
    SHOW_SHAREDIALOG,
    CHAT_GET,
    LOGIN_RE
}
