/*
 * Shows the user's orders awaiting receipt in a pull-to-refresh list and lets each one be
 * confirmed as received. loadOrders posts the user id, fills orders with Gson-parsed entities and
 * binds a nested list of goods for each order. It is called from the pull-down handler and again
 * after a successful confirmation. Each order's receipt button carries its position as its tag,
 * and confirmReceiptListener uses that position to find the order id for confirmReceipt. Tapping
 * an order opens OrderDetailDisposeActivity with the order and a "from" code of 2.
 */
package com.torleren.eksp.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Order_Info_Entity;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshScrollView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.CommonAdapter;
import com.torleren.eksp.view.NestFullListView;
import com.torleren.eksp.view.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class FragmentDelivered extends Fragment {
    private PullToRefreshScrollView refreshView;
    private Context context;
    private NestFullListView orderList;
    /**
     * The adapter wraps this same list, so positions from item clicks and button tags index into
     * it; a successful load clears and refills it.
     */
    private List<Order_Info_Entity> orders = new ArrayList<Order_Info_Entity>();
   LogUtil logger = LogUtil.getInstance();
    /**
     * Only confirmReceipt creates this dialog, so the load callbacks null-check it in case no
     * confirmation has happened yet.
     */
    Dialog loadingDialog;
    private ImageOptions imageOptions;
    private boolean loaded = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.eksp_fragment_my_order, container, false);
        //初始化view
        initViews(root);
        // Toasts, the loading dialog and the detail Intent all use this Activity context.
        context = getActivity();
        // Goods thumbnails show the launcher drawable both while loading and when loading fails.
        imageOptions =  new ImageOptions.Builder().setLoadingDrawableId(R.drawable.eksp_ic_launcher)
                .setFailureDrawableId(R.drawable.eksp_ic_launcher)
                .build();
        // Needs refreshView and orderList, which initViews has just found.
        setupRefresh();
        return root;
    }
    private void initViews(View root) {
        refreshView = (PullToRefreshScrollView)root.findViewById(R.id.order_listview);
        orderList = (NestFullListView)root.findViewById(R.id.nestFullListView);
    }
    private void setupRefresh() {
        // Only pulling from the top is enabled, and setRefreshing(true) puts the view into the
        // refreshing state as soon as it is set up.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setRefreshing(true);
        //设置上拉和下拉提示
        refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新...");
        refreshView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在加载...");
        refreshView.getLoadingLayoutProxy(true, false).setReleaseLabel("松开加载更多...");
        //刷新监听
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        CommonUtil.getCurrentDateTime());
                // A pull-down stamps the time label and reloads the whole list from the server.
                loadOrders();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        CommonUtil.getCurrentDateTime());
            }
        });
        //监听item
        orderList.setOnItemClickListener(new NestFullListView.OnNestItemClickListener() {
            @Override
            public void onItemClick(NestFullListView parent, View view, int position) {
                // Wraps the selected order in a Bundle as a Serializable, so Order_Info_Entity
                // must be Serializable.
                Intent intent =new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("order",orders.get(position));
                bundle.putInt("from",2);    //订单从fragment进入的请求码
                logger.debug(orders.get(position).toString());
                intent.putExtras(bundle);
                intent.setClass(context, OrderDetailDisposeActivity.class);
                context.startActivity(intent);
            }
        });
    }
    /**
     * Posts the stored user's id as "userid". On status "1" it replaces orders with the parsed
     * "info" array; it binds a new adapter when the list is not empty and removes all rows when it
     * is.
     */
    private  void loadOrders() {
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", userInfo.getId());
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://app-server.example//app/shop_order_list_dsh.ashx");
        params.addQueryStringParameter("userid",userInfo.getId());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.getInstance(context).show("加载订单失败，请检查网络");
            }
            @Override
            public void onFinished() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // onFinished follows success, error and cancel, so the refresh indicator always
                // stops here.
                refreshView.onRefreshComplete();
            }
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String status = json.getString("status");
                    if ("1" .equals(status)) {
                        JSONArray jsonArray = json.getJSONArray("info");
                        // The list is cleared only after "info" has been read, so a missing key
                        // keeps the previous orders and ends in the catch.
                        orders.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Order_Info_Entity order = new Order_Info_Entity();
                            // Each array element is turned back into a string and parsed by Gson,
                            // which replaces the object created on the line above.
                            order=new Gson().fromJson(jsonArray.getJSONObject(i).toString(),Order_Info_Entity.class);
                            orders.add(order);
                        }
                        logger.debug(orderList);
                        if (orders.size() != 0) {
                            orderList.setAdapter(new CommonAdapter<Order_Info_Entity>(R.layout.eksp_item_order, orders) {
                                @Override
                                public void onBind(final int position, Order_Info_Entity order, ViewHolder holder) {
                                    holder.setText(R.id.tv_order_number, order.getOrder_no());
                                    holder.setText(R.id.tv_order_price, "共：" + order.getOrder_amount() + "元");
                                    // On this tab only the receipt button is shown; the pay and
                                    // cancel buttons are hidden.
                                    holder.getView(R.id.btn_order_sh).setVisibility(View.VISIBLE);
                                    holder.getView(R.id.btn_order_pay).setVisibility(View.GONE);
                                    holder.getView(R.id.btn_order_cancel).setVisibility(View.GONE);
                                    // Stores the position as an Integer, which
                                    // confirmReceiptListener unboxes to index orders.
                                    holder.getView(R.id.btn_order_sh).setTag(position);
                                    holder.getView(R.id.btn_order_sh).setOnClickListener(confirmReceiptListener);
                                    ((NestFullListView) holder.getView(R.id.parent_lv)).setAdapter(
                                            new CommonAdapter<Order_Info_Entity.OrderGoodsBean>(R.layout.eksp_item_order_child, order.getOrderGoods()) {
                                                // The inner adapter lists the goods of one order,
                                                // showing the title, the quantity and an image
                                                // loaded by xUtils with imageOptions.
                                                @Override
                                                public void onBind(int goodsPosition, Order_Info_Entity.OrderGoodsBean goods, ViewHolder holder) {
                                                    holder.setText(R.id.order_goods_name, goods.getGoods_title());
                                                    holder.setText(R.id.order_number, goods.getQuantity());
                                                    x.image().bind((ImageView) holder.getView(R.id.iv_order), goods.getProductpic(), imageOptions);
                                                }
                                            }
                                    );
                                }
                            });
                        } else {
                            orderList.removeAllViews();
                        }
                    }else {
                        // Any status other than "1" removes the shown rows but leaves orders as it
                        // was.
                        orderList.removeAllViews();
                    }
                }catch (Exception e){
                    ToastHelper.getInstance(context).show("解析数据失败");
                    e.printStackTrace();
                    logger.error(e);
                }
            }
        });
    }
    private View.OnClickListener confirmReceiptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast unboxes the Integer tag that onBind set on the button.
            int position = (int) v.getTag();
            logger.debug(orders.get(position).getId());
            confirmReceipt(orders.get(position).getId());
        }
    };
    /**
     * 确认收货方法
     * @param orderId 订单号
     */
    private void confirmReceipt(String orderId) {
        // Created before the request so that onFinished can dismiss it without a null check.
        loadingDialog = CommonUtil.createLoadingDialog(context, "提交中");
        loadingDialog.show();
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("http://app-server.example//app/shop_mgr.ashx");
        // The "myact" value selects the receipt action on the shared endpoint, and the order id
        // goes with it.
        params.addQueryStringParameter("myact", "shouhuo");
        params.addQueryStringParameter("order_id",orderId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException cex) {
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastHelper.getInstance(context).show("确认收货失败，请检查网络");
            }
            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
            @Override
            public void onSuccess(String result) {
                logger.debug(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // On success the list is loaded again, so it shows the server's state after
                    // the confirmation.
                    if("1" == status || "1".equals(status)){
                        ToastHelper.getInstance(context).show("订单成功");
                        //刷新
                        loadOrders();
                    }else{
                        ToastHelper.getInstance(context).show("订单失败");
                    }
                }catch (Exception e){
                    // Parse failures here are only logged, and the user sees no toast.
                    logger.error(e);
                }
            }
        });
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            logger.debug("显示");
            if (refreshView != null){
                refreshView.setRefreshing(true);
            }
        } else {
            logger.debug("隐藏");
            if (loadingDialog != null){
                loadingDialog.dismiss();
            }
        }
    }
}
