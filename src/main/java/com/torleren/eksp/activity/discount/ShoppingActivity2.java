/*
 * A Fragment screen for buying medicine that, once its view is built, sends three independent
 * asynchronous xUtils requests: one for banner images, one for three featured products and one for
 * a paged product list. Each reply is JSON in which a "status" of "1" means the data sits under
 * "info". Banner results drive a looping ViewFlow and start a Timer that advances a separate
 * index. Featured products are stored as view tags, so the shared click listener can hand them to
 * a detail screen. Pulling up the scroll view fetches the next page, using the last loaded
 * product's id as a cursor, and merges it into the list the adapter shows.
 */
package com.torleren.eksp.activity.discount;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.LoopImageAdapter;
import com.torleren.eksp.adapter.MedicineAdapter;
import com.torleren.eksp.activity.order.MyOrderActivity;
import com.torleren.eksp.activity.order.ShoppingCartActivity;
import com.torleren.eksp.bannerview.CircleFlowIndicator;
import com.torleren.eksp.bannerview.ViewFlow;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Shop_home_top_product;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.listviewfilter.ClearEditText;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshScrollView;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 功能描述：我要买药
 */
public class ShoppingActivity2 extends Fragment {
    // View部件
    private ImageView headLeftButton, cartButton; // 头部左边按钮、购物车
    private ClearEditText filterEdit; // 过滤编辑框
    private LinearLayout bannerLayout; // banner布局
    private ViewFlow viewFlow; // viewflow
    private CircleFlowIndicator flowIndicator; // 圆点
    private LinearLayout firstItemLayout, secondItemLayout, thirdItemLayout; // 左、中、右

    private ImageView firstImage, secondImage, thirdImage;
    private TextView firstTitle, secondTitle, thirdTitle;
    private TextView firstPrice, secondPrice, thirdPrice;

    private PullToRefreshScrollView refreshScrollView; // 刷新控件
    private ListViewForScrollView medicineList; // 药品列表
    private RelativeLayout quickBuyLayout, myCartLayout, myOrderLayout; // 一键购药、购物车、我的订单

    /**
     * Shared by every network callback below to log raw replies and parsing exceptions.
     */
    LogUtil logHelper = LogUtil.getInstance();
    private Context context; // 上下文对象
    /**
     * Advanced by the timer through scrollBannerNext and wrapped by setCurrentIndex using the size
     * of titles as its bound; the visible ViewFlow position is not read from it.
     */
    private int currentIndex; // banner
    private ImageOptions imageOptions; // 设置
    /**
     * Filled by loadBanner and cleared before each refill, so repeated loads do not pile up
     * duplicates.
     */
    private ArrayList<String> imageUrls = new ArrayList<String>();
    /**
     * Parallel to imageUrls: entry i is the link for image i, because both are cleared and
     * appended together.
     */
    ArrayList<String> linkUrls = new ArrayList<String>();
    /**
     * Passed to the banner adapter, and its size is the wrap bound for currentIndex.
     */
    ArrayList<String> titles = new ArrayList<String>();
    /**
     * Paging cursor sent as "minid"; it stays empty until the first page arrives, then it becomes
     * the id of the last element of products.
     */
    private String lastProductId = "";
    /**
     * Accumulates every loaded page and is the same list object handed to MedicineAdapter, so
     * changing it and calling notifyDataSetChanged refreshes the rows.
     */
    private List<Shop_home_top_product> products = new ArrayList<Shop_home_top_product>();
    /**
     * Created lazily on the first successful page; because it is a field, it outlives a destroyed
     * view and is reattached when the view is recreated.
     */
    private MedicineAdapter medicineAdapter;
    /**
     * Cancelled and cleared in onDestroyView so the periodic task stops posting work to the UI
     * thread.
     */
    private Timer bannerTimer; // 轮播定时器

