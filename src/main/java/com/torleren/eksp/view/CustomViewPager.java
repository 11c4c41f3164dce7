/*
 * ViewPager with only the constructor used for inflation from layout, adding no behavior to the
 * stock pager.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 页面切换用的 ViewPager（各页面的 Tab 与之联动）
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
