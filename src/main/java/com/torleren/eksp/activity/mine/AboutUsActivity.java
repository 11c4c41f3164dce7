/*
 * Shows a fixed about page in a web view under a header whose back button closes the screen.
 * onCreate binds the views, sets the header title and back icon, then turns on JavaScript and
 * loads the page.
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

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

    private Context context;

    //加载网页的控件
    private ProgressWebView webView;
    //头部控件
    private ImageView backButton;
    private TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_disclaimer);
        // initViews has to run before setupHeader and loadWebPage, because both use the view
        // fields it assigns from the layout.
        initViews();
        context = this;
        setupHeader();
        loadWebPage();
    }

    private void initViews() {
        webView = (ProgressWebView) findViewById(R.id.wv_disclaimer);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        titleText = (TextView) findViewById(R.id.head_text);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadWebPage() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true); //加载的网页需要支持JavaScript

        // The page address is hard-coded in this call, so moving the page means editing this line.
        webView.loadUrl("http://203.0.113.10/webH5/webHTML/html/userCenter/about.html");
    }

    private void setupHeader() {
        titleText.setText("关于我们");
        backButton.setImageResource(R.drawable.eksp_go_back);
    }
}
