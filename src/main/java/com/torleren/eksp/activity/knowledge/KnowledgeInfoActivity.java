/*
 * Shows one knowledge article and lets a logged-in user collect or uncollect it. onCreate reads
 * the article id and title from the launching intent, shows a loading dialog and requests the
 * content. Every response comes back as a Message to the single handler, which tells requests
 * apart by msg.what. A content response fills the web view, the publish time and the collect icon.
 * A collect response undoes the icon change when the server does not report success. The collect
 * state lives in collectLayout's tag, which toggleCollect and the handler both read and write.
 */
package com.torleren.eksp.activity.knowledge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知识内容
 *
 */
public class KnowledgeInfoActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.eksp_knowledge_info);

        // Views must be bound first, because setupTitleBar and the click handlers dereference
        // these fields.
        this.bindViews();
        this.context = this;

        this.setupTitleBar();

        // Both collect icons are loaded once and swapped in place by toggleCollect and the
        // handler, so neither has to reload a resource.
        this.focusDrawable = this.getResources().getDrawable(R.drawable.eksp_collect_focus);
        this.normalDrawable = this.getResources().getDrawable(R.drawable.eksp_collect_normal);

        if (this.getIntent() != null) {
            Intent intent = this.getIntent();
            // The "id" extra becomes the id parameter of the content request and the courseid
            // parameter of collect requests.
            this.courseId = intent.getStringExtra("id");
            this.courseTitle = intent.getStringExtra("title");
        } else {
            this.finish();
        }

        this.logger.log(this.courseId + "_" + this.courseTitle);

        // Runs again now that courseTitle has been read from the intent, so both title views show
        // the article title.
        this.setupTitleBar();

        // 显示加载层
        this.loadingDialog = CommonUtil.createLoadingDialog(this.context, "加载中……");
        // The handler dismisses this dialog on the first message it receives, whatever its kind.
        this.loadingDialog.show();

        // 开始加载知识内容
        this.loadCourseContent();
    }

    private void bindViews() {
        this.webView = (WebView) this.findViewById(R.id.webinfo);
        this.headText = (TextView) this.findViewById(R.id.head_text);
        this.headLeftButton = (ImageView) this.findViewById(R.id.head_left_btn);
        this.timeText = (TextView) this.findViewById(R.id.textview_time);
        this.collectImage = (ImageView) this.findViewById(R.id.know_item_collect_img);
        this.collectLayout = (RelativeLayout) this.findViewById(R.id.layout_collect);
        this.titleText = (TextView) this.findViewById(R.id.textview_title);

        // 绑定事件
        this.headLeftButton.setOnClickListener(new CollectClickHandler());
        // Both views share one listener class, which tells them apart by view id.
        this.collectLayout.setOnClickListener(new CollectClickHandler());
    }

    /**
     * Puts the same title in the header bar and above the content, and shows the back arrow in the
     * left header button.
     */
    private void setupTitleBar() {
        this.titleText.setText(this.courseTitle);
        this.headText.setText(this.courseTitle);
        this.headLeftButton.setVisibility(View.VISIBLE);
        this.headLeftButton.setImageResource(R.drawable.eksp_go_back);
    }

    /**
     * 点击收藏
     */
    private void toggleCollect() {
        // 开始提交数据
        int status = Integer.valueOf(this.collectLayout.getTag().toString());
        // 建立请求参数
        Map<String, String> params = new HashMap<>();
        // Only reached after CollectClickHandler has found a non-null UserInfo, so getId is called
        // on a logged-in user.
        params.put("uid", ((UserInfo) Share.getObject(ShareKeys.USER_INFO)).getId());
        params.put("courseid", this.courseId);
        params.put("type", "5");

        String url;
        // The icon and tag flip before the request is sent. For example, tag 0 becomes 1, the
        // focus icon shows and the collect endpoint is called; the handler flips it back if the
        // reply status is not "1".
        if (status == 0) {
            this.collectLayout.setTag(1);
            url = "http://api.example//app/CourseCollect.ashx";
            this.collectImage.setImageDrawable(this.focusDrawable);
        } else {
            this.collectLayout.setTag(0);
            url = "http://api.example//app/DeletePraiseCourse.ashx";
            this.collectImage.setImageDrawable(this.normalDrawable);
        }

        // 单例异步HTTP请求
        HttpClientUtil.getInstance().asyncRequest(API_COLLECT, url, params, HttpClientUtil.HttpMethod.GET, this.handler);
    }// end method toggleCollect

    /**
     * 加载知识内容
     */
    private void loadCourseContent() {
        // 请求参数
        Map<String, String> params = new HashMap<>();
        // The uid is added only for a logged-in user, so the reply's issc field can describe that
        // user's collect state.
        params.put("id", courseId);

        // 已登录则附带用户id
        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        if (user != null) {
            params.put("uid", user.getId());
        }

        // 单例异步HTTP请求
        HttpClientUtil.getInstance().asyncRequest(API_COURSE_CONTENT, "http://api.example//app/CourseContent.ashx", params, HttpClientUtil.HttpMethod.GET, this.handler);
    }// end method loadCourseContent

    // ************************************************
    // 全局变量
    // ************************************************

    // 日志控制器
    LogUtil logger = LogUtil.getInstance();

    /**
     * focusDrawable marks a collected article and normalDrawable an uncollected one.
     */
    Drawable focusDrawable, normalDrawable;

    private Dialog loadingDialog;
    private Context context;

    private WebView webView;

    private TextView headText; // 标题
    private ImageView headLeftButton; // 返回按钮
    private TextView timeText; // 发布时间
    private ImageView collectImage; // 收藏图标
    private RelativeLayout collectLayout; // 收藏点击按钮
    private TextView titleText; // 内容标题

    // 课程id
    String courseId;
    String courseTitle;

    /** 知识内容**/
    private static final int API_COURSE_CONTENT = 0x0001;
    /**
     * Passed as the request id to asyncRequest and matched against msg.what in handler.
     */
    private static final int API_COLLECT = 0x0002;

    /**
     * The back button closes the screen. The collect area sends a user who is not logged in to
     * LoginActivity and leaves the collect state unchanged; for a logged-in user it toggles the
     * state.
     */
    private class CollectClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.head_left_btn) {
                // 返回按钮
                KnowledgeInfoActivity.this.finish();
            } else if (id == R.id.layout_collect) {
                // 收藏按钮
                UserInfo u = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                if (u == null) {
                    Intent intent = new Intent();
                    intent.setClass(KnowledgeInfoActivity.this.context, LoginActivity.class);
                    KnowledgeInfoActivity.this.startActivity(intent);
                } else {
                    KnowledgeInfoActivity.this.toggleCollect();
                }
            }
        }
    }

    /**
     * 消息处理
     **/
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 检查 是否需要关闭加载层
            if (KnowledgeInfoActivity.this.loadingDialog != null) {
                // Runs for every message, including collect replies and network errors, so a
                // failed load still removes the dialog.
                KnowledgeInfoActivity.this.loadingDialog.dismiss();
            }

            // 消息
            switch (msg.what) {
                case API_COURSE_CONTENT:
                    String result = msg.obj.toString();
                    KnowledgeInfoActivity.this.logger.log(result);
                    try {
                        JSONObject json = new JSONObject(result);
                        if ("1".equals(json.getString("status"))) {
                            // info is parsed again as a JSON array and only its first element is
                            // used; an empty array throws, which the catch turns into a data-error
                            // toast.
                            JSONArray arr = new JSONArray(json.get("info").toString());

                            JSONObject item = arr.getJSONObject(0);
                            String remarks = item.getString("remarks");
                            // With a null base URL the remarks string is rendered directly as
                            // HTML.
                            KnowledgeInfoActivity.this.webView.loadDataWithBaseURL(null, remarks, "text/html", "utf-8", null);
                            String isCollected = item.getString("issc");
                            String timeStr = item.getString("createtime");
                            // The createtime value is inserted into the knowinfotime string
                            // resource through String.format.
                            timeStr = String.format(KnowledgeInfoActivity.this.getResources().getString(R.string.knowinfotime), timeStr);
                            KnowledgeInfoActivity.this.timeText.setText(timeStr);

                            // Maps issc onto the icon and tag: null or "" gives not collected (0),
                            // "1" gives collected (1), and any other value, such as "0", gives not
                            // collected.
                            if (isCollected == null || "" == isCollected || "".equals(isCollected)) {
                                KnowledgeInfoActivity.this.collectImage.setImageDrawable(KnowledgeInfoActivity.this.normalDrawable);
                                // This tag is a String while toggleCollect stores an Integer; both
                                // readers go through toString, so either form parses.
                                KnowledgeInfoActivity.this.collectLayout.setTag("0");
                            } else {
                                if ("1" == isCollected || "1".equals(isCollected)) {
                                    KnowledgeInfoActivity.this.collectImage.setImageDrawable(KnowledgeInfoActivity.this.focusDrawable);
                                    KnowledgeInfoActivity.this.collectLayout.setTag("1");
                                } else {
                                    KnowledgeInfoActivity.this.collectImage.setImageDrawable(KnowledgeInfoActivity.this.normalDrawable);
                                    KnowledgeInfoActivity.this.collectLayout.setTag("0");
                                }
                            }
                        } else {
                            ToastHelper.getInstance(KnowledgeInfoActivity.this.context).show("没有找到相关内容");
                        }
                    } catch (Exception ex) {
                        KnowledgeInfoActivity.this.logger.logException(ex);
                        ToastHelper.getInstance(KnowledgeInfoActivity.this.context).show("数据加载异常");
                    }
                    break;

                case API_COLLECT:
                    try {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        if (!"1".equals(json.getString("status"))) {
                            // The tag already holds the new state, so the icon and tag are put
                            // back. For example, tag 1 after a failed collect returns to 0 with
                            // the normal icon.
                            int tag = Integer.valueOf(KnowledgeInfoActivity.this.collectLayout.getTag().toString());
                            if (tag == 1) {
                                KnowledgeInfoActivity.this.collectImage.setImageDrawable(KnowledgeInfoActivity.this.normalDrawable);
                                KnowledgeInfoActivity.this.collectLayout.setTag(0);
                            } else {
                                KnowledgeInfoActivity.this.collectImage.setImageDrawable(KnowledgeInfoActivity.this.focusDrawable);
                                KnowledgeInfoActivity.this.collectLayout.setTag(1);
                            }
                            ToastHelper.getInstance(KnowledgeInfoActivity.this.context).show("提交失败");
                        }
                    } catch (Exception ex) {
                        KnowledgeInfoActivity.this.logger.logException(ex);
                        ToastHelper.getInstance(KnowledgeInfoActivity.this.context).show("数据提交异常");
                    }
                    break;

                // HttpClientUtil's transport error codes each map to a toast describing the
                // failure.
                case HttpClientUtil.APP_HTTP_ERRO:
                    ToastHelper.getInstance(KnowledgeInfoActivity.this.context).show("服务器异常");
                    break;
                case HttpClientUtil.APP_HTTP_NET:
                    ToastHelper.getInstance(KnowledgeInfoActivity.this.context).show("网络不稳定,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_TIMEOUT:
                    ToastHelper.getInstance(KnowledgeInfoActivity.this.context).show("访问服务器超时,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(KnowledgeInfoActivity.this.context).show("您输入的域名地址有误");
                    break;
            }
        }
    };// end handler

}
