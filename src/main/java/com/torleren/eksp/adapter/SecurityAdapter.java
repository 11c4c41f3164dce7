/*
 * Shows security questions, one row per ValueTriple. The row displays the triple's second value,
 * and its third value sets the text's look and clickability. Rows reuse the holder kept in their
 * tag, and each bind logs the position.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.ValueTriple;
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

public class SecurityAdapter extends BaseAdapter{
	private List<ValueTriple> questions;
	private LayoutInflater inflater;
	public QuestionHolder currentHolder;
	private Context context;
	
	public SecurityAdapter(List<ValueTriple> questions, Context context) {
		super();
		this.questions = questions;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	LogUtil logger = LogUtil.getInstance();
	
	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.eksp_item_security, null);
			currentHolder = new QuestionHolder();
			currentHolder.questionText = (TextView) convertView.findViewById(R.id.tv_qustion);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (QuestionHolder) convertView.getTag();
		}
		ValueTriple item = questions.get(position);
		currentHolder.questionText.setText(item.getSecond());
		
		// A third value of "0" makes the text clickable and grey (153, 153, 153). Any other value
		// makes it non-clickable and dark (51, 51, 51). Both branches set both properties because
		// rows are recycled. A null third value throws at the equals call.
		if (item.getThird() == "0" || item.getThird().equals("0")) {
			currentHolder.questionText.setClickable(true);
			currentHolder.questionText.setTextColor(Color.rgb(153, 153, 153));
		} else {
			currentHolder.questionText.setClickable(false);
			currentHolder.questionText.setTextColor(Color.rgb(51, 51, 51));
		}
		logger.log(position);
		return convertView;
	}
	
	private class QuestionHolder {
		private TextView questionText;
	}

}
