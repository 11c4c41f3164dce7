/*
 * Builds the page for one knowledge category: the constructor inflates a list, attaches an adapter
 * over the item list and starts the request at once. The response comes back as a Handler message
 * with what = 1 and is parsed into KnowledgeList_Entity items that replace the list, and then the
 * adapter is refreshed. Tapping a row opens KnowledgeInfoActivity with that item's id and title;
 * getView hands the inflated page to the caller.
 */
package com.torleren.eksp.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.knowledge.KnowledgeInfoActivity;
import com.torleren.eksp.adapter.KnowledgeAdapter;
import com.torleren.eksp.entity.KnowledgeList_Entity;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.HttpClientUtil;
import com.torleren.eksp.utils.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 知识分类的一页：加载该分类下的知识列表，点击打开知识详情
 */
public class KnowledgeTabView {

	private Context context;
	private String typeId;
	private View view;
	/**
	 * The same list object is given to the adapter and later cleared and refilled, never replaced.
	 */
	private List<KnowledgeList_Entity> knowledgeItems = new ArrayList<KnowledgeList_Entity>();
	private KnowledgeAdapter knowledgeAdapter;

	public KnowledgeTabView(LayoutInflater inflater, Context context, String typeId) {
		this.context = context;
		this.typeId = typeId;
		view = inflater.inflate(R.layout.eksp_view_knowledge_tab, null);
		ListView listView = (ListView) view.findViewById(R.id.knowledge_listview);
		knowledgeAdapter = new KnowledgeAdapter(context, knowledgeItems);
		listView.setAdapter(knowledgeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes knowledgeItems directly, which lines up because no header views
				// are added here.
				intent.putExtra("id", knowledgeItems.get(position).getId());
				intent.putExtra("title", knowledgeItems.get(position).getTitle());
				intent.setClass(KnowledgeTabView.this.context, KnowledgeInfoActivity.class);
				KnowledgeTabView.this.context.startActivity(intent);
			}
		});
		// Loading starts in the constructor, so the request is already running before getView is
		// called.
		loadKnowledge();
	}

	public View getView() {
		return view;
	}

	/** 按分类查找知识 */
	private void loadKnowledge() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("typeid", typeId);
		// Request code 1 is the value the handler checks in msg.what, and typeid selects the
		// category.
		HttpClientUtil.getInstance().asyncRequest(1, "http://api.example//app/CourseListSelect.ashx", params,
				HttpClientUtil.HttpMethod.GET, responseHandler);
	}

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages with any other code are ignored.
			if (msg.what != 1) {
				return;
			}
			try {
				JSONObject json = new JSONObject(msg.obj.toString());
				// Only a status of "1" updates the list; any other status keeps the current items
				// and shows nothing.
				if ("1".equals(json.getString("status"))) {
					JSONArray array = json.getJSONArray("info");
					// Cleared just before refilling, so a repeated response replaces the items
					// instead of appending.
					knowledgeItems.clear();
					for (int i = 0; i < array.length(); i++) {
						KnowledgeList_Entity item = new KnowledgeList_Entity();
						item.setId(array.getJSONObject(i).getString("id"));
						item.setTitle(array.getJSONObject(i).getString("title"));
						item.setImgurl(array.getJSONObject(i).getString("headimg"));
						// The remarks HTML is reduced to plain text for the list.
						item.setContent(CommonUtil.stripHtml(array.getJSONObject(i).getString("remarks")));
						knowledgeItems.add(item);
					}
					knowledgeAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				// A missing field or an unparsable body lands here; items added before the failure
				// stay in the list, but the adapter is not notified.
				ToastHelper.getInstance(context).show("数据加载异常");
				e.printStackTrace();
			}
		}
	};
}
