/*
 * Shows the user agreement page in a ProgressWebView with a header and a back arrow that closes
 * the screen. onCreate looks up the views, sets the header and hides the logo, and only then
 * starts loading the page, so the header is in place before any content appears.
 */
package com.torleren.eksp.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.view.ProgressWebView;

public class NDAActivity extends BaseActivity {
    private ProgressWebView webView;

    private Context context;

    private ImageView headLeftBtn;
    private TextView headText;

    private ImageView logoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eksp_disclaimer);

        initViews();

        context = NDAActivity.this;

        initHeader();

        // The layout includes a logo image that this screen hides.
        logoView.setVisibility(View.GONE);

        loadAgreement();
    }

    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.wv_disclaimer);

        headLeftBtn = (ImageView) findViewById(R.id.head_left_btn);
        headText = (TextView) findViewById(R.id.head_text);

        logoView = (ImageView) findViewById(R.id.iv_sjslogo);

        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //初始化头部
    private void initHeader() {
        headText.setText("用户协议");
        headLeftBtn.setImageResource(R.drawable.eksp_go_back);
    }

    private void loadAgreement() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled before loadUrl, so scripts in the agreement page can run from the
        // first load.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("http://203.0.113.10/zcysWeixinH5/zcysWeixinHTML/html/userCenter/serviceAgreement.html");
    }
}
