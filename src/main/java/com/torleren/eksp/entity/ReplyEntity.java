/*
 * Reply record with getters only, so Gson fills it by reflection; identity is the reply's own id,
 * not replyId.
 */
package com.torleren.eksp.entity;

import java.util.Objects;

/**
 * 帖子的一条回复，Gson 从 CircleView 的 reply 数组读出；replyId、replyNickname、replyContent 为被回复的那条；同 id 即同一条
 */
public class ReplyEntity {
	private String id;
	/**
	 * replyId is not part of equals, so two replies to the same target stay distinct when their
	 * own ids differ.
	 */
	private String replyId;
	private String replyContent;
	private String replyNickname;
	private String imgUrl;
	private String nickname;
	private String createTime;
	private String content;

	public String getId() {
		return id;
	}

	public String getReplyId() {
		return replyId;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getReplyNickname() {
		return replyNickname;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	/**
	 * Equal when id matches, whatever the content, so a reply seen again on a later page counts as
	 * the same one; null ids match each other.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ReplyEntity)) {
			return false;
		}
		ReplyEntity other = (ReplyEntity) o;
		return Objects.equals(id, other.id);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
