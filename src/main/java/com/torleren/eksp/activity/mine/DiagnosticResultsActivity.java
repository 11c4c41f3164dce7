/*
 * Lists the user's diagnostic results from the server, keeping each one as a three-string array of
 * creation time, result text and id. Tapping a row sends those values to the update screen, and
 * the right header button opens the add screen. Both are started for a result, and a RESULT_OK
 * return triggers a fresh fetch. loadResults shows a dialog and posts the user id. The Handler
 * dismisses the dialog, parses the response into records and rebuilds the adapter, and tapping the
 * empty view retries.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.DiagnosticResultAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 诊断结果
 */
public class DiagnosticResultsActivity extends BaseActivity {

    //日志输出
    LogUtil logger = LogUtil.getInstance();

    private Context context;
    //头部控件
    private ImageView leftButton;
    private TextView titleText;
    private ImageView rightButton;
    //主控件
    private ListView listView;
    private RelativeLayout emptyView;
    private TextView  emptyText;
    //显示圆圈
    private Dialog loadingDialog;
    //适配器
    private DiagnosticResultAdapter adapter;
    //数据
    private List<String[]> records = new ArrayList<String[]>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_mine_diagnosticresults);
        //初始化控件
        initViews();
        //获取上下文
        context = this;
        //设置头部显示样式
        setListeners();
        //加载结果
        loadResults();
    }
    private void initViews() {
        leftButton = (ImageView) findViewById(R.id.head_left_btn);
        titleText = (TextView) findViewById(R.id.head_text);
        rightButton = (ImageView) findViewById(R.id.head_right_btn);
        listView = (ListView) findViewById(R.id.lv_dr);
        emptyView = (RelativeLayout) findViewById(R.id.empty);
        emptyText = (TextView) findViewById(R.id.tv_empty);
        leftButton.setOnClickListener(new ClickListener());
        rightButton.setOnClickListener(new ClickListener());
        emptyView.setOnClickListener(new ClickListener());
    }

    private void loadResults() {
        //显示正在加载圆圈
        loadingDialog = CommonUtil.createLoadingDialog(context, "获取中……");
        loadingDialog.show();
        //获取用户信息
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        //新建HttpClientUtil请求
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", userInfo.getId());
        // The Handler's case 1 treats msg.obj as the response body, which matches the 1 passed as
        // this request's first argument.
        HttpClientUtil.getInstance().asyncRequest(1, "http://server.example//app/GetDiagnostion.ashx", params, HttpClientUtil.HttpMethod.POST, handler);
    }
    //设置头部
    private void setListeners() {
        // Sets the header title and icons and registers the row click listener. All of these views
        // are assigned in initViews, so this call must follow it.
        leftButton.setImageResource(R.drawable.eksp_go_back);
        titleText.setText("诊断结果");
        rightButton.setImageResource(R.drawable.eksp_medicine_right_btn);
        //给listView内容设置监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked row's array is read by position and sent as the extras id,
                // createtime and result.
                Intent intent = new Intent();
                //Id
                intent.putExtra("id", records.get(position)[2]);
                //日期
                intent.putExtra("createtime", records.get(position)[0]);
                //结果
                intent.putExtra("result", records.get(position)[1]);
                intent.setClass(context, DiagnosticResultsUpdateActivity.class);
                // Request code 0 is also used for the add screen. onActivityResult ignores the
                // code and reloads on RESULT_OK from either screen.
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK reloads. A cancelled or back-pressed return leaves the list as it is.
        switch (resultCode) {
            case RESULT_OK:
                loadResults();
                break;
        }
    }

    //异步请求 HttpClientUtil-->asyncRequest()
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //隐藏正在加载的圆圈
            if (loadingDialog != null) {
                logger.log(loadingDialog);
                loadingDialog.dismiss();
            }

            //设置数据为空时页面加载的内容
            listView.setEmptyView(emptyView);
            // The empty view is attached on every message before the outcome is checked, so it
            // also applies when the first request fails before any adapter is set.
            switch (msg.what) {
                case 1:
                    try {
                        //得到数据
                        String jsonString = msg.obj.toString();
                        //日志显示得到的数据
                        logger.log(jsonString);

                        JSONObject json = new JSONObject(jsonString);

                        //status:1 获取成功，0:没有数据
                        String s = json.getString("status");
                        // Status "0" clears the current records and still rebuilds the adapter
                        // below. A status other than "0" or "1" keeps the current records.
                        if (s == "0" || s.equals("0")) {
                            records.clear();
                            //数据为空时，页面显示的文字
                            emptyText.setText("没有找到您的诊断结果");
                        } else if (s == "1" || s.equals("1")) {
                            // Records are cleared only after status "1" is confirmed. If the info
                            // array is missing or malformed, the exception skips the adapter
                            // rebuild and leaves records cleared or partly refilled.
                            records.clear();

                            JSONArray jsonArray = json.getJSONArray("info");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                //Json转换为一个对象 info 对象中装了所有的数据
                                JSONObject jo = jsonArray.getJSONObject(i);
                                //把对象中需要的数据放到一个String[]中，再用records 放到一个List<String[]> 之中
                                String[] record = new String[]{
                                        jo.getString("createtime"),
                                        jo.getString("result"),
                                        jo.getString("id")
                                };
                                records.add(record);
                            }
                        }

                        // Replacing the adapter on every case-1 message redraws the list from
                        // records without a notifyDataSetChanged call.
                        adapter = new DiagnosticResultAdapter(records, context);
                        listView.setAdapter(adapter);
                    } catch (Exception ex) {
                        logger.error(ex);
                        ToastHelper.getInstance(context).show("错误异常");
                    }
                    break;

                // Server and network errors keep the existing records and adapter. Their retry
                // text shows only while the list is empty.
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

    /**
     * Serves the back button, the add button and the empty view by switching on the clicked view's
     * id. The empty view's tap repeats the same request as onCreate.
     */
    private class ClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.head_left_btn:
                    finish();
                    break;
                case R.id.head_right_btn:
                    startActivityForResult(new Intent(context, DiagnosticResultsAddActivity.class), 0);
                    break;
                case R.id.empty:
                    loadResults();
                    break;
            }
        }
    }
}
