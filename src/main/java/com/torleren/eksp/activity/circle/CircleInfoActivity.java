/*
 * Shows one circle post with its replies in a pull-to-refresh list, and lets a logged-in user
 * reply to the post or to a single reply and toggle a collect mark on the post. onCreate wires the
 * views, shows a loading dialog and fires the detail request. Each network call passes a request
 * code that comes back as msg.what to responseHandler, which parses the JSON and updates the
 * shared replies list. The post itself is drawn once as a list header built from postHeads, while
 * replyAdapter draws the replies. Pull-down reloads from the start, pull-up asks for replies after
 * the last one held, and a successful reply triggers a fresh reload; replyTargetId carries the
 * chosen reply target from the tap handlers to sendReply.
 */
package com.torleren.eksp.activity.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Circle_PostsHead_Entity;
import com.torleren.eksp.entity.ReplyEntity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.CircularImage;
import com.torleren.eksp.view.TitleBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 圈子详情
 */
public class CircleInfoActivity extends BaseActivity {

    LogUtil logger = LogUtil.getLogger();
    /**
     * Set in onCreate and used for dialogs, toasts and intents from the handler and listeners,
     * where this would name the inner class instead.
     */
    private Context activityContext;
    private TitleBar titleBar = null;
    /**
     * 返回按钮
     */
    private ImageView backButton;
    /**
     * 标题文本
     */
    private TextView titleText;
    /**
     * 右侧文本
     */
    private TextView rightText;
    /**
     * 圈子帖子列表
     */
    private PullToRefreshListView postsListView;
    /**
     * 数据加载提示框
     */
    private Dialog loadingDialog;
    /**
     * 圈子帖子头部实体
     */
    private List<Circle_PostsHead_Entity> postHeads;
    /**
     * 圈子帖子回复实体
     */
    private List<ReplyEntity> replies = new ArrayList<ReplyEntity>();
    private EditText replyInput;
    private Button sendButton;
    /**
     * Avatar options for the post header, an 80dp image clipped with a 40dp radius, so it is drawn
     * as a circle.
     */
    private ImageOptions headImageOptions;
    /**
     * true为刷新列表，false为加载更多
     */
    private Boolean isRefreshing;
    /**
     * 页面请求的帖子id
     */
    private String circleId;
    /**
     * 当前登录的用户信息
     */
    private UserInfo currentUser;
    /**
     * 回复的方向 0回复楼主 1-N回复指定的人，N为回复的id
     */
    private Integer replyTargetId = 0;
    /**
     * Assigned only when the header is first added in the refresh branch; the load-more branch
     * reaches the same list through getRefreshableView directly.
     */
    private ListView replyListView;
    /**
     * Numeric id of the last held reply, sent as minid on load-more; stays 0 until the first
     * load-more request.
     */
    private Integer lastReplyId = 0;
    /**
     * The two collect icons that the header's collect listener swaps between.
     */
    Drawable collectSelectedDrawable, collectNormalDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, whose findViewById calls look up views in it.
        setContentView(R.layout.eksp_circle_posts_info);

        // Must run before setupTitleBar and setupPullToRefresh, which both use the views found
        // here.
        initViews();

