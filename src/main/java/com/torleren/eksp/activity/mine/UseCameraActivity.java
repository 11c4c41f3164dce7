/*
 * Captures a photo from the shared camera preview when the take button is pressed, writes it as a
 * JPEG file, and returns that file's path to the caller. The back button closes without a result.
 */
package com.torleren.eksp.activity.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.camera.CameraPreview;
import com.torleren.eksp.utils.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照：拍下的照片存成 jpg，路径以 "image_path" 交给调用的界面
 */
public class UseCameraActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_activity_use_camera);
		ImageView backButton = (ImageView) findViewById(R.id.head_left_btn);
		((TextView) findViewById(R.id.head_text)).setText("拍照");
		backButton.setImageResource(R.drawable.eksp_go_back);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
	}

	/** 拍下相机当前的一帧（灰度），保存到调用者给的 EXTRA_OUTPUT，没有时存到应用的图片目录 */
	private void takePicture() {
		CameraPreview.Frame frame = CameraPreview.nextFrame();
		if (frame == null) {
			ToastHelper.getInstance(this).show("相机没有画面");
			return;
		}
		// Only the first width*height bytes of the frame are read, each as a grey level; & 0xFF
		// turns the signed byte into 0 to 255, so byte -1 becomes 255, which is white.
		int[] pixels = new int[frame.width * frame.height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = Color.rgb(frame.data[i] & 0xFF, frame.data[i] & 0xFF, frame.data[i] & 0xFF);
		}
		Bitmap picture = Bitmap.createBitmap(pixels, frame.width, frame.height, Bitmap.Config.ARGB_8888);
		Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// When EXTRA_OUTPUT is given, its Uri path is used directly as a file path. Otherwise the
		// file is named IMG_ followed by the current time formatted as yyyyMMddHHmmss.
		File file = output != null ? new File(output.getPath()) : new File(
				getExternalFilesDir(Environment.DIRECTORY_PICTURES),
				"IMG_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG quality 90 out of 100.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			// On failure no result is set and the activity stays open, so the user can press the
			// button again.
			ToastHelper.getInstance(this).show("照片保存失败");
			return;
		}
		Intent data = new Intent();
		// The path is returned even when the caller supplied EXTRA_OUTPUT.
		data.putExtra("image_path", file.getPath());
		setResult(RESULT_OK, data);
		finish();
	}
}
