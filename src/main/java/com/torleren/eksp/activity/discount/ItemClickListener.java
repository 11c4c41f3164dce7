/*
 * Callback contract reporting which list item view was clicked, and its position.
 */
package com.torleren.eksp.activity.discount;

import android.view.View;

public interface ItemClickListener {
    /**
     * item的点击事件
     */
    public void onItemClick(View v, int position);
}
