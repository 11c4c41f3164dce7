/*
 * Shows the signed-in user's collected knowledge articles in a pull-to-refresh list and opens an
 * article on tap. Pulling down sets isRefresh, and loadCollection fetches the first page, which
 * collectionHandler uses to replace collectionList. Pulling up clears isRefresh and sends the last
 * item's order number as minid, and the handler appends the returned page. The adapter is created
 * on the first successful reply and shares collectionList, so later replies only change that list
 * and notify the adapter. Every reply that reaches the handler ends the refresh animation.
 */
package com.torleren.eksp.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.KnowledgeAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.knowledge.KnowledgeInfoActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.KnowledgeList_Entity;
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

public class MineKnowCollectionActivity extends BaseActivity {
    private ImageView headLeftBtn;
    private TextView headText;

    private PullToRefreshListView listView;
    private TextView emptyText;

    private Context context;

    LogUtil logger = LogUtil.getInstance();

    private KnowledgeAdapter adapter;

    /**
     * This list object is handed by reference to KnowledgeAdapter, so it is changed in place on
     * the main thread and each change is followed by notifyDataSetChanged.
     */
    private List<KnowledgeList_Entity> collectionList = new ArrayList<>();

    /**
     * collectionHandler reads this when the reply arrives, not when the request is sent, and uses
     * it to choose between replacing and appending; the first load from onCreate uses the initial
     * true.
     */
    private Boolean isRefresh = true;
    /**
     * Paging cursor taken from the last item in the list; it is only updated on a pull-up while
     * the list has items.
     */
    private Integer lastOrderNumber = 0;//下装数据的序号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eksp_mine_know_collection);

        initViews();

        context = MineKnowCollectionActivity.this;

        initHeader();

        initListView();

