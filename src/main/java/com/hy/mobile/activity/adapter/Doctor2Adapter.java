/*
 * Binds a caller-supplied list of DoctorInfo records to rows of the item_doctor layout. The
 * constructor keeps the list and takes an image loader and display options from ImageTool. getView
 * inflates a row only when no recycled view is offered, and caches its child views in a ViewHolder
 * stored as the row's tag. On every bind it writes the doctor code into tv_dname and hides five of
 * the cached views. getCount reads the list directly, so the list passed in must not be null.
 */
package com.hy.mobile.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.mobile.activity.R;
import com.hy.mobile.activity.info.DoctorInfo;
import com.hy.mobile.activity.tool.ImageTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class Doctor2Adapter extends BaseAdapter {
	Context context;
	List<DoctorInfo> mlists;
	LayoutInflater inflater;

	public   Doctor2Adapter(Context context, List<DoctorInfo> lists) {
		this.context=context;
		mlists=lists;
		inflater = LayoutInflater.from(context);
		
		// The loader and options come from ImageTool, and the options are built from the
		// icon_default mipmap.
		mImageLoader=ImageTool.getImageLoad();
		  mOptions=ImageTool.getDisplayImageOptions(R.mipmap.icon_default);
	}

	@Override
	public int getCount() {
		
		return mlists.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the boxed position, not the DoctorInfo, so a caller that wants the record must
		// read it from the list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means there is no recycled row, so the findViewById lookups run only
		// here. Later binds reuse the holder kept in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_doctor, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_dname=(TextView)convertView.findViewById(R.id.tv_dname);
			viewHolder.tv_dch=(TextView)convertView.findViewById(R.id.tv_dch);
			viewHolder.tv_num2=(TextView)convertView.findViewById(R.id.tv_num2);
			viewHolder.tv_introduce=(TextView)convertView.findViewById(R.id.tv_introduce);
			viewHolder.civ=(ImageView)convertView.findViewById(R.id.civ);
			viewHolder.cistate=(ImageView)convertView.findViewById(R.id.cistate);
			viewHolder.tv_num=(TextView)convertView.findViewById(R.id.tv_num);
			viewHolder.ivg=(ImageView)convertView.findViewById(R.id.ivg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final DoctorInfo doctorInfo =  mlists.get(position);
		viewHolder.tv_dname.setText(doctorInfo.getDoctorcode());
		
		// These visibilities are set on every bind, not only at inflation, so a recycled row ends
		// up with the same hidden views as a freshly inflated one.
		viewHolder.civ.setVisibility(View.GONE);
		viewHolder.tv_num.setVisibility(View.GONE);
		viewHolder.tv_num2.setVisibility(View.GONE);
		viewHolder.ivg.setVisibility(View.GONE);
		viewHolder.tv_introduce.setVisibility(View.GONE);
		return convertView;
	}

	public static class ViewHolder {
		public  TextView tv_dname,tv_dch,tv_num2,tv_introduce,tv_num;
		
		public ImageView civ,cistate,ivg;
 }
	   protected  ImageLoader mImageLoader;
		 protected DisplayImageOptions mOptions;
}
