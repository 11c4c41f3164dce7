/*
 * Holds one chat message for the conversation list. The constructor keeps only type, content and
 * isSend, and there are no setters, so a message never changes after it is built.
 */
package com.torleren.eksp.entity;

import java.util.Date;

/**
 * 与医生对话中的一条消息：type 3 为文字，1 为图片（content 为图片地址或路径）；isSend 为自己发出的。
 * 其余构造参数没有地方读取，不保存
 */
public class ChatMessage {
	private int type;
	private String content;
	private boolean isSend;

	public ChatMessage(int type, int state, String fromUserName, String fromUserAvatar, String toUserName,
			String toUserAvatar, String content, boolean isSend, boolean sendSuccess, Date time) {
		this.type = type;
		this.content = content;
		this.isSend = isSend;
	}

	public int getType() {
		return type;
	}

	public String getContent() {
		return content;
	}

	public boolean isSend() {
		return isSend;
	}
}
