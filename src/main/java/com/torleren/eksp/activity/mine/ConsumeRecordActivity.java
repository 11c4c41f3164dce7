/*
 * Shows the user's avatar and nickname from stored user info, and fetches their consumption
 * records from the server into a list inside a scroll view. onCreate binds the views, builds image
 * options for an 80dp circular avatar, fills the header and user section, then starts the request.
 * loadRecords shows a loading dialog and posts the user id asynchronously. The Handler gets the
 * outcome as msg.what, dismisses the dialog, and then either fills the list or sets the empty
 * view's text. Tapping the empty view sends the request again.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.ConsumeRecordAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.ConsumeRecordEntity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.CircularImage;
import com.torleren.eksp.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.x;

/**
 * 消费记录
 */
public class ConsumeRecordActivity extends BaseActivity {

    //日志输出
    LogUtil logger = LogUtil.getInstance();

    private Context context;

    //头部控件
    private ImageView backButton;
    private TextView titleText;

    //滑动主控件
    private ScrollView scrollView;
    //主控件
    private CircularImage avatar;
    private TextView nicknameText;
    private ListViewForScrollView listView;

    private ConsumeRecordAdapter adapter;
    /**
     * Created on the first successful response, then cleared and refilled in place, so the adapter
     * built from it keeps the same list reference.
     */
    private List<ConsumeRecordEntity> records;

    private RelativeLayout emptyView;
    /**
     * Text inside the empty view, which the Handler sets to explain why the list is empty.
     */
    private TextView emptyText;
    //显示圆圈
    private Dialog loadingDialog;
    //图片选项
    private org.xutils.image.ImageOptions avatarOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_mine_consumerecord);
        //初始化控件
        initViews();
        context = this;
        //加载图片设置
        avatarOptions = new org.xutils.image.ImageOptions.Builder()
                //设置图片大小
                .setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80))
                .setRadius(DensityUtil.dip2px(40))
                //设置加载过程中的图片
                .setLoadingDrawableId(R.drawable.eksp_head_default)
                //设置加载失败后的图片
                .setFailureDrawableId(R.drawable.eksp_head_default)
                .build();
        //设置头部显示样式
        setupHeader();
        // loadUserInfo must come after avatarOptions is built, because the avatar bind call uses
        // those options.
        loadUserInfo();
        loadRecords();
    }
    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.sv_main);
        avatar = (CircularImage) findViewById(R.id.ci_headimg);
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        titleText = (TextView) findViewById(R.id.head_text);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        listView = (ListViewForScrollView) findViewById(R.id.lv_consume);
        emptyView = (RelativeLayout) findViewById(R.id.empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecords();
            }
        });
    }
    private void loadUserInfo() {
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        //头像
        x.image().bind(avatar, userInfo.getHeadimg(), avatarOptions);
        //nickname
        nicknameText.setText(userInfo.getNickname());
        // Setting the empty view before any response arrives makes the list show it until records
        // are added. With no adapter yet, the list counts as empty.
        listView.setEmptyView(emptyView);
    }

    private void loadRecords() {
        //显示正在加载圆圈
        loadingDialog = CommonUtil.createLoadingDialog(context, "加载中……");
        // The dialog stays on screen until the Handler receives a message, and the Handler
        // dismisses it there.
        loadingDialog.show();

        //从自己公共模块取出数据
        UserInfo userInfo =(UserInfo) Share.getObject(ShareKeys.USER_INFO);

        Map<String, String> params = new HashMap<String, String>();
        // The Handler's case 1 reads msg.obj as the response body, which matches the 1 passed as
        // the first argument of the request below.
        params.put("uid", userInfo.getId());

        //新建HttpClient请求,并执行,在Hanlder中得到返回的数据
        HttpClientUtil.getInstance().asyncRequest(1, "http://server.example//app/getMyCoupon.ashx", params, HttpClientUtil.HttpMethod.POST, handler);
    }
    //设置头部内容
    private void setupHeader() {
        backButton.setImageResource(R.drawable.eksp_go_back);
        titleText.setText("消费记录");
    }

    //异步请求 HttpClientUtil-->asyncRequest()
    Handler handler = new Handler() {
        // The Handler is created as a field initializer on the thread that builds the activity, so
        // its messages arrive on that thread's looper and can touch views directly.
        @Override
        public void handleMessage(Message msg) {

            //隐藏正在加载的圆圈
            if (loadingDialog != null) {
                // The dialog is dismissed before msg.what is checked, so it closes after success,
                // after a parse failure and after every error code.
                loadingDialog.dismiss();
            }
            super.handleMessage(msg);

            //status:0 没有消费记录
            switch (msg.what) {
                case 1:
                    try {
                        // 返回数据
                        String jsonString = msg.obj.toString();
                        // 日志数据
                        logger.log(jsonString);
                        JSONObject json = new JSONObject(jsonString);

                        // Status "0" only changes the empty text and returns. Any earlier records
                        // and the adapter stay as they were, and the scroll step below is skipped.
                        String s = json.getString("status");
                        if (s == "0" || s.equals("0")) {
                            emptyText.setText("您还没有消费记录");
                            return;
                        }


                        // The list is reused instead of replaced, because the adapter built on the
                        // first success holds this reference and notifyDataSetChanged only sees
                        // changes made to that same list.
                        if (records == null) {
                            records = new ArrayList<ConsumeRecordEntity>();
                        } else {
                            records.clear();
                        }

                        JSONArray jsonArray = json.getJSONArray("info");
                        // Each info element becomes one record. A missing key makes getString
                        // throw into the catch, which leaves the records added so far in the list
                        // without notifying the adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            ConsumeRecordEntity record = new ConsumeRecordEntity();
                            record.setId(jo.getString("id"));
                            record.setTime(jo.getString("createtime"));
                            record.setName(jo.getString("title"));
                            record.setCount(jo.getString("qty"));
                            records.add(record);
                        }
                        // The first success creates and sets the adapter. Later successes only
                        // notify it, since records is still the same object.
                        if (adapter == null) {
                            adapter = new ConsumeRecordAdapter(records, context);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        scrollView.smoothScrollTo(0, 20);
                        listView.setFocusable(false);
                    } catch (Exception ex) {
                        ToastHelper.getInstance(context).show("数据解析异常");
                        logger.error(ex);
                    }

                    break;

                // Each error code leaves records and the adapter untouched and sets a retry
                // prompt. The prompt is visible only while the list has no items.
                case HttpClientUtil.APP_HTTP_ERRO:
                    ToastHelper.getInstance(context).show("服务器异常");
                    emptyText.setText("加载失败，请点击重新加载");
                    break;

                case HttpClientUtil.APP_HTTP_NET:
                    ToastHelper.getInstance(context).show("网络不稳定,请重试");
                    emptyText.setText("加载失败，请点击重新加载");
                    break;

                case HttpClientUtil.APP_HTTP_TIMEOUT:
                    ToastHelper.getInstance(context).show("访问服务器超时,请重试");
                    emptyText.setText("加载失败，请点击重新加载");
                    break;

                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(context).show("您输入的域名地址有误");
                    emptyText.setText("加载失败，请点击重新加载");
                    break;
            }
        }
    };
}