        //默认隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        activityContext = CircleInfoActivity.this;
        //设置标题栏显示
        setupTitleBar();
        //头像加载参数
        headImageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(80), DensityUtil.dip2px(80)).setRadius(DensityUtil.dip2px(40)).setLoadingDrawableId(R.drawable.eksp_head_default).setFailureDrawableId(R.drawable.eksp_head_default).build();
        //接受前一页面穿过来的值
        if (null != getIntent()) {
            // circleId stays null if the extra is absent; it is put into every request map as it
            // is.
            circleId = getIntent().getStringExtra("id");
        }
        //当前用户信息
        currentUser = (UserInfo) Share.getObject(ShareKeys.USER_INFO);

        setupPullToRefresh();

        // The dialog is dismissed by responseHandler on whatever message arrives first, including
        // network errors.
        loadingDialog = CommonUtil.createLoadingDialog(activityContext, "加载中……");
        loadingDialog.show();
        // Starting in refresh mode makes the first response take the refresh branch, which builds
        // the header and attaches the adapter.
        isRefreshing = true;

        requestCircleInfo();

        // These drawables are read by createHeaderView and its collect listener when choosing the
        // icon.
        collectSelectedDrawable = getResources().getDrawable(R.drawable.eksp_collect_focus);
        collectNormalDrawable = getResources().getDrawable(R.drawable.eksp_collect_normal);

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.head_left_btn);
        titleText = (TextView) findViewById(R.id.head_text);
        rightText = (TextView) findViewById(R.id.head_right_text);
        postsListView = (PullToRefreshListView) findViewById(R.id.posts_listview);
        sendButton = (Button) findViewById(R.id.button_send);
        replyInput = (EditText) findViewById(R.id.pinged);

        // Both buttons share one listener class that dispatches on the view id.
        backButton.setOnClickListener(new ActionClickListener());
        sendButton.setOnClickListener(new ActionClickListener());
    }

    /**
     * 刷新和获取更多
     */
    private void requestCircleInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", circleId);
        if (null != currentUser) {
            params.put("uid", currentUser.getId());
        }
        // A refresh, or an empty list, asks from the start with no minid; otherwise the id of the
        // last held reply becomes minid, e.g. a last reply with id "57" sends minid=57. A
        // non-numeric id makes Integer.valueOf throw out of this method.
        if (isRefreshing || replies.size() == 0) {

        } else {
            String replyId = replies.get(replies.size() - 1).getId();
            lastReplyId = Integer.valueOf(replyId);
            logger.print(replyId);
            params.put("minid", lastReplyId + "");
        }
        // Request code 1 routes the response to case 1 of responseHandler.
        HttpClientUtil.getInstance().asyncRequest(1, "http://api.example//app/CircleView.ashx", params, HttpClientUtil.HttpMethod
                .GET, responseHandler);
    }

    private void setupPullToRefresh() {
        // BOTH enables pull-down at the top and pull-up at the bottom.
        postsListView.setMode(PullToRefreshBase.Mode.BOTH);
        //底部上拉加载
        postsListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");// 刚拉动时，显示的提示
        postsListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");// 刷新时
        postsListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");// 拉动达到一定距离时，显示的提示
        //顶部下拉刷新
        postsListView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        postsListView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");// 刷新时
        postsListView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");// 下拉达到一定距离时，显示的提示

        // Each callback sets isRefreshing before the request so the handler knows whether to
        // replace or append replies.
        postsListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                isRefreshing = true;
                requestCircleInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                isRefreshing = false;
                requestCircleInfo();
            }
        });
    }

    private void setupTitleBar() {
        titleText.setText("圈子");
        backButton.setImageResource(R.drawable.eksp_go_back);
    }

    /**
     * Created on the activity's thread, so every response is handled on the main thread and may
     * touch views directly.
     */
    Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dismissed for every message, so any result or error closes the loading dialog.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            String responseInfo = "";
            switch (msg.what) {
                //帖子详情接口响应
                case 1:
                    responseInfo = msg.obj.toString();
                    logger.print(responseInfo);
                    try {
                        // The response carries the post in the first element of the info array and
                        // the replies in the reply array.
                        JSONObject response = new JSONObject(responseInfo);
                        JSONObject head = response.getJSONArray("info").getJSONObject(0);
                        if (isRefreshing) {
                            logger.print("刷新");
                            logger.print(postHeads == null);
                            // The header is built only on the first successful response, whichever
                            // branch gets it; later refreshes keep the header's original text and
                            // collect state.
                            if (postHeads == null) {
                                postHeads = new ArrayList<Circle_PostsHead_Entity>();
                                postHeads.add(new Gson().fromJson(head.toString(), Circle_PostsHead_Entity.class));

                                replyListView = postsListView.getRefreshableView();
                                replyListView.addHeaderView(createHeaderView());
                                replyListView.setAdapter(replyAdapter);
                            }
                            // replies is replaced by a new list; the adapter reads the field on
                            // each call, so it sees the new list.
                            replies.clear();
                            replies = new ArrayList<ReplyEntity>();
                            JSONArray replyJsonArray = response.getJSONArray("reply");
                            // isNull(0) is also true for an empty array, so no replies leaves the
                            // list empty without an error.
                            if (!replyJsonArray.isNull(0)) {
                                for (int i = 0; i < replyJsonArray.length(); i++) {
                                    JSONObject replyJsonObject = replyJsonArray.getJSONObject(i);
                                    replies.add(new Gson().fromJson(replyJsonObject.toString(), ReplyEntity.class));
                                }

                            }
                            // Setting the adapter again makes the list rebuild from the new
                            // replies list.
                            postsListView.getRefreshableView().setAdapter(replyAdapter);
                        } else {
                            logger.print("加载");
                            logger.print(postHeads == null);
                            if (postHeads == null) {
                                postHeads = new ArrayList<Circle_PostsHead_Entity>();
                                postHeads.add(new Gson().fromJson(head.toString(), Circle_PostsHead_Entity.class));

                                postsListView.getRefreshableView().addHeaderView(createHeaderView());
                                postsListView.getRefreshableView().setAdapter(replyAdapter);
                            }
                            // Load-more parses into a separate list so it can be merged into the
                            // held replies.
                            List<ReplyEntity> replyEntities = new ArrayList<ReplyEntity>();
                            JSONArray replyJsonArray = response.getJSONArray("reply");
                            if (!replyJsonArray.isNull(0)) {
                                for (int i = 0; i < replyJsonArray.length(); i++) {
                                    JSONObject replyJsonObject = replyJsonArray.getJSONObject(i);
                                    replyEntities.add(new Gson().fromJson(replyJsonObject.toString(), ReplyEntity.class));
                                }
                                // Entries equal to incoming ones, by ReplyEntity.equals, are
                                // removed first, so the incoming copies end up at the tail in
                                // server order.
                                replies.removeAll(replyEntities);
                                replies.addAll(replyEntities);
                                //刷新列表
                                replyAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page leaves the list as it is and only shows a toast.
                                ToastHelper.getInstance(activityContext).show("没有找到数据");
                            }
                        }
                    } catch (Exception e) {
                        // Any parse error or missing key lands here; changes made to replies
                        // before the failure stay.
                        ToastHelper.getInstance(activityContext).show("数据解析错误");
                        logger.error(e);
                    }
                    break;
                //回复接口响应处理
                case 2:
                    responseInfo = msg.obj.toString();

                    try {
                        JSONObject response = new JSONObject(responseInfo);
                        String isok = response.getString("isok");
                        // On success the target goes back to the post owner, the input is cleared
                        // and the page reloads from the start so the new reply shows.
                        if ("1".equals(isok)) {
                            replyTargetId = 0;
                            replyInput.setText("");
                            isRefreshing = true;
                            requestCircleInfo();
                        } else {
                            ToastHelper.getInstance(activityContext).show("发送失败");
                        }
                    } catch (Exception e) {
                        ToastHelper.getInstance(activityContext).show("发送失败");
                        e.printStackTrace();
                    }
                    break;
                //收藏接口响应
                case 5:
                    responseInfo = msg.obj.toString();

                    try {
                        // The collect endpoint reports success in isok, as "1".
                        JSONObject response = new JSONObject(responseInfo);
                        String isok = response.getString("isok");
                        if ("1".equals(isok)) {
                            ToastHelper.getInstance(activityContext).show("收藏成功");
                        } else {
                            ToastHelper.getInstance(activityContext).show("收藏失败，请重试");
                        }
                    } catch (Exception e) {
                        ToastHelper.getInstance(activityContext).show("收藏失败，请重试");
                        e.printStackTrace();
                    }
                    break;
                //取消收藏接口响应
                case 4:
                    responseInfo = msg.obj.toString();
                    try {
                        // This endpoint reports success in status, not isok; a parse failure only
                        // prints the stack trace, with no toast.
                        JSONObject response = new JSONObject(responseInfo);
                        logger.print(response.getString("status"));
                        if ("1".equals(response.getString("status"))) {
                            ToastHelper.getInstance(activityContext).show("操作成功");
                        } else {
                            ToastHelper.getInstance(activityContext).show("操作失败，请重试");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                /****************需要提示的错误处理************************************/
                case HttpClientUtil.APP_HTTP_NET:
                    // The HttpClientUtil error codes only show a toast; the lists are left
                    // unchanged.
                    ToastHelper.getInstance(activityContext).show("网络不稳定,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_TIMEOUT:
                    ToastHelper.getInstance(activityContext).show("访问服务器超时,请重试");
                    break;
                case HttpClientUtil.APP_HTTP_NO_ADDRESS:
                    ToastHelper.getInstance(activityContext).show("您输入的域名地址有误");
                    break;
                case HttpClientUtil.APP_HTTP_ERRO:
                    ToastHelper.getInstance(activityContext).show("服务器异常");
                    break;
            }
            // Called for every message, including collect responses, so any running pull indicator
            // is stopped.
            postsListView.onRefreshComplete();
        }
    };

    /**
     * Requires postHeads to hold the post at index 0, which the handler sets up before calling
     * this.
     */
    private View createHeaderView() {
        //获取帖子头部的View
        View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.eksp_circle_posts_info_head, null);
        CircularImage headImage = (CircularImage) header.findViewById(R.id.circle_item_headimg);
        TextView nicknameText = (TextView) header.findViewById(R.id.circle_item_nickname);
        TextView timeText = (TextView) header.findViewById(R.id.circle_item_time);
        TextView contentText = (TextView) header.findViewById(R.id.circle_item_content);
        RelativeLayout collectLayout = (RelativeLayout) header.findViewById(R.id.layout_collect);
        ImageView collectImage = (ImageView) header.findViewById(R.id.circle_item_collect_img);
        RelativeLayout comment = (RelativeLayout) header.findViewById(R.id.layout_commont);

        logger.print(postHeads.get(0).toString());
        nicknameText.setText(postHeads.get(0).getNickname());
        x.image().bind(headImage, postHeads.get(0).getImgurl(), headImageOptions);
        timeText.setText(postHeads.get(0).getCreatetime());
        contentText.setText(postHeads.get(0).getContent());
        String isc = postHeads.get(0).getIssc();
        // A null or empty issc means not collected, "1" means collected, and any other value is
        // also shown as not collected; the tag on collectLayout records the state the click
        // listener reads.
        if (isc == null || "" == isc || "".equals(isc)) {
            collectImage.setImageDrawable(collectNormalDrawable);
            collectLayout.setTag("0");
        } else {
            if ("1" == isc || "1".equals(isc)) {
                collectImage.setImageDrawable(collectSelectedDrawable);
                collectLayout.setTag("1");
            } else {
                collectImage.setImageDrawable(collectNormalDrawable);
                collectLayout.setTag("0");
            }
        }

        // Tapping the post's comment area points the next reply back at the post owner.
        comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replyTargetId = 0;
                replyInput.setHint("回复楼主");
            }
        });
        collectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read again from Share, so a login made after the page opened is
                // picked up.
                if (currentUser == null) {
                    currentUser = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                }
                if (currentUser == null) {
                    ToastHelper.getInstance(activityContext).show("请先登录");
                    return;
                }
                // v is collectLayout itself, so the icon is searched for beneath it.
                ImageView image = (ImageView) v.findViewById(R.id.circle_item_collect_img);
                Map<String, String> params = new HashMap<String, String>();
                String isCollect = v.getTag().toString();
                params.put("uid", currentUser.getId());
                params.put("circleid", circleId);
                params.put("type", "5");
                // The icon and tag flip before the request is sent, so the screen shows the new
                // state at once; cases 4 and 5 of the handler only show a toast.
                if ("1" == isCollect || "1".equals(isCollect)) {
                    image.setImageDrawable(collectNormalDrawable);
                    v.setTag("0");
                    // Code 4 removes the collect and code 5 adds it; both send type "5".
                    HttpClientUtil.getInstance().asyncRequest(4, "http://api.example//app/DeletePraiseCircle.ashx", params, HttpClientUtil.HttpMethod.GET, responseHandler);
                } else {
                    image.setImageDrawable(collectSelectedDrawable);
                    v.setTag("1");
                    HttpClientUtil.getInstance().asyncRequest(5, "http://api.example//app/CircleCollect.ashx", params, HttpClientUtil.HttpMethod.GET, responseHandler);
                }
            }
        });


        return header;
    }

    /**
     * Counts and rows come from the replies field at call time, so reassigning the list is seen on
     * the next redraw.
     */
    private BaseAdapter replyAdapter = new BaseAdapter() {


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row inflates its layout and caches the child views in a ViewHolder kept in the
            // tag; a recycled row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout
                        .eksp_circle_postsinfo_item, null);
                holder.headImage = (CircularImage) convertView.findViewById(R.id.reply_posts_img);
                holder.nicknameText = (TextView) convertView.findViewById(R.id.reply_posts_nickname);
                holder.timeText = (TextView) convertView.findViewById(R.id.reply_posts_time);
                holder.floorText = (TextView) convertView.findViewById(R.id.reply_posts_lc);
                holder.contentText = (TextView) convertView.findViewById(R.id.reply_posts_content);
                holder.replyLayout = (LinearLayout) convertView.findViewById(R.id.l_hf_content);
                holder.replyNicknameText = (TextView) convertView.findViewById(R.id.hf_nickname);
                holder.replyContentText = (TextView) convertView.findViewById(R.id.hf_content);
                holder.commentLayout = (RelativeLayout) convertView.findViewById(R.id.layout_commont);
                holder.commentImage = (ImageView) convertView.findViewById(R.id.circle_item_comment_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A null or empty replyId hides the quoted block; otherwise it shows the quoted
            // nickname and content. Visibility is set both ways because recycled rows keep the
            // last setting.
            String rid = replies.get(position).getReplyId();
            if ("" == rid || rid == null || "".equals(rid)) {
                holder.replyLayout.setVisibility(View.GONE);
            } else {
                holder.replyLayout.setVisibility(View.VISIBLE);
                holder.replyContentText.setText(replies.get(position).getReplyContent());
                holder.replyNicknameText.setText(replies.get(position).getReplyNickname());
            }
            x.image().bind(holder.headImage, replies.get(position).getImgUrl());
            holder.nicknameText.setText(replies.get(position).getNickname());
            holder.timeText.setText(replies.get(position).getCreateTime());
            holder.contentText.setText(replies.get(position).getContent());
            // Floor is position plus one, e.g. position 0 shows "1楼"; positions count replies
            // only, since the header is added to the ListView outside this adapter.
            holder.floorText.setText((position + 1) + "楼");
            // The listener is set on every bind because it captures this row's position, which
            // changes when a row is recycled.
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    replyInput.setHint("回复" + (position + 1) + "楼");
                    // A non-numeric reply id makes Integer.valueOf throw inside the click handler.
                    replyTargetId = Integer.valueOf(replies.get(position).getId());
                }
            });

            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return replies.get(position);
        }

        @Override
        public int getCount() {
            return replies.size();
        }
    };

    /**
     * Requires currentUser to be non-null, which the send button's listener makes sure of before
     * calling.
     */
    private void sendReply() {
        loadingDialog = CommonUtil.createLoadingDialog(activityContext, "提交中……");
        loadingDialog.show();
        // The time is formatted in the device's local zone as "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String currentTime = sdf.format(date);
        Map<String, String> params = new HashMap<String, String>();
        // Target 0 goes to the post-level endpoint with replyid "0"; any other value goes to the
        // reply endpoint with that id, e.g. target 57 sends replyid "57". Both use request code 2.
        if (replyTargetId == 0) {  //回复楼主
            params.put("circleid", circleId);
            params.put("userid", currentUser.getId());
            params.put("content", replyInput.getText().toString());
            params.put("createtime", currentTime);
            params.put("replyid", "0");
            logger.print("回复楼主");
            HttpClientUtil.getInstance().asyncRequest(2, "http://api.example//app/AnswerCirclePaste.ashx", params, HttpClientUtil.HttpMethod.GET, responseHandler);
        } else {
            logger.print("回复层主");
            params.put("circleid", circleId);
            params.put("userid", currentUser.getId());
            params.put("content", replyInput.getText().toString());
            params.put("createtime", currentTime);
            params.put("replyid", replyTargetId + "");
            HttpClientUtil.getInstance().asyncRequest(2, "http://api.example//app/AnswerPaste.ashx", params, HttpClientUtil.HttpMethod.GET, responseHandler);
        }

    }

    private class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.head_left_btn:

                    finish();
                    break;
                case R.id.button_send:
                    // Login is read from Share on every tap, so a login made after the page opened
                    // is picked up.
                    UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
                    if (null != userInfo) {
                        // The trimmed text decides, so input of only spaces counts as empty and
                        // shows a toast.
                        if (replyInput.getText().toString().trim().length() > 0) {
                            currentUser = userInfo;
                            sendReply();
                        } else {
                            ToastHelper.getInstance(activityContext).show("先写点什么吧");
                        }
                    } else {
                        ToastHelper.getInstance(activityContext).show("请先登录");
                        // Opens the login page on top; this page stays open underneath.
                        Intent login = new Intent();
                        login.setClass(activityContext, LoginActivity.class);
                        startActivity(login);
                    }
                    break;
            }
        }
    }

    /**
     * One holder per inflated reply row, stored in the row's tag so getView can skip findViewById
     * for recycled rows.
     */
    private class ViewHolder {
        private CircularImage headImage;
        private TextView nicknameText;
        private TextView timeText;
        private TextView floorText;
        private TextView contentText;
        private LinearLayout replyLayout;
        private TextView replyNicknameText;
        private TextView replyContentText;
        private RelativeLayout commentLayout;
        private ImageView commentImage;
    }


}
