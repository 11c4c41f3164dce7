package com.torleren.eksp.entity;

import java.util.Date;

/**
 * 与医生对话中的一条消息：type 3 为文字，1 为图片（content 为图片地址或路径）；isSend 为自己发出的
 */
public class ChatMessage {
	private int type;
	private int state;
	private String fromUserName;
	private String fromUserAvatar;
	private String toUserName;
	private String toUserAvatar;
	private String content;
	private boolean isSend;
	private boolean sendSuccess;
	private Date time;

	public ChatMessage(int type, int state, String fromUserName, String fromUserAvatar, String toUserName,
			String toUserAvatar, String content, boolean isSend, boolean sendSuccess, Date time) {
		this.type = type;
		this.state = state;
		this.fromUserName = fromUserName;
		this.fromUserAvatar = fromUserAvatar;
		this.toUserName = toUserName;
		this.toUserAvatar = toUserAvatar;
		this.content = content;
		this.isSend = isSend;
		this.sendSuccess = sendSuccess;
		this.time = time;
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
