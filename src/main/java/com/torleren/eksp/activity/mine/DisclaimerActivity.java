/*
 * Shows a disclaimer page. It hides the logo view, sets the header title and back button, and
 * loads a bundled HTML asset into a WebView.
 */
package com.torleren.eksp.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;

public class DisclaimerActivity extends BaseActivity {
	private Context context;
	private ImageView backButton;
	private TextView titleView;
	private WebView webView;
	private ImageView logoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_disclaimer);
		// findViews fills the fields that initHeader and the logo step use, so it must run first.
		findViews();
		context = this;
		initHeader();
		logoView.setVisibility(View.GONE);
		loadDisclaimer();
	}

	private void findViews() {
		webView = (WebView) findViewById(R.id.wv_disclaimer);
		backButton = (ImageView) findViewById(R.id.head_left_btn);
		titleView = (TextView) findViewById(R.id.head_text);
		logoView = (ImageView) findViewById(R.id.iv_sjslogo);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DisclaimerActivity.this.finish();
			}
		});
	}

	private void initHeader() {
		titleView.setText("免责声明");
		backButton.setImageResource(R.drawable.eksp_go_back);
	}

	private void loadDisclaimer() {
		// JavaScript is enabled before loadUrl so that scripts in the asset page run when it
		// loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("file:///android_asset/disclaimer.html");
	}
}
