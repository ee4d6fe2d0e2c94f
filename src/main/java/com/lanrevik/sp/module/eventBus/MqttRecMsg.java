/*
 * Holds one pen message as MQTTService posts it: the type string and the parsed data object, both
 * fixed at construction, with toString used for logging.
 */
package com.lanrevik.sp.module.eventBus;

import com.alibaba.fastjson.JSONObject;

/**
 * 点读笔发来的一条MQTT消息：type "0"状态，"2"文件夹列表，"3"指令返回
 */
public class MqttRecMsg {
    private String type;
    private JSONObject data;

    public MqttRecMsg(String type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public JSONObject getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MqttRecMsg{type='" + type + "', data=" + data + '}';
    }
}
