/*
 * Searches products by keyword and shows them in a list inside a pull-to-refresh scroll view.
 * Tapping the search text and pulling up from the bottom both call loadProducts. It posts the
 * keyword and a paging cursor, minId, to the server. A new keyword clears the list and cursor,
 * while the same keyword asks for the page after the last shown item. Each successful page is
 * merged into productList, which the adapter shares, so the list view redraws from that one list.
 */
package com.torleren.eksp.activity.discount;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torleren.eksp.R;
import com.torleren.eksp.adapter.MedicineAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.entity.Shop_home_top_product;
import com.torleren.eksp.listviewfilter.ClearEditText;
import com.torleren.eksp.pulltorefresh.PullToRefreshBase;
import com.torleren.eksp.pulltorefresh.PullToRefreshScrollView;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.utils.ToastHelper;
import com.torleren.eksp.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 搜索界面
 */
public class ShoppingFoundActivity extends BaseActivity {

	private ListViewForScrollView listView;


	private ImageView leftButton;
	private ClearEditText filterEdit;
	private TextView foundText;
	MedicineAdapter adapter;
	private Context context;
	LogUtil logger = LogUtil.getInstance();
	/**
	 * Paging cursor sent as minid: empty for a fresh search, otherwise the id of the last product
	 * shown.
	 */
	private String minId = "";
	/**
	 * Backing list handed to the adapter on the first success; it is cleared and appended in
	 * place, so the adapter keeps seeing the same object.
	 */
	private List<Shop_home_top_product> productList = new ArrayList<Shop_home_top_product>();
	private PullToRefreshScrollView refreshScrollView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_shoppingfound);
		initViews();
		context = this;
		initPullRefresh();
	}

	private void initViews() {
		leftButton = (ImageView) findViewById(R.id.head_left_btn);
		filterEdit = (ClearEditText) findViewById(R.id.filter_edit);
		foundText = (TextView) findViewById(R.id.tv_found);
		listView = (ListViewForScrollView) findViewById(R.id.grdv_medicine);
		refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		leftButton.setOnClickListener(new ViewClickListener());
		foundText.setOnClickListener(new ViewClickListener());
	}

	private void initPullRefresh() {
		// Only pulling up from the end is enabled, so the gesture means load more rather than
		// refresh.
		refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		refreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		refreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		refreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
		refreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				//只允许加载更多，不允许下拉刷新
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(CommonUtil.getCurrentDateTime());
				loadProducts();
			}
		});
	}


	/**
	 * Keyword of the last search whose response had status "1". It is compared with the field text
	 * to tell a new search from a request for the next page.
	 */
	String lastKeyword = "";
	private void loadProducts() {
		final Dialog dialog = CommonUtil.createLoadingDialog(context, "正在搜索……");
		dialog.show();
		final String keyword = filterEdit.getText().toString();
		RequestParams params = new RequestParams("http://medicine-shop.example//app/shop_home_product_list.ashx");
		params.addQueryStringParameter("keyword",keyword);
		logger.debug(lastKeyword);
		logger.debug(keyword);
		// A keyword that differs from the last successful one starts over. For example, after "a"
		// succeeds, searching "ab" sends minid "" and empties the list before the request returns;
		// pulling up again on "ab" afterwards sends the last item's id.
		if (lastKeyword!=keyword&&!lastKeyword.equals(keyword)) {
			minId = "";
			logger.debug(productList);
			productList.clear();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}else{
			// With the same keyword and an empty list, minId keeps its previous value.
			if (productList.size()!=0) {
				minId = productList.get(productList.size()-1).getId();
			}
		}
		params.addQueryStringParameter("minid",minId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				logger.error(arg0);
				ToastHelper.getInstance(context).show("加载失败");
			}

			@Override
			public void onFinished() {
				// xUtils calls onFinished after success, error or cancel, so the dialog and the
				// pull indicator are closed here in every case.
				refreshScrollView.onRefreshComplete();
				dialog.dismiss();
			}

			@Override
			public void onSuccess(String result) {
				logger.debug(result);
				try {
					JSONObject jobject = new JSONObject(result);
					String status = jobject.getString("status");
					// Any other status leaves the list as it is and only shows the not-found
					// toast. lastKeyword is not updated, so the next load treats the keyword as
					// new again.
					if("1" == status || "1".equals(status)){
						//获取成功的商品进行相关处理
						JSONArray products_json = jobject.getJSONArray("info");
						List<Shop_home_top_product> page = new ArrayList<Shop_home_top_product>();
						for(int i = 0; i<products_json.length(); i++){
							Shop_home_top_product product = new Gson().fromJson(products_json.getJSONObject(i).toString(), Shop_home_top_product.class);
							page.add(product);
						}
						//去除与list中重复的
						productList.removeAll(page);
						// Removing before appending means a product equal to one in the new page
						// moves to the end instead of appearing twice; equality is whatever
						// Shop_home_top_product defines.
						productList.addAll(page);
						// The adapter is created on the first successful page and bound to
						// productList; later pages only need notifyDataSetChanged.
						if(adapter == null){
							adapter = new MedicineAdapter(productList, context);
							listView.setAdapter(adapter);
						}
						logger.debug(productList);
						adapter.notifyDataSetChanged();
						// This is the keyword that was sent, not the field's text when the
						// response arrives.
						lastKeyword = keyword;
					}else{
						ToastHelper.getInstance(context).show("没有找到相关药品");
					}
					refreshScrollView.onRefreshComplete();
				} catch (Exception e) {
					logger.error(e);
					ToastHelper.getInstance(context).show("加载失败");
					refreshScrollView.onRefreshComplete();
				}
			}
		});
	}

	private class ViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.head_left_btn) {
				finish();
			} else if (id == R.id.tv_found) {//搜索
				loadProducts();
			}
		}
	}

}
