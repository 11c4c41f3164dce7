/*
 * Shows a screen built from its layout, adding only a header title and a back arrow that closes
 * it; it loads no data.
 */
package com.torleren.eksp.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.utils.LogUtil;

public class MyPurseActivtiy extends BaseActivity {
    private Context context;
    private ImageView headLeftBtn;
    private TextView headText;

    LogUtil logger = LogUtil.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eksp_activity_mypurse);

        initViews();

        context = MyPurseActivtiy.this;

        initHeader();
    }

    /**
     * The views are looked up before initHeader, which sets text and an image on them.
     */
    private void initViews() {
        headLeftBtn = (ImageView) findViewById(R.id.head_left_btn);
        headText = (TextView) findViewById(R.id.head_text);

        // The back arrow finishes the activity and returns to the screen that started it.
        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //初始化头部
    private void initHeader() {
        headText.setText("我的");
        headLeftBtn.setImageResource(R.drawable.eksp_go_back);
    }

}
