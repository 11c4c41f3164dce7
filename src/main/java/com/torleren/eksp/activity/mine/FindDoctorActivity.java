/*
 * Searches doctors by keyword, shows the saved search history until results arrive, loads further
 * pages on pull-up, and lets a list item's follow control change a doctor's status. Every search
 * goes through searchDoctors, with request code 1 for a fresh search or 4 for a further page.
 * responseHandler parses the JSON "info" array into the doctors list, which DoctorListAdapter
 * displays by reference. Status changes from the adapter go through updateDoctorStatus with code
 * 3; on success the screen broadcasts "desdoclist" and closes. A "desdoclist2" broadcast also
 * closes the screen; its receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.adapter.DoctorListAdapter;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Doctor_entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查找医生页面
 */
public class FindDoctorActivity extends BaseActivity {

    private Context context;
    LogUtil logger = LogUtil.getInstance();

    private ImageView leftButton;
    private EditText searchEditText;
    private Button searchButton;

    private RelativeLayout historyLayout;
    private PullToRefreshListView resultListView;

    private ListView historyListView;
    private SimpleAdapter historyAdapter;
    private List<String> historyList;

    private LinearLayout clearLayout;
    private TextView clearText;

    private Dialog progressDialog;
    /**
     * True makes searchDoctors send a fresh search (code 1, no minid); false makes it request the
     * next page (code 4, with minid). Callers set it just before each searchDoctors call.
     */
    private Boolean isRefreshing;
    /**
     * Recomputed from the tail of doctors on each page request and sent as "minid".
     */
    private Integer lastOrderNumber = 0; // 最后一条数据的orderNumber
    private boolean searchActive = false;
    /**
     * Set by the search button and by history taps; pull-up paging reuses it, so further pages
     * follow the last search.
     */
    private String keyword = "";

    /**
     * The adapter holds this same list, so it is changed in place and never reassigned; each
     * change is followed by notifyDataSetChanged or by creating the adapter.
     */
    private List<Doctor_entity> doctors = new ArrayList<Doctor_entity>();
    private DoctorListAdapter doctorAdapter;

