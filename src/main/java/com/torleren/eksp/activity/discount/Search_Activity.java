/*
 * Shows a search box and fills a FlowLayout with one tappable-looking TextView per entry in
 * hotwords. onCreate finds the views, then addTags builds the tags. The tags and the search field
 * have no listeners here.
 */
package com.torleren.eksp.activity.discount;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.listviewfilter.ClearEditText;
import com.torleren.eksp.utils.LogUtil;
import com.torleren.eksp.view.FlowLayout;

/**
  * 搜索
 ***/
public class Search_Activity extends BaseActivity {

	private Context context;
	private ClearEditText searchCleareditText;
	private TextView searchText;

	private FlowLayout fl_container;
    LogUtil logger = LogUtil.getLogger();

	// 热词
	private String[] hotwords = { "高血压测量仪", "高血压测量仪", "高血压测量仪", "高血压测量仪", 
			"高血压测量仪","高血压测量仪","高血压测量仪",
			"高血压测量仪","高血压测量仪","高血压测量仪",
			"高血压测量仪","高血压测量仪" };

	ImageView backImg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_search);

		initViews();
		context = this;
		addTags();
	}

	/** 初始化控件 **/
	private void initViews() {

		backImg = (ImageView) findViewById(R.id.head_left_btn);
		searchCleareditText = (ClearEditText) findViewById(R.id.filter_edit);
		searchText = (TextView) findViewById(R.id.text_search);
		fl_container = (FlowLayout) findViewById(R.id.flowlayout);
	
	}

    
    /**
     * 添加热词标签
     **/
    
    private void addTags() {
		// Looks the container up again, though initViews already found it.
		fl_container = (FlowLayout) findViewById(R.id.flowlayout);
		/**
		 * 设置TextView与TextView之间的间距
		 */
		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// setMargins takes pixels, giving 20 px left and right and 10 px above and below each tag.
		// One params object is shared by every tag.
		params.setMargins(20, 10, 20, 10);
		
		TextView tv;
		
		for (int i = 0; i < hotwords.length; i++) {
			tv = new TextView(this);
			tv.setText(hotwords[i]);
			// The single-argument setTextSize reads 16 as scaled pixels.
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColor(R.color.grey1));

			tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.eksp_flowlayout_bg));
			fl_container.addView(tv, params);
		}
	}

    
    
}
