/*
 * Supplies one TextView row per option string for a ListView. setSelectedPosition stores the
 * marked row and triggers a rebind, and getView colours each row according to whether its position
 * is the marked one.
 */
package com.torleren.eksp.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;

import java.util.List;

/**
 * Rows of option texts for a drop-down menu; the selected row is marked.
 */
public class OptionAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> options;
    /**
     * This starts at 0, so the first row is marked until a caller sets the position; -1 marks no
     * row.
     */
    private int selectedPosition;

    public OptionAdapter(Context context, List<String> options) {
        this.context = context;
        this.options = options;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Notifying the list makes it call getView again, so the new marking shows at once.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the padding and text size it was given when it was created, so only
        // a new row needs them.
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            // The left padding is twice the others, for example 48, 24, 24, 24 px at a density of
            // 2.
            row.setPadding(padding * 2, padding, padding, padding);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        }
        row.setText(options.get(position));
        boolean selected = position == selectedPosition;
        // The colours are set on every call, because a recycled row may still carry a previous
        // row's selected look.
        row.setTextColor(selected ? context.getResources().getColor(R.color.headbg) : Color.DKGRAY);
        row.setBackgroundColor(selected ? context.getResources().getColor(R.color.hd_bg_gray) : Color.WHITE);
        return row;
    }
}
