/*
 * A serializable bean for one post's full detail: content, title, author uid and nickname,
 * counters and flags, plus separate links for image, sound, video and more files. Every field is a
 * string stored and returned as given by its setter and getter, with no parsing or validation, and
 * each stays null until set. Unlike the header bean it carries replyqty and the media links
 * instead of dzqty and imgurl, so copying between the two needs a field-by-field mapping. toString
 * joins all fifteen fields for logging.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Circle_PostsInfo_Entity implements Serializable {

	private String content;
	private String createtime;
	private String   id;
	/**
	 * The media link is named imageurl here, while the header bean calls its image link imgurl, so
	 * mapping code must not rely on matching names.
	 */
	private String imageurl;
	private String isdz;
	private String issc;
	private String morefileurl;
	private String nickname;
	/**
	 * replyqty, scqty and spreadnum are numbers kept as text; any parsing and its failure handling
	 * is up to the caller.
	 */
	private String replyqty;
	private String scqty;
	private String soundurl;
	private String spreadnum;
	private String title;
	private String uid;
	private String videourl;
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImageurl() {
		return imageurl;
	}
	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
	public String getIsdz() {
		return isdz;
	}
	public void setIsdz(String isdz) {
		this.isdz = isdz;
	}
	public String getIssc() {
		return issc;
	}
	public void setIssc(String issc) {
		this.issc = issc;
	}
	public String getMorefileurl() {
		return morefileurl;
	}
	public void setMorefileurl(String morefileurl) {
		this.morefileurl = morefileurl;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getReplyqty() {
		return replyqty;
	}
	public void setReplyqty(String replyqty) {
		this.replyqty = replyqty;
	}
	public String getScqty() {
		return scqty;
	}
	public void setScqty(String scqty) {
		this.scqty = scqty;
	}
	public String getSoundurl() {
		return soundurl;
	}
	public void setSoundurl(String soundurl) {
		this.soundurl = soundurl;
	}
	public String getSpreadnum() {
		return spreadnum;
	}
	public void setSpreadnum(String spreadnum) {
		this.spreadnum = spreadnum;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getVideourl() {
		return videourl;
	}
	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}
	
	/**
	 * The printed label is Circle_List_Item_Entity rather than this class's name, so search logs
	 * for that prefix when tracing instances of this class.
	 */
	@Override
	public String toString() {
		return "Circle_List_Item_Entity [content=" + content
				+ ", createtime=" + createtime + ", id=" + id + ", imageurl="
				+ imageurl + ", isdz=" + isdz + ", issc=" + issc
				+ ", morefileurl=" + morefileurl + ", nickname=" + nickname
				+ ", replyqty=" + replyqty + ", scqty=" + scqty + ", soundurl="
				+ soundurl + ", spreadnum=" + spreadnum + ", title=" + title
				+ ", uid=" + uid + ", videourl=" + videourl + "]";
	}
	
	

}
