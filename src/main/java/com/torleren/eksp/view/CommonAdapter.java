/*
 * Holds one item layout id and the data list that NestFullListView reads to build a child per
 * item; the list calls onBind, which forwards to bindItem, so a subclass overrides either one.
 */
package com.torleren.eksp.view;

import java.util.List;

/**
 * NestFullListView 的通用适配器：每项用同一布局，子类在 onBind 或 bindItem 中绑定数据
 */
public abstract class CommonAdapter<T> {

	private int layoutId;
	private List<T> datas;

	public CommonAdapter(int layoutId, List<T> datas) {
		this.layoutId = layoutId;
		this.datas = datas;
	}

	public int getLayoutId() {
		return layoutId;
	}

	public List<T> getDatas() {
		return datas;
	}

	public void onBind(int position, T item, ViewHolder holder) {
		bindItem(position, item, holder);
	}

	/**
	 * Does nothing by default, so items are inflated but left unbound unless overridden.
	 */
	public void bindItem(int position, T item, ViewHolder holder) {
	}
}
