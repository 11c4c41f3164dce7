/*
 * Lists circle posts tied to the signed-in user in a pull-to-refresh list that loads from both
 * ends. onCreateView reads the stored user, wires the list, shows a loading dialog and fires the
 * first request. Pulling down or up only sets refreshFromTop and calls requestList, which adds a
 * minid cursor from the last loaded post for bottom loads. The handler receives every response,
 * dismisses the dialog, reports transport errors, and either replaces posts (top refresh) or
 * merges the new page onto its end (bottom load). posts is only changed in place, never
 * reassigned, and is what the click listener indexes into.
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

public class FragmentMineCircleCollection extends Fragment {

    private Context context;
    /**
     * Direction of the pending request: set by the pull callbacks before requestList and read
     * again by the handler when the response lands. It is a boxed Boolean, so it must be assigned
     * before the first requestList, or unboxing it there throws NullPointerException.
     */
    private Boolean refreshFromTop;

    private PullToRefreshListView circleListView;
    Dialog loadingDialog;

    private CirclePostsAdapter adapter;

    /**
     * Backing data for the list and the source of the paging cursor; the handler clears or extends
     * this same instance.
     */
    private List<Circle_PostsInfo_Entity> posts = new ArrayList<>();

    /**
     * Paging cursor: requestList recomputes it from the last post before every bottom load, so the
     * value set in the handler is not what the next request sends.
     */
    private Integer lastId = 0;
    private UserInfo userInfo;

    LogUtil logger = LogUtil.getInstance();

    private TextView emptyTextView;

    private boolean loaded = false;//是否已经加载过数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.eksp_fragment_mycircle_collection, container, false);
        context = getActivity();
        // Set before loadData so the first request is a full load with no minid and its response
        // takes the replace branch.
        refreshFromTop = true;
        // requestList calls getId on this object, so a user must already be stored here before
        // loadData runs.
        userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        initViews(v);
        // The dialog opens before the request and is dismissed by the handler on whatever message
        // comes back, error or success.
        loadingDialog = CommonUtil.createLoadingDialog(context, "加载中……");
        loadingDialog.show();
        loadData();
        loaded = true;
        return v;
    }

    private void initViews(View v) {

        emptyTextView = (TextView) v.findViewById(R.id.circle_null_text);
        circleListView = (PullToRefreshListView) v.findViewById(R.id.circle_listview);

        // BOTH enables pull-down and pull-up; the proxy flags (false, true) pick the footer's
        // labels and (true, false) the header's.
        circleListView.setMode(PullToRefreshBase.Mode.BOTH);
        circleListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// 刚下拉时，显示的提示
        circleListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
        circleListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");// 下来达到一定距离时，显示的提示

        //顶部刷新
        circleListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        circleListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");// 刷新时
        circleListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");// 下来达到一定距离时，显示的提示

        // Each callback stamps the time, records the direction and requests; the pull indicator
        // stays active until the handler calls onRefreshComplete.
        circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase v) {
                v.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                refreshFromTop = true;
                requestList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase v) {
                v.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                refreshFromTop = false;
                requestList();
            }
        });
        circleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();
                // Position 1 maps to posts index 0, so the first row of the list view is not a
                // post.
                intent.putExtra("id", posts.get(position - 1).getId());
                intent.setClass(context, CircleInfoActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadData() {
        requestList();
    }


    /**
     * Builds the query and fires it asynchronously. On a bottom load with posts ending in id "57",
     * params become uid plus minid=57; on a top load, or when posts is empty, only uid is sent and
     * the first page comes back. The last id must parse as an integer or Integer.valueOf throws.
     */
    private void requestList() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", userInfo.getId());
        if (!refreshFromTop && posts.size() != 0) {
            lastId = Integer.valueOf(posts.get(posts.size() - 1).getId());
            params.put("minid", "" + lastId);
        }
        // The handler treats msg.what 1, the same value as the first argument here, as a body to
        // parse.
        HttpClientUtil.getInstance().asyncRequest(1, "http://app-server.example//app/MyCollectCircleList.ashx", params, HttpClientUtil.HttpMethod.GET, handler);
    }


    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Dismissing on every message keeps the dialog from outliving a failed request.
            if (loadingDialog != null) {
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
                    break;
                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(context).show("您输入的域名地址有误");
                    break;
                case 1: {
                    String json = msg.obj.toString();
                    try {
                        // Chosen by the flag's value when the response arrives, i.e. the most
                        // recent pull direction.
                        if (refreshFromTop) {
                            lastId = 1;
                            JSONObject jsonObject = new JSONObject(json);
                            String state = jsonObject.getString("status");
                            if ("1".equals(state)) {//有有效数据
                                JSONArray array = jsonObject.getJSONArray("info");

                                // Cleared only after status is "1", so a failed status keeps the
                                // old list. If parsing throws partway through the loop, posts
                                // keeps only the items added so far.
                                posts.clear();
                                Gson gson = new Gson();
                                for (int i = 0; i < array.length(); i++) {
                                    Circle_PostsInfo_Entity item = new Circle_PostsInfo_Entity();
                                    // The entity created on the line above is replaced by Gson's
                                    // result.
                                    item = gson.fromJson(array.getJSONObject(i).toString(),
                                            Circle_PostsInfo_Entity.class);
                                    posts.add(item);
                                }
                                // Logged only when the info array held at least one post.
                                if (!posts.isEmpty()) {
                                    logger.log(posts.get(0).getNickname());
                                }

                                // The adapter is built once over posts; setAdapter runs on every
                                // successful top refresh so the list redraws with the replaced
                                // contents.
                                if (adapter == null) {
                                    adapter = new CirclePostsAdapter(posts, context);
                                }
                                circleListView.getRefreshableView().setAdapter(adapter);
                            } else {
                                ToastHelper.getInstance(context).show("没有找到相关信息");
                            }
                        } else {

                            JSONObject jsonObject = new JSONObject(json);
                            String state = jsonObject.getString("status");
                            if ("1".equals(state)) {//有有效数据
                                JSONArray array = jsonObject.getJSONArray("info");
                                List<Circle_PostsInfo_Entity> items = new ArrayList<>();
                                for (int i = 0; i < array.length(); i++) {
                                    items.add(new Gson().fromJson(array.getJSONObject(i).toString(),
                                            Circle_PostsInfo_Entity.class));
                                }

                                // Any existing post equal to an incoming one (by equals) is
                                // dropped before the page is appended, so it ends up at the new
                                // position. Example: posts [a,b,c] and items [c,d] give [a,b,c,d].
                                posts.removeAll(items);
                                posts.addAll(items);

                                // The adapter is still null only if a bottom load succeeds before
                                // any top refresh has.
                                if (adapter == null) {
                                    adapter = new CirclePostsAdapter(posts, context);
                                    circleListView.getRefreshableView().setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }

                    } catch (Exception e) {
                        // Catches malformed JSON, a missing status or info key, and Gson failures
                        // alike.
                        ToastHelper.getInstance(context).show("解析数据失败");
                        e.printStackTrace();

                    }
                    break;
                }
            }

            // Runs after every message, so the pull indicator resets on errors as well as on
            // success.
            circleListView.onRefreshComplete();
        }
    };

}