        // The first load runs after the list is set up, so the first reply can attach the adapter
        // to a configured list view.
        loadCollection();

    }

    private void initViews() {
        headLeftBtn = (ImageView) findViewById(R.id.head_left_btn);
        headText = (TextView) findViewById(R.id.head_text);
        listView = (PullToRefreshListView) findViewById(R.id.knowCollect_listview);
        emptyText = (TextView) findViewById(R.id.knowCollect_null_text);

        headLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //初始化头部
    private void initHeader() {
        headText.setText("知识收藏");
        headLeftBtn.setImageResource(R.drawable.eksp_go_back);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        // BOTH enables both pull-down refresh and pull-up paging. The empty text is registered as
        // the list's empty view, and a refresh that returns an empty "info" array clears
        // collectionList.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setEmptyView(emptyText);
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");

        listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");

        // 设置PullRefreshListView下拉加载时的实现
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

            // Each pull stamps the current time as the last-updated label, sets isRefresh for its
            // direction and reuses loadCollection; the two callbacks differ only in that flag.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // 下拉刷新，重新设置系统更新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                //归零，重新加载数据
                isRefresh = true;
                loadCollection();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // 更新系统的更新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                isRefresh = false;
                loadCollection();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                //做必要的传递
                intent.putExtra("id", collectionList.get(position - 1).getId());
                intent.putExtra("title", collectionList.get(position - 1).getTitle());
                intent.setClass(context, KnowledgeInfoActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 加载知识收藏列表
     */
    public void loadCollection() {
        // Expects a logged-in user stored under USER_INFO, as LoginActivity does; the uid is
        // always sent.
        Map<String, String> params = new HashMap<String, String>();
        UserInfo user = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        params.put("uid", user.getId());
        // minid is only sent on a pull-up with a non-empty list. A pull-up on an empty list
        // therefore fetches the first page, which the append path adds to the empty list, giving
        // the same result as a refresh.
        if (!isRefresh && collectionList.size() != 0) {
            // The order number is kept as a string and parsed here. For example, a last entry with
            // ordernumber "37" sends minid=37. A non-numeric value throws NumberFormatException
            // out of this method.
            lastOrderNumber = Integer.valueOf(collectionList.get(collectionList.size() - 1).getOrdernumber());
            params.put("minid", lastOrderNumber + "");
        }
        // Request code 1 matches the success case in collectionHandler; this request is a GET.
        HttpClientUtil.getInstance().asyncRequest(1, "http://medbox-api.example//app/MyCollectCourseList.ashx",
                params, HttpClientUtil.HttpMethod.GET, collectionHandler);
    }

    /**
     * Runs on the main thread. what == 1 carries the response body, and the HttpClientUtil failure
     * kinds are each shown as a toast.
     */
    Handler collectionHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String json = msg.obj.toString();
                    try {
                        if (isRefresh) {
                            JSONObject jsonObject = new JSONObject(json);
                            String flag = jsonObject.getString("status");
                            // Only status "1" counts as success here, unlike the login reply,
                            // which rejects only "0". Any other status shows the no-data toast and
                            // leaves the list unchanged.
                            if ("1".equals(flag)) {
                                //解析数据
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                List<KnowledgeList_Entity> list = new ArrayList<>();
                                // Each item needs id, title, headimg, remarks and ordernumber, or
                                // getString throws and the whole page is dropped with the
                                // parse-error toast; remarks has its HTML stripped before display.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    KnowledgeList_Entity entry = new KnowledgeList_Entity();
                                    entry.setId(jsonArray.getJSONObject(i).getString("id"));
                                    entry.setTitle(jsonArray.getJSONObject(i).getString("title"));
                                    entry.setImgurl(jsonArray.getJSONObject(i).getString("headimg"));
                                    entry.setContent(CommonUtil.stripHtml(jsonArray.getJSONObject(i).getString("remarks")));
                                    entry.setOrdernumber(jsonArray.getJSONObject(i).getString("ordernumber"));
                                    list.add(entry);
                                }
                                // Clearing and refilling the same list object keeps the adapter's
                                // reference valid, instead of swapping in a new list.
                                collectionList.clear();
                                collectionList.addAll(list);
                                //刷新界面
                                if (adapter == null) {
                                    adapter = new KnowledgeAdapter(context, collectionList);
                                    listView.getRefreshableView().setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastHelper.getInstance(context).show("没有找到数据");
                            }
                        } else {
                            JSONObject jsonObject = new JSONObject(json);
                            String flag = jsonObject.getString("status");
                            if ("1".equals(flag)) {
                                //解析数据
                                JSONArray jsonArray = jsonObject.getJSONArray("info");
                                List<KnowledgeList_Entity> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    KnowledgeList_Entity entry = new KnowledgeList_Entity();
                                    entry.setId(jsonArray.getJSONObject(i).getString("id"));
                                    entry.setTitle(jsonArray.getJSONObject(i).getString("title"));
                                    entry.setImgurl(jsonArray.getJSONObject(i).getString("headimg"));
                                    entry.setContent(CommonUtil.stripHtml(jsonArray.getJSONObject(i).getString("remarks")));
                                    entry.setOrdernumber(jsonArray.getJSONObject(i).getString("ordernumber"));
                                    list.add(entry);
                                }
                                // removeAll followed by addAll moves any existing entries equal to
                                // fetched ones to the end instead of duplicating them. Equality
                                // comes from KnowledgeList_Entity.equals; if that is identity
                                // equality, nothing is removed and the page is simply appended.
                                collectionList.removeAll(list);
                                collectionList.addAll(list);
                                //刷新界面
                                if (adapter == null) {
                                    adapter = new KnowledgeAdapter(context, collectionList);
                                    listView.getRefreshableView().setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastHelper.getInstance(context).show("没有找到数据");
                            }
                        }
                    } catch (Exception e) {
                        ToastHelper.getInstance(context).show("解析异常");
                        e.printStackTrace();
                    }
                    break;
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
            // Reached for every message, including failures and unmatched codes, so the pull
            // indicator stops after each reply that reaches this handler.
            listView.onRefreshComplete();
        }
    };
}
