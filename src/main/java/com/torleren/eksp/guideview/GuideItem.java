package com.torleren.eksp.guideview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A picture and a text shown beside the highlighted target of a guide.
 */
public class GuideItem {

    private final String text;
    private final int drawableRes;

    public GuideItem(String text, int drawableRes) {
        this.text = text;
        this.drawableRes = drawableRes;
    }

    View createView(Context context, boolean right) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(right ? Gravity.RIGHT : Gravity.LEFT);
        ImageView image = new ImageView(context);
        image.setImageResource(drawableRes);
        layout.addView(image);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(textView);
        return layout;
    }
}
