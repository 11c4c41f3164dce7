package com.torleren.eksp.entity;

/**
 * 最新版本，Gson 从 Version 的 infos 读出：版本号、更新内容、安装包地址
 */
public class Version_Entity {
	private int version;
	private String content;
	private String url;

	public int getVersion() {
		return version;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}
}
