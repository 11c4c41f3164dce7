/*
 * Lists users with a round avatar, name, age and medicine box name. A check mark appears on the
 * entry whose id matches the current user stored under ShareKeys.CURRENT_USER. The current user is
 * read from Share on every getView call, so a change there appears the next time rows are bound.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.constant.ShareKeys;
import com.torleren.eksp.entity.UserInfo;
import com.torleren.eksp.sharelibrary.Share;
import com.torleren.eksp.utils.CommonUtil;
import com.torleren.eksp.utils.LogUtil;

import java.util.List;

import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class UserAdapter extends BaseAdapter {
	private List<UserInfo> users;
	private LayoutInflater inflater;
	public UserHolder currentHolder;
	private Context context;
	private ImageOptions imageOptions;

	public UserAdapter(List<UserInfo> users, Context context) {
		super();
		this.users = users;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Avatars are decoded at 60×60 dp with a 30 dp corner radius, half the side, which draws
		// them as circles. The default head image covers both loading and failure.
		imageOptions = new ImageOptions.Builder()
				.setSize(DensityUtil.dip2px(60), DensityUtil.dip2px(60))
				.setRadius(DensityUtil.dip2px(30))
				.setLoadingDrawableId(R.drawable.eksp_head_default)
				.setFailureDrawableId(R.drawable.eksp_head_default)
				.build();
	}

	LogUtil logger = LogUtil.getDefault();

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.eksp_switchuser_item, null);
			currentHolder = new UserHolder();
			currentHolder.avatarView = (ImageView) convertView.findViewById(R.id.ci_headimg);
			currentHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			currentHolder.ageView = (TextView) convertView.findViewById(R.id.tv_age);
			currentHolder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
			currentHolder.boxNameText = (TextView) convertView.findViewById(R.id.tv_boxname);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (UserHolder) convertView.getTag();
		}
		// This is read for every row and must not be null, since getId is called on it below.
		UserInfo user = (UserInfo) Share.getObject(ShareKeys.CURRENT_USER);
		UserInfo item = users.get(position);
		x.image().bind(currentHolder.avatarView, item.getHeadimg(), imageOptions);
		currentHolder.nameView.setText(item.getTruename());
		currentHolder.boxNameText.setText(item.getMedicine());
		// The birthday must not be null. When it is empty, the age is cleared.
		if (item.getBirthday().length() > 0) {
			currentHolder.ageView.setText(context.getString(R.string.age,
					CommonUtil.calculateAge(item.getBirthday())));
		} else {
			currentHolder.ageView.setText("");
		}

		// The == test matches when both ids are the same object, including both being null.
		// Otherwise equals decides, which needs the current user's id to be non-null.
		if (user.getId() == item.getId() || user.getId().equals(item.getId())) {
			currentHolder.checkedIcon.setVisibility(View.VISIBLE);
		} else {
			// GONE clears a check mark that a recycled row may still carry.
			currentHolder.checkedIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class UserHolder {
		private ImageView avatarView;
		private TextView nameView; // 名称
		private TextView ageView;
		private ImageView checkedIcon;
		private TextView boxNameText;
	}
}
