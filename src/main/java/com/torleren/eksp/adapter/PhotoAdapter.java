/*
 * Backs a grid of square photo cells, each a third of the screen width. In selection mode,
 * position 0 becomes a camera cell and every photo moves down one place, and getPhoto reverses
 * that shift. In mode 1, tapping a cell adds or removes its path in selectedPaths, up to maxCount,
 * and then notifies the listener. setMode(1) must run before cells are bound, because it creates
 * the selection list and the click listener that getView attaches.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Photo;
import com.torleren.eksp.utils.DisplayUtil;
import com.torleren.eksp.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
	private Context context;
	private List<Photo> photos;
	private int itemSize;
	private boolean selectionMode = false;
	private int mode = 0;
	private int maxCount = 9;
	private OnSelectionChangedListener selectionListener;
	private View.OnClickListener selectClickListener;
	private List<String> selectedPaths;
	@Override
	public Object getItem(int arg0) {
		return getPhoto(arg0);
	}

	public PhotoAdapter(Context context, List<Photo> photos) {
		this.photos = photos;
		this.context = context;
		// Three cells fit per row: the screen width minus 4 dp of gaps, divided by 3. On a 1080 px
		// wide screen where 4 dp is 12 px, each cell is (1080 − 12) / 3 = 356 px.
		this.itemSize = (DisplayUtil.getScreenWidth(this.context) - DisplayUtil
				.dip2px(this.context, 4)) / 3;
	}

	@Override
	public int getViewTypeCount() {
		// With two view types, the list keeps camera cells and photo cells in separate recycling
		// pools, so getView never receives a photo cell at the camera position.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is used only for the camera cell at position 0, and only in selection mode.
		return (position == 0 && selectionMode) ? 0 : 1;
	}

	@Override
	public int getCount() {
		// Selection mode adds one position for the camera cell.
		return selectionMode ? photos.size() + 1 : photos.size();
	}

	public Photo getPhoto(int position) {
		if(selectionMode){
			// Returns null for the camera cell. Any other position p maps to photos[p-1].
			return position == 0?null:photos.get(position-1);
		}
		return photos.get(position);		
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
	}
	
	public boolean isSelectionMode() {
		return this.selectionMode;
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
	
	public void setSelectionListener(
			OnSelectionChangedListener selectionListener) {
		this.selectionListener = selectionListener;
	}
	
	public List<String> getSelectedPaths() {
		// This is null until setMode(1) creates it. It returns the adapter's own list, so later
		// taps show up in it.
		return selectedPaths;
	}

	public void setMode(int mode) {
		this.mode = mode;
		// mode 1 enables photo selection
		if (this.mode == 1) {
			initSelection();						
		}
	}



	/**
	 * Replaces any earlier selection with an empty list each time mode 1 is set.
	 */
	private void initSelection() {
		selectedPaths = new ArrayList<String>();
		selectClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The path comes from the tag that getView put on this cell's photo view, so the
				// listener needs no position.
				String path = view.findViewById(R.id.imageview_photo).getTag().toString();
				if (selectedPaths.contains(path)) {
					view.findViewById(R.id.mask).setVisibility(View.GONE);
					view.findViewById(R.id.checkmark).setSelected(false);
					selectedPaths.remove(path);
				} else {
					// At maxCount a new pick is refused with a toast and the listener is not
					// notified. Deselecting a photo still works.
					if (selectedPaths.size() >= maxCount) {
						Toast.makeText(context,R.string.msg_maxi_capacity, Toast.LENGTH_SHORT).show();
						return;
					}
					selectedPaths.add(path);
					view.findViewById(R.id.mask).setVisibility(View.VISIBLE);
					view.findViewById(R.id.checkmark).setSelected(true);
				}
				if(selectionListener != null){
					selectionListener.onSelectionChanged();
				}				
			}
		};
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The camera cell is inflated fresh on every call, and its tag is cleared, instead of
		// being recycled.
		if (getItemViewType(position) == 0) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.eksp_item_camera_layout, null);
			convertView.setTag(null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize,
					itemSize));
		} else {
			PhotoHolder holder;
			if (convertView == null) {
				holder = new PhotoHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.eksp_item_photo_layout, null);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.imageview_photo);
				holder.checkView = (ImageView) convertView
						.findViewById(R.id.checkmark);
				holder.maskView = convertView.findViewById(R.id.mask);
				holder.wrapLayout =  (FrameLayout) convertView.findViewById(R.id.wrap_layout);
				convertView.setTag(holder);
			} else {
				holder = (PhotoHolder) convertView.getTag();
			}
			// The loading image is set first so that a recycled cell does not keep showing its
			// previous photo while the new one loads.
			holder.photoView.setImageResource(R.drawable.eksp_ic_photo_loading);
			Photo item = getPhoto(position);				
			if (mode == 1) {
				holder.wrapLayout.setOnClickListener(selectClickListener);
				holder.photoView.setTag(item.getPath());
				holder.checkView.setVisibility(View.VISIBLE);
				// A recycled cell may carry another photo's state, so the check mark and mask are
				// set in both directions from the current selection.
				if (selectedPaths != null && selectedPaths.contains(item.getPath())) {
					holder.checkView.setSelected(true);
					holder.maskView.setVisibility(View.VISIBLE);
				} else {
					holder.checkView.setSelected(false);
					holder.maskView.setVisibility(View.GONE);
				}				
			} else {
				holder.checkView.setVisibility(View.GONE);
			}
			// The image is requested at the square cell size computed in the constructor.
			ImageLoader2.getInstance().loadImage(item.getPath(), holder.photoView, itemSize,
					itemSize);
		}
		return convertView;
	}

	private class PhotoHolder {
		private ImageView photoView;
		private ImageView checkView;
		private View maskView;
		private FrameLayout wrapLayout;
	}
	
	public interface OnSelectionChangedListener{
		public void onSelectionChanged();
	}
}
