/*
 * Lists photo folders, showing for each one a cover image, its name, its photo count and a mark on
 * the selected folder. Each bind resets the mark to hidden and the cover to a loading drawable
 * before applying the folder's state, so reused rows don't keep the previous folder's look. The
 * cover is the folder's first photo, loaded through ImageLoader2 at a square size of 90 dp. That
 * size is converted to pixels once in the constructor.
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
import com.torleren.eksp.entity.PhotoFloder;
import com.torleren.eksp.utils.DisplayUtil;
import com.torleren.eksp.utils.ImageLoader2;

import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter {

	List<PhotoFloder> folders;
	Context context;
	int imageSize;

	public PhotoFolderAdapter(Context context, List<PhotoFloder> folders) {
		this.folders = folders;
		this.context = context;
		// Used as both the target width and the target height when loading covers.
		imageSize = DisplayUtil.dpToPx(context, 90.0F);
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.eksp_item_floder_layout, null);
			holder.coverView = (ImageView) convertView
					.findViewById(R.id.imageview_floder_img);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.textview_floder_name);
			holder.countView = (TextView) convertView
					.findViewById(R.id.textview_photo_num);
			holder.selectedView = (ImageView) convertView
					.findViewById(R.id.imageview_floder_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Resetting before the folder is read keeps a recycled row from showing the previous
		// folder's mark or image while the new cover loads.
		holder.selectedView.setVisibility(View.GONE);// 隐藏选择标识
		holder.coverView.setImageResource(R.drawable.eksp_ic_photo_loading);// 加载默认图标

		PhotoFloder folder = folders.get(position);
		if (folder.isSelected()) {
			holder.selectedView.setVisibility(View.VISIBLE);
		}

		holder.nameView.setText(folder.getName());
		// The count is the size of the folder's photo list followed by the unit 张, as in "12张".
		holder.countView.setText(folder.getPhotoList().size() + "张");

		// The folder must hold at least one photo, because the cover is taken from index 0.
		ImageLoader2.getInstance().display(
				folder.getPhotoList().get(0).getPath(), holder.coverView,
				imageSize, imageSize);

		return convertView;
	}

	private class ViewHolder {
		private ImageView coverView;
		private TextView nameView;
		private TextView countView;
		private ImageView selectedView;
	}
}
