/*
 * Shows one image full screen in a zoomable PhotoView. The image comes from the url extra, which
 * is a remote URL or a local path, and is loaded with Universal Image Loader. The back button
 * closes the screen.
 */
package com.torleren.eksp.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.PhotoView;

public class LiucActivity2 extends BaseActivity {

	Intent intent;
	private ImageView backButton;
	private PhotoView photoView;
	LogUtil logger = LogUtil.getInstance();
	private Context context;

	private ImageLoader imageLoader;
	/**
	 * Static, so it keeps the last URL shown by any instance.
	 */
	static String imageUrl;
	private DisplayImageOptions displayOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.eksp_liux);

		intent = getIntent();
		imageUrl = intent.getStringExtra("url");
		photoView = (PhotoView)findViewById(R.id.intensify_image);
		photoView.enable();
		backButton = (ImageView) findViewById(R.id.head_left_btn);
		backButton.setImageResource(R.drawable.eksp_go_back);

		imageLoader = ImageLoader.getInstance();
		// The loader is initialized with the default configuration on each onCreate, before
		// displayImage uses it.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		// Shows the launcher icon while loading and a fallback image for an empty or failed URL,
		// with caching in memory and on disk.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.eksp_ic_launcher)
				.showImageForEmptyUri(R.drawable.eksp_yhq_1)
				.showImageOnFail(R.drawable.eksp_yhq_1).cacheInMemory(true)
				.cacheOnDisc(true).build();

		imageLoader.displayImage(imageUrl, photoView, displayOptions);


		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}
