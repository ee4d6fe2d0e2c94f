package com.lanrevik.sp.ui.chat.entity;

/**
 * 发送语音的结果（chat/sendGroupMsgAppEx）：存下的消息
 */
public class ChatSendResult extends ChatMsg {
}
