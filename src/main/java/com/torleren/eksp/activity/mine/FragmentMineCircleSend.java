/*
 * Shows the current user's own circle posts in a pull-to-refresh list filled from the server.
 * onCreateView reads the stored user, sets up the list, shows a loading dialog and sends the first
 * request; every later request comes from a pull at either end. requestPosts and responseHandler
 * share the refreshing flag: true makes the reply replace the whole list, false appends a page
 * that starts after the last post's id. The handler parses each reply with Gson into posts and
 * always ends the pull animation. posts is the list the adapter is built on, so it is changed in
 * place and never reassigned.
 */
package com.torleren.eksp.activity.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.CirclePostsAdapter;
import com.torleren.eksp.activity.circle.CircleInfoActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Circle_PostsInfo_Entity;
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

public class FragmentMineCircleSend extends Fragment {
    /**
     * Created and shown in onCreateView; responseHandler dismisses it on every reply, whether
     * success or error.
     */
    Dialog loadingDialog;

    private List<Circle_PostsInfo_Entity> posts = new ArrayList<>();
    private CirclePostsAdapter adapter;
    private PullToRefreshListView listView;
    private TextView emptyText;
    private Context context;
    private UserInfo userInfo;

    /**
     * Before a load-more request this holds the last shown post's id; a refresh reply resets it to
     * 1.
     */
    private Integer minId = 0;
    /**
     * True means full reload, false means load more. It must be set before requestPosts, because
     * the handler reads it only when the reply arrives.
     */
    private Boolean refreshing;

    LogUtil logger = LogUtil.getInstance();
    private boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.eksp_fragment_mycircle_send, container, false);
        context = getActivity();
        // The first load counts as a refresh, so its reply replaces the list instead of appending
        // to it.
        refreshing = true;
        // Read once here; requestPosts calls getId on it for every request.
        userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        initViews(view);

        loadingDialog = CommonUtil.createLoadingDialog(context, "加载中……");
        loadingDialog.show();
        loadData();
        viewCreated = true;
        return view;
    }

    private void initViews(View view) {
        emptyText = (TextView) view.findViewById(R.id.circle_null_text);
        listView = (PullToRefreshListView) view.findViewById(R.id.circle_listview);
        // BOTH turns on the top pull, which refreshes, and the bottom pull, which loads more.
        // Proxy (false, true) sets the bottom labels and (true, false) the top labels.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 刚下来时，显示的提示
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");// 刷新时
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");// 下来达到一定距离时，显示的提示
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase base) {
                base.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                refreshing = true;
                requestPosts();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase base) {
                base.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                refreshing = false;
                requestPosts();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Click positions are one ahead of the posts list, so position 1 opens posts[0].
                intent.putExtra("id", posts.get(position - 1).getId());
                intent.setClass(context, CircleInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadData() {

        requestPosts();
    }

    private void requestPosts() {
        // 参数设置
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", userInfo.getId());
        // Paging applies only to a load more on a non-empty list: if the last post's id is "57",
        // the request carries minid=57. With an empty list no minid is sent, but the reply still
        // goes through the append branch.
        if (!refreshing && posts.size() != 0) {
            minId = Integer.valueOf(posts.get(posts.size() - 1).getId());
            paramMap.put("minid", minId + "");
        }

        // Request code 1 is the success case the handler switches on.
        HttpClientUtil.getInstance().asyncRequest(1,
                "http://medbox.example//app/MyCircleList.ashx",
                paramMap, HttpClientUtil.HttpMethod.GET, responseHandler);
    }

    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1:
                    String result = msg.obj.toString();
                    try {
                        // The flag is read at reply time. If the user pulls the other way before
                        // this reply arrives, the reply takes the other branch.
                        if (refreshing) {
                            minId = 1;
                            JSONObject jObj = new JSONObject(result);
                            String status = jObj.getString("status");
                            if ("1".equals(status)) {
                                JSONArray jsonArray = jObj.getJSONArray("info");
                                // Cleared in place so the adapter, which holds this same list,
                                // sees the new contents.
                                posts.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Circle_PostsInfo_Entity post = new Circle_PostsInfo_Entity();
                                    Gson gs = new Gson();
                                    post = gs.fromJson(jsonArray.getJSONObject(i).toString(), Circle_PostsInfo_Entity.class);
                                    posts.add(post);
                                }
                                if (!posts.isEmpty()) {
                                    logger.log(posts.get(0).getNickname());
                                }
                                // The adapter is created once over posts. Setting it again on each
                                // refresh rebinds the list view to it.
                                if (adapter == null) {
                                    adapter = new CirclePostsAdapter(posts, context);
                                }
                                listView.getRefreshableView().setAdapter(adapter);
                            } else {
                                ToastHelper.getInstance(context).show("没有找到相关信息");
                            }
                        } else {

                            JSONObject jObj = new JSONObject(result);
                            String status = jObj.getString("status");
                            if ("1".equals(status)) {
                                JSONArray jsonArray = jObj.getJSONArray("info");
                                List<Circle_PostsInfo_Entity> newPosts = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Circle_PostsInfo_Entity post = new Circle_PostsInfo_Entity();
                                    Gson gs = new Gson();
                                    post = gs.fromJson(jsonArray.getJSONObject(i).toString(), Circle_PostsInfo_Entity.class);
                                    newPosts.add(post);
                                }
                                // Entries equal to the new ones (by the entity's equals) are
                                // dropped before the page is appended, so a repeated post appears
                                // once, at the end.
                                posts.removeAll(newPosts);
                                posts.addAll(newPosts);
                                if (adapter == null) {
                                    adapter = new CirclePostsAdapter(posts, context);
                                    listView.getRefreshableView().setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any JSON or Gson failure lands here, including a reply with no status or
                        // info key.
                        ToastHelper.getInstance(context).show("解析数据失败");
                        e.printStackTrace();
                    }
                    break;
                // On transport errors only a toast is shown; the list stays as it was.
                case HttpClientUtil.APP_HTTP_ERRO:
                    ToastHelper.getInstance(context).show("服务器异常");
                    break;
                case HttpClientUtil.APP_HTTP_NET:
                    ToastHelper.getInstance(context).show("网络不稳定,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_TIMEOUT:
                    ToastHelper.getInstance(context).show("访问服务器超时,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(context).show("您输入的域名地址有误");
                    break;
            }
            // Reached after every branch, so the pull spinner stops even when the request failed.
            listView.onRefreshComplete();
        }
    };
}