    /************************* 继承属性 ****************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = inflater.inflate(R.layout.eksp_shopping, container, false);
        initViews(view);// 初始化控件
        // On a first creation the adapter is still null and is set later in loadProductList; on
        // later recreations the already loaded products reappear without a new request.
        if (medicineAdapter != null) {
            medicineList.setAdapter(medicineAdapter);
        }
        // Must be set before initData, because every callback uses context for toasts, intents and
        // runOnUiThread.
        context = getActivity();
        imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.eksp_nogoods)
                .setFailureDrawableId(R.drawable.eksp_nogoods).build();

        // Giving the banner layout initial focus keeps the filter edit box from taking it when the
        // screen opens.
        bannerLayout.setFocusable(true);
        bannerLayout.setFocusableInTouchMode(true);
        bannerLayout.requestFocus();

        // Runs last, after views, context and options exist, because its requests may complete at
        // any time afterwards.
        initData();// 初始化数据
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this cancel the Timer thread would keep firing every 4000 ms after the view is
        // gone.
        if (bannerTimer != null) {
            bannerTimer.cancel();
            bannerTimer = null;
        }
    }

    /************************* 成员方法 ****************************/
    /** 初始化控件 */
    private void initViews(View view) {
        headLeftButton = (ImageView) view.findViewById(R.id.head_left_btn);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        cartButton = (ImageView) view.findViewById(R.id.iv_shoppingcar);
        bannerLayout = (LinearLayout) view.findViewById(R.id.ll_banner);
        viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
        flowIndicator = (CircleFlowIndicator) view
                .findViewById(R.id.viewflowindic);
        firstItemLayout = (LinearLayout) view.findViewById(R.id.ll_1);
        firstImage = (ImageView) view.findViewById(R.id.imgview_1);
        firstTitle = (TextView) view.findViewById(R.id.tv_title_1);
        firstPrice = (TextView) view.findViewById(R.id.tv_price_1);

        secondItemLayout = (LinearLayout) view.findViewById(R.id.ll_2);
        secondImage = (ImageView) view.findViewById(R.id.imgview_2);
        secondTitle = (TextView) view.findViewById(R.id.tv_title_2);
        secondPrice = (TextView) view.findViewById(R.id.tv_price_2);

        thirdItemLayout = (LinearLayout) view.findViewById(R.id.ll_3);
        thirdImage = (ImageView) view.findViewById(R.id.imgview_3);
        thirdTitle = (TextView) view.findViewById(R.id.tv_title_3);
        thirdPrice = (TextView) view.findViewById(R.id.tv_price_3);

        medicineList = (ListViewForScrollView) view
                .findViewById(R.id.grdv_medicine);
        refreshScrollView = (PullToRefreshScrollView) view
                .findViewById(R.id.pull_refresh_scrollview);
        quickBuyLayout = (RelativeLayout) view.findViewById(R.id.rl_yjgy);
        myCartLayout = (RelativeLayout) view.findViewById(R.id.rl_myshoppingcar);
        myOrderLayout = (RelativeLayout) view.findViewById(R.id.rl_myorder);

        // Each listener instance holds no state and dispatches purely on the clicked view's id, so
        // one handler per widget behaves the same as a shared one.
        firstItemLayout.setOnClickListener(new ClickHandler());
        secondItemLayout.setOnClickListener(new ClickHandler());
        thirdItemLayout.setOnClickListener(new ClickHandler());
        cartButton.setOnClickListener(new ClickHandler());
        headLeftButton.setOnClickListener(new ClickHandler());
        filterEdit.setOnClickListener(new ClickHandler());
        quickBuyLayout.setOnClickListener(new ClickHandler());
        myCartLayout.setOnClickListener(new ClickHandler());
        myOrderLayout.setOnClickListener(new ClickHandler());
    }

