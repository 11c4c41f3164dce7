/*
 * HorizontalScrollView with only the constructor used for inflation from layout, adding no
 * behavior of its own.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 承载学习曲线图的横向滚动容器
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
