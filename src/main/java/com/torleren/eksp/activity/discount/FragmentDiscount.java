/*
 * Shows a pull-to-refresh list of discount entries fetched from a coupon endpoint, and opens a
 * detail screen for the tapped entry. onCreateView shows a loading dialog and sends the first
 * request. Each pull sets isRefreshing and calls requestCoupons, which sends an asynchronous GET
 * whose reply arrives as a Message on messageHandler. The handler dismisses the dialog, then
 * either replaces discountList (refresh) or merges the new page into it (load more), and finally
 * ends the pull animation. discountList, isRefreshing and lastOrderNumber are shared between the
 * request path and the handler, so isRefreshing must be set before each request.
 */
package com.torleren.eksp.activity.discount;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.DiscountAdapter;
import com.torleren.eksp.activity.mine.LoginActivity;
import com.torleren.eksp.constant.Constants;
import com.torleren.eksp.entity.Discount_Entity;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshListView;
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

public class FragmentDiscount extends Fragment {
    private PullToRefreshListView listView;
    private DiscountAdapter adapter;
    /**
     * The handler changes this list in place and never replaces it, and the adapter is built from
     * this same list object.
     */
    private List<Discount_Entity> discountList = new ArrayList<Discount_Entity>();
    /**
     * A what of 1 is treated as a successful reply whose obj holds the JSON body; the
     * HttpClientUtil error codes are treated as failures.
     */
    Handler messageHandler = new Handler() {
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed on every reply, success or error, so the dialog shown in
            // onCreateView closes after the first response.
            if (FragmentDiscount.this.loadingDialog != null) {
                FragmentDiscount.this.loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 1: {
                    final String result = msg.obj.toString();
                    FragmentDiscount.this.logger.log(result);
                    try {
                        // On the refresh path, only a reply with status "1" replaces the list; any
                        // other status keeps the old entries and shows a not-found toast.
                        if (FragmentDiscount.this.isRefreshing) {
                            // requestCoupons recomputes lastOrderNumber from the last entry before
                            // every load-more request, so this reset value is never sent as minid.
                            FragmentDiscount.this.lastOrderNumber = 1;
                            final JSONObject resultJson = new JSONObject(result);
                            if ("1".equals(resultJson.getString("status"))) {
                                final JSONArray array = resultJson.getJSONArray("info");
                                FragmentDiscount.this.discountList.clear();
                                for (int i = 0; i < array.length(); ++i) {
                                    // Each element of info is turned back into a JSON string and
                                    // mapped onto Discount_Entity by Gson, which matches fields by
                                    // name.
                                    final Discount_Entity discount = new Gson().fromJson(array.getJSONObject(i).toString(), Discount_Entity.class);
                                    FragmentDiscount.this.discountList.add(discount);
                                }
                                // The adapter is created only once, from discountList, but it is
                                // reattached to the list view on every refresh.
                                if (FragmentDiscount.this.adapter == null) {
                                    FragmentDiscount.this.adapter = new DiscountAdapter(FragmentDiscount.this.discountList, context);
                                }
                                FragmentDiscount.this.listView.getRefreshableView().setAdapter(FragmentDiscount.this.adapter);
                            } else {
                                ToastHelper.getInstance(context).show("没有找到相关信息");
                            }
                        } else {
                            final JSONObject resultJson = new JSONObject(result);
                            // On load more, a status other than "1" changes nothing and shows no
                            // toast.
                            if ("1".equals(resultJson.getString("status"))) {
                                final JSONArray array = resultJson.getJSONArray("info");
                                final List<Discount_Entity> entityList = new ArrayList<Discount_Entity>();
                                for (int i = 0; i < array.length(); ++i) {
                                    final Discount_Entity discount = new Gson().fromJson(array.getJSONObject(i).toString(), Discount_Entity.class);
                                    entityList.add(discount);
                                }
                                // removeAll followed by addAll moves entries already present, as
                                // judged by Discount_Entity.equals, to the end instead of
                                // duplicating them. For example, list [A,B,C] plus page [B,D]
                                // becomes [A,C] and then [A,C,B,D].
                                FragmentDiscount.this.discountList.removeAll(entityList);
                                FragmentDiscount.this.discountList.addAll(entityList);
                                // The adapter is created here only when no earlier refresh has
                                // created it.
                                if (FragmentDiscount.this.adapter == null) {
                                    FragmentDiscount.this.adapter = new DiscountAdapter(FragmentDiscount.this.discountList, context);
                                    FragmentDiscount.this.listView.getRefreshableView().setAdapter(FragmentDiscount.this.adapter);
                                } else {
                                    FragmentDiscount.this.adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                    } catch (Exception e) {
                        ToastHelper.getInstance(context).show("解析数据失败");
                        e.printStackTrace();
                        break;
                    }
                }
                // Transport errors reported by HttpClientUtil only show a toast and leave the list
                // untouched.
                case HttpClientUtil.APP_HTTP_ERRO: {
                    ToastHelper.getInstance(context).show("服务器异常");
                    break;
                }
                case HttpClientUtil.APP_HTTP_NET: {
                    ToastHelper.getInstance(context).show("网络不稳定,请重试");
                    break;
                }
                case HttpClientUtil.APP_HTTP_TIMEOUT: {
                    ToastHelper.getInstance(context).show("访问服务器超时,请重试");
                    break;
                }
                case HttpClientUtil.APP_HTTP_NO_ADDRESS: {
                    ToastHelper.getInstance(context).show("您输入的域名地址有误");
                    break;
                }
            }
            // Ends the pull animation for either direction. This line is also reached after the
            // initial load, when no pull is in progress.
            FragmentDiscount.this.listView.onRefreshComplete();
        }
    };
    Dialog loadingDialog;
    LogUtil logger = LogUtil.getInstance();
    // true reloads the list from the start, false appends the next page
    private Boolean isRefreshing;
    /**
     * Holds the order number of the last loaded entry, which is sent as minid when loading more.
     */
    private Integer lastOrderNumber = 0;
    private Context context;
    private Button couponButton, shoppingButton;
    private ImageView backButton;
    private TextView titleText;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.eksp_fragment_discount, container, false);
        // The host activity is kept as the context; the listeners and the handler read it later
        // for toasts and intents.
        this.context = this.getActivity();
        // Starting with true makes the first reply replace the list instead of appending to it.
        this.isRefreshing = true;
        this.initViews(view);
        this.titleText.setText("优惠");
        this.backButton.setImageResource(R.drawable.eksp_go_back);
        // Only messageHandler dismisses this dialog, once a reply arrives.
        this.loadingDialog = CommonUtil.createLoadingDialog(context, "加载中……");
        this.loadingDialog.show();
        this.loadData();
        return view;
    }

