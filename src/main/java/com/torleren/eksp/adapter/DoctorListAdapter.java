/*
 * Feeds a list of doctors into list rows, each showing a round head image loaded through xUtils,
 * plus the name, title, hospital, department and a follow toggle. Rows are inflated once and
 * reused through a ViewHolder kept in the view's tag. Each bind sets the toggle from the doctor's
 * follow flag. It then rewires the toggle so that a change reports the row position and that flag
 * to the listener given through setListener. The image options are built once in the constructor
 * and shared by every row.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Doctor_entity;
import com.torleren.eksp.view.CircularImage;
import com.torleren.eksp.view.ToggleButton;

import java.util.List;

import org.xutils.x;
import org.xutils.common.util.DensityUtil;
import org.xutils.image.ImageOptions;

/**
 * 医生列表适配器
 */
public class DoctorListAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    private List<Doctor_entity> doctors;
    /**
     * Points to the holder of the row bound most recently, since getView overwrites it on each
     * call.
     */
    private ViewHolder holder;
    /**
     * Optional; while it is null, toggle changes are ignored.
     */
    OnFollowChangedListener listener;

    public DoctorListAdapter(List<Doctor_entity> doctors, Context context)
    {
        this.doctors = doctors;
        this.context = context;
        inflater = LayoutInflater.from(context);
        // A 60 dp square with a 30 dp radius, half the side, so the head is drawn as a circle; the
        // default head drawable shows while loading and when loading fails.
        imageOptions = new ImageOptions.Builder().setSize(DensityUtil.dip2px(60.0F), DensityUtil.dip2px(60.0F)).setRadius(DensityUtil.dip2px(30.0F)).setLoadingDrawableId(R.drawable.eksp_head_default)
                .setFailureDrawableId(R.drawable.eksp_head_default).build();
    }

    @Override
    public int getCount()
    {
        return doctors.size();
    }

    @Override
    public Object getItem(int position)
    {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        holder = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.eksp_doctor_list_item, null);
            holder = new ViewHolder();
            holder.headImage = (CircularImage) convertView.findViewById(R.id.doc_item_headimg);
            holder.nameView = (TextView) convertView.findViewById(R.id.doc_item_name);
            holder.positionView = (TextView) convertView.findViewById(R.id.doc_item_position);
            holder.hospitalView = (TextView) convertView.findViewById(R.id.doc_item_hospital);
            holder.officeView = (TextView) convertView.findViewById(R.id.doc_item_office);
            holder.followToggle = (ToggleButton) convertView.findViewById(R.id.doc_item_bind);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        Doctor_entity item = doctors.get(position);
        x.image().bind(holder.headImage, item.getHeadimg(), imageOptions);
        holder.nameView.setText(item.getTruename());
        holder.positionView.setText(item.getDoctortitle());
        holder.hospitalView.setText(item.getHospitalname());
        holder.officeView.setText(item.getDeptname());
        // Only the string "1" counts as followed; null or any other value switches the toggle off.
        if ("1".equals(item.getIsgz()) || "1" == item.getIsgz())
        {
            holder.followToggle.toggleOn();
        }
        else
        {
            holder.followToggle.toggleOff();
        }
        // Rebinding on every call replaces the callback a recycled row carried, so the callback
        // reports this row's current position.
        bindFollowToggle(holder.followToggle, position, item.getIsgz());
        return convertView;
    }

    /**
     * The listener receives the follow flag as it was when the row was bound, not the new state
     * passed to onToggle; for a row bound with "1", a tap reports (position, "1") whichever way
     * the toggle moved.
     */
    private void bindFollowToggle(final ToggleButton holder, final int position, final String fixCatch)
    {
        holder.setOnToggleChanged(new ToggleButton.OnToggleChanged()
        {

            @Override
            public void onToggle(boolean on)
            {
                if (listener != null)
                {
                    listener.onFollowChanged(position, fixCatch);
                }
            }
        });
    }

    /**
     * Implemented by whoever owns the list to react when a row's follow toggle changes.
     */
    public static interface OnFollowChangedListener
    {
        public abstract void onFollowChanged(int position, String isFollow);
    }

    private class ViewHolder
    {
        private CircularImage headImage;
        private TextView nameView;
        private TextView positionView;
        private TextView hospitalView;
        private TextView officeView;
        private ToggleButton followToggle;
    }

    public void setListener(OnFollowChangedListener listener)
    {
        this.listener = listener;
    }

    private ImageOptions imageOptions;
}
