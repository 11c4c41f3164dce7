/*
 * Displays the bundled asset pictures/liuc.jpg in an IntensifyImageView, with a header button that
 * closes the screen. If the asset cannot be opened, the IOException is logged and the view is left
 * without an image.
 */
package com.torleren.eksp.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.image.IntensifyImageView;
import com.torleren.eksp.utils.LogUtil;

import java.io.IOException;

public class LiucActivity extends BaseActivity {
    private Context context;
    private IntensifyImageView image;
    private Button backButton;
    LogUtil log = LogUtil.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.eksp_liuc);
        image = (IntensifyImageView) findViewById(R.id.intensify_image);
        backButton = (Button) findViewById(R.id.head_left_btn);
        try {
            // The path is relative to the app's assets folder.
            image.setImage(getAssets().open("pictures/liuc.jpg"));
        } catch (IOException e) {
            log.error(e);
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }




}