    /** 初始化数据 */
    private void initData() {
        // The three requests are independent and their callbacks can arrive in any order; each one
        // updates only its own widgets.
        loadBanner();
        loadTopProducts();
        loadProductList();

        // Only the pull-up gesture is enabled, so the labels are set on the end-side loading
        // layout (the second argument true).
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshScrollView.getLoadingLayoutProxy(false, true)
                .setPullLabel("上拉加载...");
        refreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                "正在加载...");
        refreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                "松开加载更多...");
        refreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase refreshView) {
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                CommonUtil.getCurrentDateTime());
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase refreshView) {
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                                CommonUtil.getCurrentDateTime());
                        // Requests the next page; the spinner is stopped by onRefreshComplete
                        // inside that request's callbacks.
                        loadProductList();
                    }
                });
    }

    /** 加载轮播 */
    private void loadBanner() {
        // Posts with no parameters and, on status "1", rebuilds both URL lists from the "info"
        // array.
        RequestParams params = new RequestParams(
                "http://shop.example//app/shop_toppic.ashx");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    logHelper.logInfo(result);
                    JSONObject jsonObject = new JSONObject(result);

                    // The check accepts status "1" by equals; any other value leaves the banner
                    // unchanged.
                    String status = jsonObject.getString("status");
                    if (status == "1"
                            || "1".equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("info");
                        // Both lists are cleared together so the index pairing between images and
                        // links stays aligned.
                        imageUrls.clear();
                        linkUrls.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            imageUrls.add(obj.getString("imgurl"));
                            linkUrls.add(obj.getString("link_url"));
                        }
                        // The ViewFlow is set up before the timer starts, so the timer's first
                        // immediate tick runs after the adapter exists.
                        showBanner(imageUrls);
                        startBannerTimer();
                    }
                } catch (Exception e) {
                    // A missing key or malformed JSON lands here and is only logged; the banner
                    // keeps its previous content.
                    logHelper.logException(e);
                }
            }

            // Network failures for the banner are ignored, with no toast or retry.
            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 显示轮播 */
    private void showBanner(ArrayList<String> imageUrls) {
        // The looping adapter receives the same lists the fields hold, so later clearing and
        // refilling affects what it sees.
        viewFlow.setAdapter(
                new LoopImageAdapter(context, imageUrls, linkUrls, titles)
                        .setLooping(true));

        // The side buffer is set to the number of images, and the flow advances on its own every
        // 4500 ms after startAutoFlow.
        viewFlow.setSideBuffer(imageUrls.size());
        viewFlow.setFlowIndicator(flowIndicator);
        viewFlow.setTimeSpan(4500);
        // 从中间位置开始，便于循环滑动
        viewFlow.setSelection(imageUrls.size() * 1000);
        viewFlow.startAutoFlow();
    }

    /** 启动轮播定时器 */
    private void startBannerTimer() {
        // TimerTask.run executes on the Timer's background thread, so the work is posted back to
        // the UI thread. The cast holds because context comes from getActivity.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollBannerNext();
                    }
                });
            }
        };
        bannerTimer = new Timer();
        // Zero delay and a 4000 ms period: the first tick fires immediately, then one fires every
        // four seconds.
        bannerTimer.schedule(task, 0, 4000);
    }

    /** 轮播下一个 */
    private void scrollBannerNext() {
        // Always asks for a forward step of one; setCurrentIndex decides whether it wraps.
        setCurrentIndex(currentIndex, currentIndex + 1);
    }

    /** 设置当前位置 */
    private void setCurrentIndex(int oldPosition, int newPosition) {
        // Worked example: with three titles and currentIndex 2, the new position 3 exceeds 2, so
        // it wraps to 0; stepping back from 0 gives -1, which wraps to 2. With no titles the bound
        // is -1, so any forward step yields 0.
        if (oldPosition < newPosition && newPosition > titles.size() - 1) {
            newPosition = 0;
        } else if (oldPosition > newPosition && newPosition < 0) {
            newPosition = titles.size() - 1;
        }
        this.currentIndex = newPosition;
    }

    /** 加载首页信息 */
    private void loadTopProducts() {
        // Posts with no parameters, maps each "info" element to Shop_home_top_product, and passes
        // the list to showTopProducts.
        RequestParams params = new RequestParams(
                "http://shop.example//app/shop_home_top_product.ashx");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logHelper.logInfo(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    if ("1" == status
                            || "1".equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("info");
                        List<Shop_home_top_product> list = new ArrayList<Shop_home_top_product>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into a JSON string and mapped with Gson,
                            // so field names in the reply must match the entity's fields.
                            Shop_home_top_product med = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Shop_home_top_product.class);
                            list.add(med);
                        }
                        // Called inside the try: if fewer than three products arrive, list.get
                        // throws and the catch below logs it.
                        showTopProducts(list);
                    }
                } catch (Exception e) {
                    logHelper.logException(e);
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 显示首页药品 */
    private void showTopProducts(List<Shop_home_top_product> list) {
        // All three gets run before any widget is touched, so a short list leaves all three slots
        // unchanged rather than half filled; entries after the third are ignored.
        Shop_home_top_product firstItem = list.get(0);
        Shop_home_top_product secondItem = list.get(1);
        Shop_home_top_product thirdItem = list.get(2);

        x.image().bind(firstImage, firstItem.getProductpic());
        // The tag is what ClickHandler reads to open the detail screen, so the slot is clickable
        // in a useful way only after this runs.
        firstItemLayout.setTag(firstItem);
        firstTitle.setText(firstItem.getProductname());
        // Formats the sale price with a prefix and a unit suffix, e.g. a price of 12.5 shows as
        // 现价：12.5元.
        firstPrice.setText("现价：" + firstItem.getSaleprice() + "元");

        x.image().bind(secondImage, secondItem.getProductpic());
        secondItemLayout.setTag(secondItem);
        secondTitle.setText(secondItem.getProductname());
        secondPrice.setText("现价：" + secondItem.getSaleprice() + "元");

        x.image().bind(thirdImage, thirdItem.getProductpic());
        thirdItemLayout.setTag(thirdItem);
        thirdTitle.setText(thirdItem.getProductname());
        thirdPrice.setText("现价：" + thirdItem.getSaleprice() + "元");
    }

    /** 加载药品 */
    private void loadProductList() {
        // Each call asks for the page after the current cursor with an empty keyword, then appends
        // the results and updates or creates the adapter.
        RequestParams params = new RequestParams(
                "http://shop.example//app/shop_home_product_list.ashx");
        params.addQueryStringParameter("keyword", "");
        // Worked example: if products ends with an item whose id is "87", the request carries
        // minid=87; on the first call the list is empty and minid stays the empty string.
        if (products.size() != 0) {
            lastProductId = products.get(products.size() - 1).getId();
        }
        params.addQueryStringParameter("minid", lastProductId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                logHelper.logInfo(result);
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    if ("1" == status
                            || "1".equals(status)) {
                        JSONArray jsonArray = jsonObject.getJSONArray("info");
                        List<Shop_home_top_product> list = new ArrayList<Shop_home_top_product>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Shop_home_top_product med = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Shop_home_top_product.class);
                            list.add(med);
                        }
                        // Entries equal to incoming ones (by the entity's equals) are removed and
                        // the new copies are appended at the end, so a repeated page does not
                        // duplicate rows.
                        products.removeAll(list);
                        products.addAll(list);
                        // The adapter is created on the first page and afterwards only notified,
                        // because it already holds a reference to products.
                        if (medicineAdapter == null) {
                            medicineAdapter = new MedicineAdapter(products, context);
                            medicineList.setAdapter(medicineAdapter);
                        } else {
                            medicineAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A status other than "1" is treated as the end of the data.
                        ToastHelper.getInstance(context).show("没有找到更多内容");
                    }
                    // The pull-up spinner is stopped on success, on a parse failure and on a
                    // network error, so the scroll view never stays stuck in refreshing.
                    refreshScrollView.onRefreshComplete();
                } catch (Exception e) {
                    logHelper.logException(e);
                    ToastHelper.getInstance(context).show("加载失败");
                    refreshScrollView.onRefreshComplete();
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                ToastHelper.getInstance(context).show("加载失败");
                refreshScrollView.onRefreshComplete();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** 购药 */
    private void addToCart() {
        // The loading dialog is shown before the request and dismissed in onFinished, which xUtils
        // calls after success, error or cancel.
        final Dialog loadingDialog = CommonUtil.createLoadingDialog(context,
                "正在获取购药信息");
        loadingDialog.show();
        // The stored login record supplies the user id; this request sends no product id.
        UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
        RequestParams params = new RequestParams(
                "http://shop.example//app/shop_cart_add.ashx");
        params.addQueryStringParameter("userid", userInfo.getId());
        // This one uses GET, and its reply is judged by an "isok" field instead of "status".
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("isok");
                    if ("1" == status
                            || "1".equals(status)) {
                        // Only a positive "isok" opens the cart screen; any other value gives a
                        // toast and stays on this screen.
                        Intent intent = new Intent(context,
                                ShoppingCartActivity.class);
                        startActivity(intent);
                    } else {
                        ToastHelper.getInstance(context).show("未找到对应商品");
                    }
                } catch (Exception e) {
                    logHelper.logException(e);
                    ToastHelper.getInstance(context).show("购药失败");
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();
            }
        });
    }

    /******************************************** 类内部类 *******************************************/

    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches purely on the clicked view's id, so one class serves every clickable
            // widget.
            int viewId = v.getId();
            if (viewId == R.id.ll_1) {
                // The tag is null until showTopProducts has run, so a click on the first slot
                // before the featured products load does nothing.
                if (v.getTag() != null) {
                    try {
                        Shop_home_top_product item = (Shop_home_top_product)v.getTag();
                        Intent intent = new Intent();
                        intent.setClass(context, MedicineInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // The product is passed as a Serializable extra under the "info" key.
                        bundle.putSerializable("info", item);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        logHelper.logException(e);
                    }
                }
            } else if (viewId == R.id.ll_2) {
                Shop_home_top_product item = (Shop_home_top_product) v.getTag();
                Intent intent = new Intent();
                intent.setClass(context, MedicineInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", item);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (viewId == R.id.ll_3) {
                Shop_home_top_product item = (Shop_home_top_product) v.getTag();
                Intent intent = new Intent();
                intent.setClass(context, MedicineInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("info", item);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (viewId == R.id.iv_shoppingcar) {
                Intent intent = new Intent(context, ShoppingCartActivity.class);
                startActivity(intent);
            } else if (viewId == R.id.head_left_btn) {
                Intent intent = new Intent();
                // Sends a broadcast with the custom action "finishEMBOX"; whatever receivers are
                // registered for it act on it.
                intent.setAction("finishEMBOX");
                context.sendBroadcast(intent);
            } else if (viewId == R.id.filter_edit) {
                Intent intent = new Intent(context, ShoppingFoundActivity.class);
                startActivity(intent);
            } else if (viewId == R.id.rl_yjgy) {
                // One-tap purchase: posts the cart request, and the cart screen opens only if the
                // server confirms.
                addToCart();
            } else if (viewId == R.id.rl_myshoppingcar) {
                Intent intent = new Intent(context, ShoppingCartActivity.class);
                startActivity(intent);
            } else if (viewId == R.id.rl_myorder) {
                Intent intent = new Intent(context, MyOrderActivity.class);
                startActivity(intent);
            }
        }
    }
}
