/*
 * Shows a pull-to-refresh list of circle posts fetched from the server, and opens a post's detail
 * screen on tap or the compose screen from the title bar. onCreateView builds the list and title
 * bar, shows a loading dialog and sends the first request. Pulling down or up sets isRefresh and
 * calls requestCircles, which sends an asynchronous GET whose result comes back as a Message to
 * messageHandler. The handler reads isRefresh to choose between replacing circleList and appending
 * to it, so the flag must be set before each request. circleList is held by reference in the
 * adapter, so changes show once the adapter is set again or notified.
 */
package com.torleren.eksp.activity.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.CirclePostsAdapter;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Circle_PostsInfo_Entity;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentCricle extends Fragment {

    /**
     * Created and shown only for the first load; messageHandler dismisses it on every result,
     * including later pulls.
     */
    Dialog loadingDialog;
    private CirclePostsAdapter adapter;
    private Context context;
    /**
     * Backing list handed to the adapter; it is only cleared or extended in place, never
     * reassigned, so the adapter keeps seeing its current contents.
     */
    private List<Circle_PostsInfo_Entity>  circleList = new ArrayList<Circle_PostsInfo_Entity>();
    /**
     * True means the next response replaces the list, false means it is appended; it is read both
     * when building the request and when its response arrives.
     */
    private Boolean isRefresh;
    /**
     * Id of the last loaded post, sent as minid on load-more; recomputed from the list tail in
     * requestCircles and set to 1 when a refresh response arrives.
     */
    private Integer lastId = 0;
    LogUtil logger = LogUtil.getInstance();
    private PullToRefreshListView listView;
    private TextView emptyText;
    private boolean dataLoaded = false;
    private TitleBar titleBar = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(
                R.layout.eksp_fragment_circle, container,
                false);
        context = getActivity();
        // The first load is treated as a refresh, so its response fills the list rather than
        // appending.
        isRefresh = true;
        initListView(v);
        // The dialog must exist before the request is sent so the handler has something to
        // dismiss.
        loadingDialog = CommonUtil.createLoadingDialog(context,
                "加载中……");
        loadingDialog.show();
        loadCircles();
        dataLoaded = true;
        initTitleBar(v);
        return v;
    }

    private void initTitleBar(View v) {
        // Reused when the view is recreated; attachView binds the same bar to the new view.
        if(titleBar == null){
            titleBar = new TitleBar();
        }
        titleBar.attachView(v);
        titleBar.setTitle("圈子");
        titleBar.setRightIcon(R.drawable.eksp_edit);
        titleBar.setRightClickListener(rightClickListener);
    }

    private void initListView(View view) {
        emptyText = (TextView) view.findViewById(R.id.circle_null_text);
        listView = (PullToRefreshListView) view.findViewById(R.id.circle_listview);
        // BOTH enables pull-down at the start (refresh) and pull-up at the end (load more); the
        // proxies below set labels for the end layout first, then the start layout.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        CommonUtil.getCurrentDateTime());
                // Must be set before requestCircles, which reads it to decide whether to send
                // minid.
                isRefresh = true;
                requestCircles();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        CommonUtil.getCurrentDateTime());
                isRefresh = false;
                requestCircles();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The clicked position is shifted down by one to index circleList, and that post's
                // id is passed as the "id" extra.
                intent.putExtra("id", circleList.get(position -1).getId());
                intent.setClass(context, CircleInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Receives the result of every list request: the HttpClientUtil error codes show a toast, and
     * what == 1 (the request code used in requestCircles) carries the response body in obj.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case HttpClientUtil.APP_HTTP_ERRO:
                    ToastHelper.getInstance(context).show("服务器异常");
                    break;
                case HttpClientUtil.APP_HTTP_NET:
                    ToastHelper.getInstance(context).show("网络不稳定,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_TIMEOUT:
                    ToastHelper.getInstance(context).show("访问服务器超时,请重试");
                    break;// 运行时连接超时错误
                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(context).show("您输入的域名地址有误");
                    break;
                case 1:
                    String responseString = msg.obj.toString();
                    try {
                        if (isRefresh) {
                            // After a refresh the list starts over, so the stored last id no
                            // longer refers to the old tail.
                            lastId = 1;
                            JSONObject json = new JSONObject(responseString);
                            // Only status "1" is treated as success, with the posts in the "info"
                            // array.
                            if ("1".equals(json.getString("status"))) {
                                JSONArray array = json.getJSONArray("info");
                                // Cleared in place rather than replaced so an existing adapter
                                // still points at this list.
                                circleList.clear();
                                for (int j = 0; j < array.length(); j++) {
                                    Gson gson = new Gson();
                                    Circle_PostsInfo_Entity entity = gson.fromJson(array.getJSONObject(j).toString(),
                                            Circle_PostsInfo_Entity.class);
                                    circleList.add(entity);
                                }
                                if (!circleList.isEmpty()) {
                                    logger.log(circleList.get(0).getNickname());
                                }
                                // The adapter is built once; calling setAdapter again on each
                                // refresh makes the list redraw with the new contents.
                                if (adapter == null) {
                                    adapter = new CirclePostsAdapter(circleList, context);
                                }
                                listView.getRefreshableView().setAdapter(adapter);
                            } else {
                                ToastHelper.getInstance(context).show("没有找到相关信息");
                            }
                        } else {
                            JSONObject json = new JSONObject(responseString);
                            if ("1".equals(json.getString("status"))) {
                                JSONArray array = json.getJSONArray("info");
                                List<Circle_PostsInfo_Entity> newinfoList = new ArrayList<Circle_PostsInfo_Entity>();
                                for (int j = 0; j < array.length(); j++) {
                                    Gson gson = new Gson();
                                    Circle_PostsInfo_Entity entity = gson.fromJson(array.getJSONObject(j).toString(),
                                            Circle_PostsInfo_Entity.class);
                                    newinfoList.add(entity);
                                }
                                // Removing the incoming entries before adding them means an
                                // existing element equal to one of them (by the entity's equals)
                                // is moved to the end instead of appearing twice.
                                circleList.removeAll(newinfoList);
                                circleList.addAll(newinfoList);
                                if (adapter == null) {
                                    adapter = new CirclePostsAdapter(circleList, context);
                                    listView.getRefreshableView().setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        }
                    } catch (Exception e) {
                        ToastHelper.getInstance(context).show("解析数据失败");
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Runs for every outcome, errors included, so the pull indicator always stops
            // spinning.
            listView.onRefreshComplete();
        };
    };
    
    private void loadCircles() {
        requestCircles();
    }
    private void requestCircles() {
        Map<String, String> maps = new HashMap<String, String>();
        // Only load-more sends minid; a refresh sends no parameters. For example, if the last
        // post's id is "57", the request carries minid=57. If the list is empty on pull-up, no
        // minid is sent and the returned posts are simply appended.
        if (!isRefresh) {
            if (circleList.size() != 0) {
                lastId = Integer.valueOf(circleList.get(circleList.size() - 1).getId());
                maps.put("minid", "" + lastId);
            }
        }
        logger.log("http://server.example//app/CircleList.ashx");
        // Request code 1 is the value messageHandler matches as success.
        HttpClientUtil.getInstance().asyncRequest(
                1, "http://server.example//app/CircleList.ashx", maps,
                HttpClientUtil.HttpMethod.GET, messageHandler);
    }


    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.head_right_btn) {
                // A stored USER_INFO object counts as logged in; otherwise the user is sent to the
                // login screen instead of the compose screen.
                if(Share.getObject(ShareKeys.USER_INFO)!=null){
                    Intent intent = new Intent();
                    intent.setClass(context, SendCircleActivity.class);
                    startActivity(intent);
                }else{
                    ToastHelper.getInstance(context).show("请先登录");
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    startActivity(intent);
                }
            }
        }
    };
}