    private void initViews(final View view) {
        this.listView = (PullToRefreshListView) view.findViewById(R.id.discount_listview);
        this.couponButton = (Button) view.findViewById(R.id.btn_yhj);
        this.shoppingButton = (Button) view.findViewById(R.id.btn_sc);
        this.backButton = (ImageView) view.findViewById(R.id.head_left_btn);
        this.titleText = (TextView) view.findViewById(R.id.head_text);
        this.couponButton.setOnClickListener(new ButtonClickListener());
        this.backButton.setOnClickListener(new ButtonClickListener());
        this.shoppingButton.setOnClickListener(new ButtonClickListener());
        // BOTH enables pulling down to refresh and pulling up to load more. The (false, true)
        // proxies label the bottom end and the (true, false) proxies label the top end.
        this.listView.setMode(PullToRefreshBase.Mode.BOTH);
        this.listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        this.listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        this.listView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
        this.listView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        this.listView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        this.listView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                FragmentDiscount.this.isRefreshing = true;
                FragmentDiscount.this.requestCoupons();
            }

            @Override
            public void onPullUpToRefresh(final PullToRefreshBase refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
                FragmentDiscount.this.isRefreshing = false;
                FragmentDiscount.this.requestCoupons();
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // List positions are offset by one, so position 1 maps to discountList index 0.
                final Discount_Entity discount = discountList.get(position - 1);
                final Intent intent = new Intent();
                // The detail screen receives only the entry's id, under the key "id".
                intent.putExtra("id", discount.getId());
                intent.setClass(context, Discount_detail_Activity.class);
                FragmentDiscount.this.startActivity(intent);
            }
        });
    }

    private void loadData() {
        this.requestCoupons();
    }

    private void requestCoupons() {
        final Map<String, String> params = new HashMap<String, String>();
        // when loading more, continue after the last loaded item's order number
        if (!this.isRefreshing && this.discountList.size() != 0) {
            // For example, if the last entry's order number is "57", the request carries minid=57.
            // A refresh sends no parameters.
            this.lastOrderNumber = Integer.valueOf(this.discountList.get(this.discountList.size() - 1).getOrdernumber());
            params.put("minid", "" + this.lastOrderNumber);
        }
        // The reply is posted to messageHandler, so this method returns before any data arrives.
        HttpClientUtil.getInstance().asyncRequest(1, "http://shop.example//app/CouponSelect.ashx", params, HttpClientUtil.HttpMethod.GET, this.messageHandler);
    }

    /**
     * One listener class serves all three header buttons and tells them apart by view id.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_sc) {
                // A user counts as logged in when Share holds an object under LOGIN_USER.
                // Otherwise the user gets a toast and is sent to LoginActivity.
                if (Share.getObject(Constants.LOGIN_USER) != null) {
                    FragmentDiscount.this.startActivity(new Intent(context, ShoppingActivity.class));

                } else {
                    ToastHelper.getInstance(context).show("请先登录");
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    FragmentDiscount.this.startActivity(intent);
                }
            } else if (id == R.id.btn_yhj) {
                if (Share.getObject(Constants.LOGIN_USER) != null) {
                    FragmentDiscount.this.startActivity(new Intent(context, MycunponActivity.class));
                } else {
                    ToastHelper.getInstance(context).show("请先登录");
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    FragmentDiscount.this.startActivity(intent);
                }
            } else if (id == R.id.head_left_btn) {
                final Intent intent = new Intent();
                // The back button does not pop the fragment; it sends a broadcast with action
                // finishEMBOX for any registered receiver to handle.
                intent.setAction("finishEMBOX");
                FragmentDiscount.this.context.sendBroadcast(intent);
            }

        }
    }
}
