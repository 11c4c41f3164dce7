/*
 * Implements a keyword search over knowledge items, with a stored search history and paged
 * results. A search starts from the button or from a tapped history entry, and both set the
 * keyword and the first-page flag before calling searchKnowledge. The reply returns on the main
 * thread through responseHandler, which parses the JSON into knowledgeItems. Pulling up on the
 * result list asks for the next page, using the id of the last loaded item as the minid cursor.
 * The history panel is shown only while a stored keyword list exists, and it is hidden once
 * results arrive.
 */
package com.torleren.eksp.activity.knowledge;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.adapter.KnowledgeAdapter;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.KnowledgeList_Entity;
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

public class FindKnowledgeActivity extends BaseActivity {
	private ListView historyList;
	private RelativeLayout historyLayout;
	private ImageView backButton;
	private EditText searchEdit;// 查找
	private Button searchButton;
	private LinearLayout clearLayout;// 清缓存
	private TextView clearText;
	/**
	 * Kept in step with the stored history list; it is re-read from Share before each append, so
	 * the stored copy is the source of truth.
	 */
	private List<String> historyKeywords;
	private PullToRefreshListView resultList;
	private SimpleAdapter historyAdapter;
	private Context context;
	private Dialog loadingDialog;
	LogUtil logger = LogUtil.getInstance();
	private Integer minId = 0;// 分页时作为 minid 参数发送的最后一条知识ID
	private boolean loading = false;
	/**
	 * Both ends of a request read this flag: searchKnowledge uses it to decide whether to send
	 * minid, and the handler uses it to decide whether to clear the list. It must therefore stay
	 * unchanged until the reply is handled.
	 */
	private Boolean isFirstPage;// 是否刷新首页
	private String keyword = "";
	/**
	 * The adapter is built over this same instance, so the list is only changed in place, never
	 * reassigned, and the adapter picks up changes after notifyDataSetChanged.
	 */
	private List<KnowledgeList_Entity> knowledgeItems = new ArrayList<KnowledgeList_Entity>();
	private KnowledgeAdapter knowledgeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_found_knowledge);
		bindViews();
		// Must be assigned before loadHistory, because the history SimpleAdapter is built with
		// this context.
		context = this;
		isFirstPage = false;
		loading = false;
		// 构造适配器
		loadHistory();
		setupResultList();
	}

	/**
	 * One listener class serves all three clickable views and tells them apart by view id.
	 */
	private void bindViews() {
		backButton = (ImageView) findViewById(R.id.iv_left_btn);
		searchEdit = (EditText) findViewById(R.id.et_foundstr);
		searchButton = (Button) findViewById(R.id.bt_found);
		historyLayout = (RelativeLayout) findViewById(R.id.rl_his);
		resultList = (PullToRefreshListView) findViewById(R.id.lv_resultList);
		historyList = (ListView) findViewById(R.id.lv_history);
		clearLayout = (LinearLayout) findViewById(R.id.ll_clear);
		clearText = (TextView) findViewById(R.id.tv_clear);
		clearLayout.setOnClickListener(new ButtonClickListener());
		searchButton.setOnClickListener(new ButtonClickListener());
		backButton.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * A null stored list means nothing has been saved yet or the history was cleared, and it hides
	 * the panel. Otherwise each keyword becomes a one-entry map under "histext", bound to the
	 * row's text view.
	 */
	@SuppressWarnings("unchecked")
	private void loadHistory() {
		historyKeywords = (List<String>) Share.getObject(ShareKeys.KNOWLEDGE_SEARCH_HISTORY);
		logger.debug(historyKeywords);
		if (historyKeywords == null) {
			historyLayout.setVisibility(View.GONE);
		} else {
			historyLayout.setVisibility(View.VISIBLE);
			final List<Map<String, String>> historyItems = new ArrayList<Map<String, String>>();
			for (int i = 0; i < historyKeywords.size(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("histext", historyKeywords.get(i));
				historyItems.add(map);
			}
			historyAdapter = new SimpleAdapter(context, historyItems,
					R.layout.eksp_found_knowledgehistoryitem, new String[] {
							"histext" }, new int[] { R.id.tv_hitext });
			historyList.setAdapter(historyAdapter);
			// Runs the same search as the button but does not re-save the keyword, since it came
			// from the history already.
			historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String s = historyItems.get(position).get("histext");
					keyword = s;
					isFirstPage = true;
					searchEdit.setText(s);
					loadingDialog = CommonUtil
							.createLoadingDialog(context, "查找中");
					loadingDialog.show();
					searchKnowledge();
				}
			});
		}
	}

	/**
	 * 查找知识
	 */
	private void searchKnowledge() {
		// The keyword is sent even when empty; only the button handler treats an empty keyword
		// differently.
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", keyword);
		// On a paging request the last loaded item's id becomes the cursor, so if the last id is
		// "21" the request carries minid=21. The ids must parse as integers. An empty list sends
		// no minid, which makes it a plain first-page request.
		if (!isFirstPage) {
			if (knowledgeItems.size() != 0) {
				minId = Integer.valueOf(knowledgeItems.get(
						knowledgeItems.size() - 1).getId());
				params.put("minid", minId + "");
			}
		}
		// Request code 1 is the value the handler's first case matches to parse a search reply.
		HttpClientUtil.getInstance().asyncRequest(1,
				"http://api.example//app/CourseListSelect.ashx", params,
				HttpClientUtil.HttpMethod.GET, responseHandler);
	}

	/**
	 * 设置结果列表，支持上拉分页
	 */
	private void setupResultList() {
		// Only pulling from the bottom is enabled, so the pull-down callback below just updates
		// its label and never triggers a reload.
		resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		resultList.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		resultList.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		resultList.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
		resultList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView
								.getLoadingLayoutProxy().setLastUpdatedLabel(
										CommonUtil.getCurrentDateTime());
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						refreshView
								.getLoadingLayoutProxy().setLastUpdatedLabel(
										CommonUtil.getCurrentDateTime());
						// Marks the request as a continuation, so the reply is merged into the
						// list rather than replacing it.
						isFirstPage = false;
						searchKnowledge();
					}
				});
		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				Intent intent = new Intent();
				// The list position is treated as one ahead of the data index, so tapping position
				// 1 opens knowledgeItems[0].
				intent.putExtra("id", knowledgeItems.get(index - 1).getId());
				intent.putExtra("title", knowledgeItems.get(index - 1)
						.getTitle());
				intent.setClass(context, KnowledgeInfoActivity.class);
				context.startActivity(intent);
			}
		});
	}

	private class ButtonClickListener implements View.OnClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View source) {
			int viewId = source.getId();
			if (viewId == R.id.ll_clear) {
				logger.debug("清缓存");
				if (Share.getObject(ShareKeys.KNOWLEDGE_SEARCH_HISTORY) != null) {
					// The key is removed only when a value is stored; the following loadHistory
					// then reads null and hides the history panel.
					Share.remove(ShareKeys.KNOWLEDGE_SEARCH_HISTORY);
				}
				loadHistory();
			} else if (viewId == R.id.bt_found) {
				// The dialog is dismissed by responseHandler whatever result code comes back.
				loadingDialog = CommonUtil.createLoadingDialog(context, "查找中");
				loadingDialog.show();
				String s = searchEdit.getText().toString();
				keyword = s;
				isFirstPage = true;
				// An empty keyword is still searched but never added to the history.
				if (s.length() > 0) {
					historyKeywords = (List<String>) Share
							.getObject(ShareKeys.KNOWLEDGE_SEARCH_HISTORY);
					if (historyKeywords == null) {
						historyKeywords = new ArrayList<String>();
					}
					historyKeywords.add(s);
					// The de-duplicated list replaces the working one before saving, so repeating
					// a search does not add a second entry.
					historyKeywords = CommonUtil
							.removeDuplicates(historyKeywords);
					Share.putObject(ShareKeys.KNOWLEDGE_SEARCH_HISTORY, historyKeywords);
				}
				searchKnowledge();
			} else if (viewId == R.id.iv_left_btn) {
				FindKnowledgeActivity.this.finish();
			}

		}

	}

	/**
	 * 处理请求返回内容
	 */
	Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message code, so the dialog closes on network errors as well.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				// Any successful HTTP reply swaps the history panel for the result list, even
				// before the status is checked.
				historyLayout.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				String resultjson = msg.obj.toString();
				logger.debug(resultjson);
				try {
					JSONObject json = new JSONObject(resultjson);
					// Only the string status "1" counts as data; any other status goes to the
					// no-data branch.
					if ("1".equals(json.getString("status"))) {
						JSONArray array = json.getJSONArray("info");
						List<KnowledgeList_Entity> items = new ArrayList<KnowledgeList_Entity>();
						for (int i = 0; i < array.length(); i++) {
							KnowledgeList_Entity item = new KnowledgeList_Entity();
							item.setId(array.getJSONObject(i).getString("id"));
							item.setTitle(array.getJSONObject(i).getString(
									"title"));
							item.setImgurl(array.getJSONObject(i).getString(
									"headimg"));
							item.setContent(CommonUtil.stripHtml(array
									.getJSONObject(i).getString("remarks")));
							items.add(item);
							logger.debug(item.toString());
						}
						// A new search replaces the list. Paging instead merges: removeAll drops
						// entries that the entity's equals matches to incoming ones, then addAll
						// appends the page, so a re-sent item ends up at the end once instead of
						// twice.
						if (isFirstPage) {
							knowledgeItems.clear();
						}
						knowledgeItems.removeAll(items);
						knowledgeItems.addAll(items);
						// The adapter is created on the first successful page and reused after
						// that.
						if (knowledgeAdapter == null) {
							logger.debug(knowledgeItems.size());
							knowledgeAdapter = new KnowledgeAdapter(context,
									knowledgeItems);
							resultList.getRefreshableView().setAdapter(knowledgeAdapter);
						} else {
							knowledgeAdapter.notifyDataSetChanged();
						}
					} else {
						// No hits for a new keyword empty the list; paging on past the end keeps it.
						if (isFirstPage && knowledgeAdapter != null) {
							knowledgeItems.clear();
							knowledgeAdapter.notifyDataSetChanged();
						}
						ToastHelper.getInstance(context).show("没有找到数据");
					}
				} catch (Exception e) {
					logger.error(e);
					ToastHelper.getInstance(context).show("数据加载异常");
				}
				break;
			case HttpClientUtil.APP_HTTP_NO_ADDRESS:
				ToastHelper.getInstance(context).show("您输入的域名地址有误");
				break;
			case HttpClientUtil.APP_HTTP_NET:
				ToastHelper.getInstance(context).show("网络不稳定,请重试");
				break;
			case HttpClientUtil.APP_HTTP_TIMEOUT:
				ToastHelper.getInstance(context).show("访问服务器超时,请重试");
				break;
			case HttpClientUtil.APP_HTTP_ERRO:
				ToastHelper.getInstance(context).show("服务器异常");
				break;
			default:
				break;
			}
			// Called after every message so the pull-up spinner stops even when the request
			// failed.
			resultList.onRefreshComplete();
		}
	};
}
