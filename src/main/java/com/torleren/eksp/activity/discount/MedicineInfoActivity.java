/*
 * Shows one discounted medicine's details, a picture carousel and a quantity picker, and adds the
 * chosen quantity to the shopping cart. onCreate reads a Shop_home_top_product from the "info"
 * extra, and getProductinfo posts its id to the product endpoint. On success the first JSON entry
 * is parsed with Gson and handed to setTextView and getBannerImagelist. The quantity lives in num,
 * which only the TvClick listener changes and addtocart sends. A Timer steps bannerItem every four
 * seconds on the UI thread, and one BroadcastReceiver closes the screen on "shoppingok" or
 * "shoppingerr"; onDestroy cancels the timer and unregisters the receiver.
 */
package com.torleren.eksp.activity.discount;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.LoopImageAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.activity.order.ShoppingCartActivity;
import com.torleren.eksp.bannerview.CircleFlowIndicator;
import com.torleren.eksp.bannerview.ViewFlow;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.Shop_Product_Entity;
import com.torleren.eksp.entity.Shop_home_top_product;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MedicineInfoActivity extends BaseActivity {

	private ImageView headBack;
	private TextView headtitle;

	// banner图片
	private LinearLayout ll_banner;
	private ViewFlow viewflow;
	private CircleFlowIndicator viewflowindic;
	/**
	 * Index moved by the Timer through switchBannerPage. It wraps to 0 past the last entry of
	 * bannerLinks and to the last entry below 0.
	 */
	private int bannerItem;
	/**
	 * Created only in startBannerTimer, so it stays null when the product has no pictures;
	 * onDestroy checks for null before cancelling.
	 */
	private Timer timer;

	private TextView tv_medicine_detail_title;
	private TextView tv_medicine_detail_price;
	private TextView tv_medicine_detail_marketprice;

	private TextView tv_reduce;
	private TextView tv_num;
	private TextView tv_add;

	private TextView tv_medicine_detail_name;
	private TextView tv_medicine_detail_packaging;
	private TextView tv_medicine_detail_standard;
	private TextView tv_medicine_detail_validate;
	private TextView tv_medicine_detail_approval;
	private TextView tv_medicine_detail_produce;
	private TextView tv_explain;

	private Button btn_confirm_and_pay;
	private TextView tv_total;

	/**
	 * Picture URLs split from productpic and given to LoopImageAdapter. Entries are only appended,
	 * never cleared.
	 */
	private ArrayList<String> imgUrlList = new ArrayList<String>();
	/**
	 * Passed to the adapter together with bannerLinks; nothing in this class fills either list.
	 */
	ArrayList<String> bannerAlts = new ArrayList<String>();
	ArrayList<String> bannerLinks = new ArrayList<String>();

	private Context context;

	Intent intent;
	private String productid;
	LogUtil logger = LogUtil.getInstance();

	// 购买数量
	private Integer num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_activity_medicine_detail);

		initViews();

		context = this;
		if (getIntent() == null) {
			finish();
		}
		intent = getIntent();
		// Every later step reads this object: productid for the detail request, the title for the
		// header, and the cart fields in addtocart.
		product = (Shop_home_top_product) intent.getSerializableExtra("info");
		productid = product.getId();
		tv_num.setText("" + num);
		setHeadView();

		// 得到商品详细信息
		getProductinfo();

		IntentFilter shoppingOkFilter = new IntentFilter();
		shoppingOkFilter.addAction("shoppingok");
		// The same receiver is registered twice, once per action, so either broadcast finishes the
		// screen. The single unregisterReceiver in onDestroy removes both filters.
		registerReceiver(closeReceiver, shoppingOkFilter);

		IntentFilter shoppingErrFilter = new IntentFilter();
		shoppingErrFilter.addAction("shoppingerr");
		registerReceiver(closeReceiver, shoppingErrFilter);
	}

	private void initViews() {
		headBack = (ImageView) findViewById(R.id.head_left_btn);
		headtitle = (TextView) findViewById(R.id.head_text);

		ll_banner = (LinearLayout) findViewById(R.id.ll_banner);
		viewflow = (ViewFlow) findViewById(R.id.viewflow);
		viewflowindic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);

		tv_medicine_detail_title = (TextView) findViewById(R.id.tv_medicine_detail_title);
		tv_medicine_detail_price = (TextView) findViewById(R.id.tv_medicine_detail_price);
		tv_medicine_detail_marketprice = (TextView) findViewById(R.id.tv_medicine_detail_marketprice);

		tv_reduce = (TextView) findViewById(R.id.tv_reduce);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_add = (TextView) findViewById(R.id.tv_add);

		tv_medicine_detail_name = (TextView) findViewById(R.id.tv_medicine_detail_name);
		tv_medicine_detail_packaging = (TextView) findViewById(R.id.tv_medicine_detail_packaging);
		tv_medicine_detail_standard = (TextView) findViewById(R.id.tv_medicine_detail_standard);
		tv_medicine_detail_validate = (TextView) findViewById(R.id.tv_medicine_detail_validate);
		tv_medicine_detail_approval = (TextView) findViewById(R.id.tv_medicine_detail_approval);
		tv_medicine_detail_produce = (TextView) findViewById(R.id.tv_medicine_detail_produce);
		tv_explain = (TextView) findViewById(R.id.tv_explain);

		btn_confirm_and_pay = (Button) findViewById(R.id.btn_confirm_and_pay);
		tv_total = (TextView) findViewById(R.id.tv_total);

		headBack.setOnClickListener(new TvClick());
		tv_reduce.setOnClickListener(new TvClick());
		tv_add.setOnClickListener(new TvClick());
		btn_confirm_and_pay.setOnClickListener(new TvClick());
		tv_total.setOnClickListener(new TvClick());
	}

	private class TvClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.head_left_btn:
				finish();
				break;

			case R.id.tv_reduce:
				// Keeps num at 1 or more: at 1 the tap returns before anything changes.
				if (num - 1 == 0) {
					return;
				} else {
					num = num - 1;
					tv_num.setText(num + "");
				}
				break;

			case R.id.tv_add:
				// Caps num at 99: at 99, adding 1 would give 100, so the tap returns and the count
				// stays at 99.
				if (num + 1 == 100) {
					return;
				} else {
					num = num + 1;
					tv_num.setText(num + "");
				}
				break;

			case R.id.btn_confirm_and_pay:
				// Sends the current num, from 1 to 99, in the cart request.
				addtocart();
				break;

			case R.id.tv_total:
				// Opens the cart screen; this screen stays on the back stack.
				startActivity(new Intent(context, ShoppingCartActivity.class));
				break;

			}

		}
	}

	/**
	 * 设置header显示标题和返回
	 */
	private void setHeadView() {

		headtitle.setText(product.getProductname());
		headBack.setImageResource(R.drawable.eksp_go_back);

	}

	/**
	 * Set in onCreate from the intent extra, not from the server reply. addtocart therefore posts
	 * the fields of the list item.
	 */
	Shop_home_top_product product;

	/**
	 * Get product information by product id
	 */
	private void getProductinfo() {

		Dialog dialog = CommonUtil.createLoadingDialog(context, "正在获取数据");
		dialog.show();

		RequestParams requestParams = new RequestParams("http://shop.example//app/shop_product.ashx");

		// The id goes as a query parameter even though the call is a POST.
		requestParams.addQueryStringParameter("id", productid);

		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {

				logger.log(response);
				try {
					JSONObject object = new JSONObject(response);
					String status = object.getString("status");
					// The reply must look like {"status":"1","info":[{...}]}. Any other status
					// shows "加载失败". A missing key or an empty array throws, and the catch below
					// only logs it.
					if ("1" == status || ("1").equals(status)) {

						JSONArray infoArray = object.getJSONArray("info");
						// Only the first entry is used; later entries in info are ignored.
						JSONObject productJson = infoArray.getJSONObject(0);
						Gson gson = new Gson();
						Shop_Product_Entity productDetail = gson.fromJson(productJson.toString(),
								Shop_Product_Entity.class);

						setTextView(productDetail);
						getBannerImagelist(productDetail);

					} else {
						ToastHelper.getInstance(context).show("加载失败");
					}

				} catch (Exception e) {
					logger.logError(e);
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				logger.logError(ex);
				ToastHelper.getInstance(context).show("加载失败");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Runs after success, error or cancel, so the loading dialog is dismissed in every
				// case.
				dialog.dismiss();
			}
		});

	}

	private void setTextView(final Shop_Product_Entity product) {

		tv_medicine_detail_title.setText(product.getProductname());
		// The saleprice and marketprice string resources take the price as a format argument.
		tv_medicine_detail_price.setText(getResources().getString(R.string.saleprice, product.getSaleprice()));
		tv_medicine_detail_marketprice
				.setText(getResources().getString(R.string.marketprice, product.getMarketprice()));
		// setFlags replaces every paint flag with strike-through only. The next line then turns
		// anti-aliasing back on.
		tv_medicine_detail_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_medicine_detail_marketprice.getPaint().setAntiAlias(true);

		tv_medicine_detail_name.setText(product.getProductname());
		// Packaging and standard both show the spec field.
		tv_medicine_detail_packaging.setText(product.getSpec());
		tv_medicine_detail_standard.setText(product.getSpec());
		// The validity field is always left blank.
		tv_medicine_detail_validate.setText("");
		tv_medicine_detail_approval.setText(product.getZhunzi());
		tv_medicine_detail_produce.setText(product.getFactory());
		tv_explain.setText(product.getShortdesc());

	}

	/**
	 * 加载轮播图片
	 */
	private void getBannerImagelist(Shop_Product_Entity product) {

		String allpic = product.getProductpic();

		// A product with an empty productpic gets no carousel and no timer.
		if (allpic.length() != 0) {
			// For example, "a.jpg,b.jpg" gives two URLs; a trailing comma adds no empty entry
			// because split drops trailing empty strings.
			String[] pic = allpic.split(",");
			for (int i = 0; i < pic.length; i++) {

				imgUrlList.add(pic[i]);

			}

			// The ViewFlow auto-flows on its own, and startBannerTimer separately steps
			// bannerItem.
			setBannerImage(imgUrlList);
			startBannerTimer();
		}

	}

	/**
	 * 加入购物车
	 */
	private void addtocart() {

		Dialog dialog = CommonUtil.createLoadingDialog(context, "加入购物车中");
		dialog.show();

		// The logged-in user stored under USER_INFO supplies the userid.
		UserInfo userInfo = (UserInfo) Share.getObject(ShareKeys.USER_INFO);
		RequestParams requestParams = new RequestParams("http://shop.example//app/shop_mgr.ashx");

		requestParams.addQueryStringParameter("myact", "addCart");
		requestParams.addQueryStringParameter("userid", userInfo.getId());
		requestParams.addQueryStringParameter("productid", product.getId());
		requestParams.addQueryStringParameter("productnum", num + "");

		logger.log("用户id" + userInfo.getId());
		// totalprice carries the product's sale price as read from the intent item.
		requestParams.addQueryStringParameter("totalprice", product.getSaleprice());

		requestParams.addQueryStringParameter("productname", product.getProductname());
		requestParams.addQueryStringParameter("spec", product.getSpec());
		requestParams.addQueryStringParameter("factory", product.getFactory());
		requestParams.addQueryStringParameter("zhunzi", product.getZhunzi());
		requestParams.addQueryStringParameter("productpic", product.getProductpic());
		x.http().post(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {

				logger.log(response);
				try {
					JSONObject object = new JSONObject(response);

					String isok = object.getString("isok");
					// Success is judged by the isok key, not status; any value other than "1"
					// shows the failure toast.
					if ("1" == isok || ("1").equals(isok)) {

						ToastHelper.getInstance(context).show("加入购物车成功");

					} else {
						ToastHelper.getInstance(context).show("加入购物车失败");
					}

				} catch (Exception e) {
					logger.logError(e);
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				logger.logError(ex);
				ToastHelper.getInstance(context).show("加入购物车失败");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
				dialog.dismiss();
			}
		});

	}

	/**
	 * 设置轮播图
	 */
	private void setBannerImage(ArrayList<String> imgUrlList) {

		LoopImageAdapter adapter = new LoopImageAdapter(context, imgUrlList, bannerAlts, bannerLinks);
		// Looping lets the view scroll past the last picture back to the first.
		viewflow.setAdapter(adapter.setLooping(true));
		viewflow.setSideBuffer(imgUrlList.size());
		viewflow.setFlowIndicator(viewflowindic);
		// Auto-flow moves every 4500 ms, while the Timer below ticks every 4000 ms.
		viewflow.setTimeSpan(4500);
		// Starts at a multiple of the image count far into the looping range. With 3 images the
		// view opens at position 3000.
		viewflow.setSelection(imgUrlList.size() * 1000);
		viewflow.startAutoFlow();
	}

	/****************************************************************************
	 * Banner事件
	 *******************************************/

	// 轮播
	private void startBannerTimer() {
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bannerGoNext();
					}
				});
			}
		};
		timer = new Timer();
		// The first run is immediate, then every 4000 ms on the Timer's own thread, which is why
		// the work is posted to the UI thread.
		timer.schedule(task, 0, 4000);
	}

	private void bannerGoNext() {
		switchBannerPage(bannerItem, bannerItem + 1);
	}

	private void switchBannerPage(int oldPosition, int newPosition) {
		// With 3 links and bannerItem 2, the new position 3 is beyond index 2, so it wraps to 0.
		if (oldPosition < newPosition && newPosition > bannerLinks.size() - 1) {
			newPosition = 0;
		} else if (oldPosition > newPosition && newPosition < 0) {
			// Moving back from 0 to -1 wraps to the last index, size minus 1.
			newPosition = bannerLinks.size() - 1;
		}

		bannerItem = newPosition;
	}

	protected BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any matching broadcast closes the screen, whatever its extras.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			// Stops the repeating task so it no longer posts to a destroyed activity.
			timer.cancel();
		}
		unregisterReceiver(closeReceiver);
	}

}
