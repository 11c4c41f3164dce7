/*
 * A serializable bean for one post's header data: text fields, author uid and nickname, counters
 * and flags, plus morefileurl and imgurl links. Each field is a plain string that its setter
 * stores as given and its getter returns unchanged, so all fields start null and nothing is
 * parsed, trimmed or checked. toString joins every field into one line for logging.
 */
package com.torleren.eksp.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Circle_PostsHead_Entity implements Serializable {



	private String   content;
	private String uid;
	private String   createtime;
	private String   id ;
	private String   title;
	private String   morefileurl;
	/**
	 * dzqty, scqty and spreadnum are counts held as text, so a caller that needs arithmetic must
	 * parse them itself and handle null or non-numeric values.
	 */
	private String dzqty;
	private String scqty;
	private String   nickname;
	/**
	 * issc and isdz are flags kept as strings rather than booleans, so comparisons on them are
	 * string comparisons.
	 */
	private String   issc;
	private String   isdz;
	private String   spreadnum;
	private String imgurl;
	
	
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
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
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMorefileurl() {
		return morefileurl;
	}
	public void setMorefileurl(String morefileurl) {
		this.morefileurl = morefileurl;
	}
	public String getDzqty() {
		return dzqty;
	}
	public void setDzqty(String dzqty) {
		this.dzqty = dzqty;
	}
	public String getScqty() {
		return scqty;
	}
	public void setScqty(String scqty) {
		this.scqty = scqty;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getIssc() {
		return issc;
	}
	public void setIssc(String issc) {
		this.issc = issc;
	}
	public String getIsdz() {
		return isdz;
	}
	public void setIsdz(String isdz) {
		this.isdz = isdz;
	}
	public String getSpreadnum() {
		return spreadnum;
	}
	public void setSpreadnum(String spreadnum) {
		this.spreadnum = spreadnum;
	}

	public String getImgurl() {
		return imgurl;
	}
	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}


	
	/**
	 * The output starts with the label Circle_PostsInfo_Entity, the same prefix the next class
	 * uses for its own prefix check, so in logs tell the two apart by the fields: this one lists
	 * dzqty and imgurl.
	 */
	@Override
	public String toString() {
		return "Circle_PostsInfo_Entity [content=" + content + ", uid=" + uid
				+ ", createtime=" + createtime + ", id=" + id + ", title="
				+ title + ", morefileurl=" + morefileurl + ", dzqty=" + dzqty
				+ ", scqty=" + scqty + ", nickname=" + nickname + ", issc="
				+ issc  + ", isdz=" + isdz
				+ ", spreadnum=" + spreadnum
				+ ", imgurl=" + imgurl +"]";
	}
	
	
	
	
	

}
