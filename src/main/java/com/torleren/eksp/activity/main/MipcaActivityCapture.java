/*
 * Polls camera preview frames through a main-thread handler while the activity is resumed.
 * onResume posts decodeTask. Each run tries to decode the latest frame and either returns the
 * decoded text as the result or reposts itself 200 ms later. onPause removes the task so that no
 * polling continues in the background.
 */
package com.torleren.eksp.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.camera.CameraPreview;

/**
 * 扫描条形码：逐帧读取摄像头画面，解出条形码后以"result"返回给调用的界面
 */
public class MipcaActivityCapture extends BaseActivity {

    private Handler handler = new Handler();
    /**
     * One reader is reused for every frame and reset after each attempt, whether or not it
     * succeeds.
     */
    private MultiFormatReader reader = new MultiFormatReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_capture);
        ImageView leftButton = (ImageView) findViewById(R.id.head_left_btn);
        ((TextView) findViewById(R.id.head_text)).setText("扫一扫");
        leftButton.setImageResource(R.drawable.eksp_go_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(decodeTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(decodeTask);
    }

    private Runnable decodeTask = new Runnable() {
        @Override
        public void run() {
            // A null frame skips decoding and only schedules the next attempt.
            CameraPreview.Frame frame = CameraPreview.nextFrame();
            if (frame != null) {
                try {
                    // The frame bytes are read as a luminance plane of width by height, cropped to
                    // the whole frame and not mirrored horizontally.
                    Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
                            frame.data, frame.width, frame.height, 0, 0, frame.width, frame.height, false))));
                    setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
                    finish();
                    // Returning skips the repost below, which ends the polling loop once a code
                    // has been found.
                    return;
                } catch (NotFoundException e) {
                    // 这一帧里没有条形码，继续看下一帧
                } finally {
                    reader.reset();
                }
            }
            // Runs after a miss or an empty frame, which gives about five attempts per second.
            handler.postDelayed(this, 200);
        }
    };
}
