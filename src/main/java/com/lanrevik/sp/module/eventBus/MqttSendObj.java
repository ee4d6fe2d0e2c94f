/*
 * Carries one outgoing command; the JSONObject constructor serializes the body at once, so later
 * changes to that object do not alter the message.
 */
package com.lanrevik.sp.module.eventBus;

import com.alibaba.fastjson.JSONObject;

/**
 * 发给点读笔的一条MQTT消息：topic为笔的id，msg为消息体，由MQTTService发布
 */
public class MqttSendObj {
    private String topic;
    private String msg;

    public MqttSendObj(String topic, JSONObject json) {
        this(topic, json.toJSONString());
    }

    public MqttSendObj(String topic, String msg) {
        this.topic = topic;
        this.msg = msg;
    }

    public String getTopic() {
        return topic;
    }

    public String getMsg() {
        return msg;
    }
}