    private int clickedPosition; // 被点击的item索引
    /**
     * Handler监听，处理请求响应 1=> 查找医生结果 3=> 医生操作结果 10000=> 服务器异常 10001=> 网络不稳定
     * 10002=> 请求超时 10003=> 地址错误
     */
    Handler responseHandler = new Handler() {
        // Dismisses any loading dialog first, whatever the message, so a search that fails still
        // clears its spinner.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Codes 1 and 4 share the parsing; they differ only in whether the current list is
            // cleared before merging.
            switch (msg.what) {
            case 1:
            case 4:
                historyLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);

                String json = msg.obj.toString();
                logger.debug(json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String status = jsonObject.getString("status");
                    // A "status" of "1" means "info" holds an array of doctor objects; any other
                    // value is treated as no results.
                    if ("1".equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("info");
                        List<Doctor_entity> doctor_entities = new ArrayList<Doctor_entity>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Doctor_entity doctor_entity = new Doctor_entity();
                            // Each array element is turned back into a string and mapped by Gson
                            // onto Doctor_entity fields.
                            doctor_entity = new Gson().fromJson(jsonArray
                                    .getJSONObject(i).toString(),
                                    Doctor_entity.class);
                            doctor_entities.add(doctor_entity);
                        }

                        // Code 1 (new search) replaces the list, while code 4 (next page) appends
                        // to it.
                        if (msg.what == 1) {
                            doctors.clear();
                        }
                        // Entries equal (per Doctor_entity.equals) to incoming ones are removed
                        // first, so repeats move to the end instead of doubling, e.g. doctors
                        // [A,B,C] plus page [C,D] gives [A,B,C,D].
                        doctors.removeAll(doctor_entities);
                        doctors.addAll(doctor_entities);

                        // The adapter is created on the first successful response and bound to the
                        // shared list; later responses only notify it.
                        if (doctorAdapter == null) {
                            doctorAdapter = new DoctorListAdapter(doctors,
                                    FindDoctorActivity.this.context);
                            doctorAdapter
                                    .setListener(FindDoctorActivity.this.doctorClickListener);
                            resultListView.setAdapter(doctorAdapter);
                        } else {
                            doctorAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A new search with no results empties the shown list so the previous
                        // keyword's results do not remain; an empty further page keeps what is
                        // already shown.
                        if (msg.what == 1 && doctorAdapter != null) {
                            doctors.clear();
                            doctorAdapter.notifyDataSetChanged();
                        }
                        ToastHelper.getInstance(FindDoctorActivity.this.context).show("没有找到数据");
                    }
                } catch (Exception e) {
                    logger.error(e);
                    ToastHelper.getInstance(FindDoctorActivity.this.context).show("数据加载异常");
                }
                break;
            case HttpClientUtil.APP_HTTP_ERRO:
                ToastHelper.getInstance(FindDoctorActivity.this.context)
                        .show("服务器异常");
                break;
            case HttpClientUtil.APP_HTTP_NET:
                ToastHelper.getInstance(FindDoctorActivity.this.context)
                        .show("网络不稳定,请重试");
                break;
            case HttpClientUtil.APP_HTTP_TIMEOUT:
                ToastHelper.getInstance(FindDoctorActivity.this.context)
                        .show("访问服务器超时,请重试");
                break;
            case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                ToastHelper.getInstance(FindDoctorActivity.this.context)
                        .show("您输入的域名地址有误");
                break;
            // Code 3 is the reply to updateDoctorStatus: "isok" "0" shows the server's "errmsg",
            // any other value counts as success and closes the screen.
            case 3:
                try {
                    String responStr = msg.obj.toString();
                    JSONObject jsonObject = new JSONObject(responStr);
                    String isok = jsonObject.getString("isok");
                    if ("0" == isok || "0".equals(isok)) {
                        ToastHelper.getInstance(FindDoctorActivity.this.context)
                                .show(jsonObject.getString("errmsg"));
                        doctorAdapter.notifyDataSetChanged();
                    } else {
                        ToastHelper.getInstance(FindDoctorActivity.this.context)
                                .show("操作成功");
                        notifyListAndFinish();
                    }

                    doctorAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    ToastHelper.getInstance(FindDoctorActivity.this.context).show("操作失败");
                    doctorAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
            }
            // Runs after every message, including network errors, so the pull-up footer leaves its
            // loading state.
            resultListView.onRefreshComplete();
        };
    };

    /**
     * doctor item的点击事件监听（图标/按钮）
     */
    DoctorListAdapter.OnFollowChangedListener doctorClickListener = new DoctorListAdapter.OnFollowChangedListener() {
        // Here position indexes doctors directly, unlike the list view's item click, which
        // subtracts one.
        @Override
        public void onFollowChanged(int position, String status) {
            Doctor_entity doctor_entity = doctors.get(position); // 获取position
                                                                 // 对应的doctor对象
            clickedPosition = position;
            updateDoctorStatus(doctor_entity.getId(), status, position); // 更新
                                                                         // 医生状态
        }
    };

    protected BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * initViews must run before loadHistory and setupListView, which use the views. context must
     * be set before loadHistory, which builds its SimpleAdapter with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eksp_found_knowledge);

        // 关联视图
        initViews(); // 初始化视图控件
        context = this;
        isRefreshing = false;
        searchActive = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction("desdoclist2");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(finishReceiver, filter);

        loadHistory(); // 载入搜索历史数据
        setupListView(); // 设置ListView属性
    }

    /**
     * 初始化各个控件
     */
    private void initViews() {
        leftButton = (ImageView) findViewById(R.id.iv_left_btn);
        searchEditText = (EditText) findViewById(R.id.et_foundstr);
        searchButton = (Button) findViewById(R.id.bt_found);
        historyLayout = (RelativeLayout) findViewById(R.id.rl_his);
        resultListView = (PullToRefreshListView) findViewById(R.id.lv_resultList);
        historyListView = (ListView) findViewById(R.id.lv_history);
        clearLayout = (LinearLayout) findViewById(R.id.ll_clear);
        clearText = (TextView) findViewById(R.id.tv_clear);
        clearLayout.setOnClickListener(new FindDoctorClickListener());
        searchButton.setOnClickListener(new FindDoctorClickListener());
        leftButton.setOnClickListener(new FindDoctorClickListener());
    }

    /**
     * 载入搜索历史记录
     */
    private void loadHistory() {
        // A null stored list hides the history panel. The method is also called again after
        // clearing, which hides the panel.
        historyList = (List<String>) Share.getObject(ShareKeys.SEARCH_HISTORY);
        logger.debug(historyList);
        if (historyList == null) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            // SimpleAdapter needs maps, so each history string is wrapped under the key "histext",
            // which is bound to tv_hitext.
            final List<Map<String, String>> historyItems = new ArrayList<Map<String, String>>();

            for (int i = 0; i < historyList.size(); i++) {
                Map<String, String> histext = new HashMap<String, String>();
                histext.put("histext", historyList.get(i));
                historyItems.add(histext);

            }
            String[] from = { "histext" };
            int[] to = { R.id.tv_hitext };
            historyAdapter = new SimpleAdapter(context, historyItems,
                    R.layout.eksp_found_knowledgehistoryitem, from, to);
            historyListView.setAdapter(historyAdapter);

            // 历史记录 item 点击事件监听
            historyListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        // Tapping an entry fills the search box and reruns that keyword as a fresh
                        // search.
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            String histText = historyItems.get(position).get(
                                    "histext");
                            keyword = histText;
                            searchEditText.setText(histText);

                            // 加载数据
                            progressDialog = com.torleren.eksp.utils.CommonUtil
                                    .createLoadingDialog(
                                            FindDoctorActivity.this.context, "查找中");
                            progressDialog.show();
                            isRefreshing = true;
                            searchDoctors();
                        }
                    });
        }
    }

    /**
     * 请求查找医生数据
     */
    private void searchDoctors() {
        // The user id ("pid") comes from the stored USER_INFO object, so a stored user must exist
        // before a search.
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("keyword", keyword);
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        requestParams.put("pid", userInfo.getId());

        // For a further page, minid is the last shown doctor's ordernumber, e.g. last ordernumber
        // "57" gives minid "57". With an empty list no minid is sent, so the first page comes
        // back.
        if (!isRefreshing) {
            if (doctors.size() != 0) {
                lastOrderNumber = Integer.valueOf((doctors.get(doctors.size() - 1))
                        .getOrdernumber());
                requestParams.put("minid", "" + lastOrderNumber);
            }
        }

        // The request code tells responseHandler whether to replace the list (1) or append to it
        // (4).
        HttpClientUtil.getInstance().asyncRequest(
                isRefreshing ? 1 : 4,
                "http://api.example//app/DoctorUserSelect.ashx",
                requestParams, HttpClientUtil.HttpMethod.GET, responseHandler);
    }

    /**
     * 设置ListView的属性（上拉加载更多）
     */
    private void setupListView() {
        // Only pull-from-end is enabled, so onPullUpToRefresh drives paging; the pull-down
        // callback just updates the label.
        resultListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        resultListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        resultListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        resultListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        resultListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase refreshView) {
                        String label = CommonUtil.getCurrentDateTime();
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                        String label = CommonUtil.getCurrentDateTime();
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                label);
                        // Clearing the flag makes searchDoctors add minid and use code 4.
                        isRefreshing = false;
                        searchDoctors();
                    }
                });

        resultListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Opens DoctorDetailsActivity with the tapped Doctor_entity passed as a
                        // Serializable under "docinfo".
                        Intent intent = new Intent();
                        intent.setClass(FindDoctorActivity.this.context,
                                DoctorDetailsActivity.class);

                        Bundle bundle = new Bundle();
                        // 减1的原因是数据开始于position=1
                        bundle.putSerializable("docinfo",
                                doctors.get(position - 1));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
    }

    /**
     * 请求操作doctor状态
     * 
     * @param id
     *            医生id
     * @param status
     *            需要更新的状态
     * @param position
     *            操作的位置
     */
    private void updateDoctorStatus(String id, String status, int position) {
        // Sends the doctor id ("did"), the user id ("pid") and the new status; the reply arrives
        // as code 3 in responseHandler.
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        Map<String, String> params = new HashMap<String, String>();
        params.put("did", id);
        params.put("pid", userInfo.getId());
        params.put("status", status);
        HttpClientUtil.getInstance().asyncRequest(
                3,
                "http://api.example//app/DoctorOperate.ashx", params,
                HttpClientUtil.HttpMethod.GET, responseHandler);
    }

    /**
     * One listener type serves the clear, search and back views and dispatches on the clicked
     * view's id.
     */
    private class FindDoctorClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_clear) {
                // Removes the stored history, then reloads it; the stored list is now null, so the
                // panel hides.
                if (Share.getObject(ShareKeys.SEARCH_HISTORY) != null) {
                    // 清空历史记录
                    Share.remove(ShareKeys.SEARCH_HISTORY);
                }
                loadHistory();
            } else if (id == R.id.bt_found) {

                // The dialog is shown before the request and dismissed by the next handler
                // message.
                progressDialog = CommonUtil.createLoadingDialog(context, "查找中");
                progressDialog.show();

                String text = searchEditText.getText().toString();
                keyword = text;
                // Non-empty text is appended to the stored history, passed through
                // CommonUtil.removeDuplicates and saved again. Empty text is not stored but is
                // still searched as an empty keyword.
                if (text.length() > 0) {
                    historyList = (List<String>) Share
                            .getObject(ShareKeys.SEARCH_HISTORY);
                    if (historyList == null) {
                        historyList = new ArrayList<String>();
                    }
                    historyList.add(text);
                    historyList = CommonUtil.removeDuplicates(historyList);
                    Share.putObject(ShareKeys.SEARCH_HISTORY, historyList);
                }
                isRefreshing = true;
                searchDoctors();
            } else if (id == R.id.iv_left_btn) {
                finish();
            }
        }
    }

    /**
     * 发送desdoclist广播并关闭页面
     */
    protected void notifyListAndFinish() {
        // Broadcasts "desdoclist" so listeners can react, then closes this screen through
        // super.finish.
        Intent intent = new Intent();
        intent.setAction("desdoclist");
        sendBroadcast(intent);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate.
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
