/*
 * Knowledge article with settable string fields; equals and hashCode use id alone, so keep id
 * fixed once the object sits in a hash set or map.
 */
package com.torleren.eksp.entity;

import java.util.Objects;

/**
 * 知识文章；同 id 即同一篇（分页去重）
 */
public class KnowledgeList_Entity {
	private String id;
	private String title;
	private String imgurl;
	private String content;
	private String ordernumber;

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

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOrdernumber() {
		return ordernumber;
	}

	public void setOrdernumber(String ordernumber) {
		this.ordernumber = ordernumber;
	}

	/**
	 * Two articles match when their ids are equal, whatever their title or content; two null ids
	 * also match.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof KnowledgeList_Entity)) {
			return false;
		}
		KnowledgeList_Entity other = (KnowledgeList_Entity) o;
		return Objects.equals(id, other.id);
	}

	/**
	 * Uses only id to agree with equals; calling setId after adding the object to a HashSet leaves
	 * it in the old bucket, where lookups miss it.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}
}
