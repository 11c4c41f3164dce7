/*
 * Shows medicine stock records in a list, each row giving name, production date, validity,
 * manufacturer, reminder days and category. getView reuses recycled rows through a holder kept in
 * the row's tag and rewrites every field for the current record. It also wires the name area to
 * one shared click listener. The row position is stored as that area's tag on each bind, and
 * ItemClickListener reads it back on a click and hands it to onItemClick, so callers get the
 * position of the record now shown rather than the one the row first held.
 */
package com.torleren.eksp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.MedicineDetail_Entity;

import java.util.List;

public class MedicineManageAdapter extends BaseAdapter {
    com.torleren.eksp.utils.LogUtil logger = com.torleren.eksp.utils.LogUtil.getInstance();

    private Context context;
    private List<MedicineDetail_Entity> medicines;
    private LayoutInflater inflater;
    public MedicineHolder holder;
    /**
     * One listener instance serves every row; it tells rows apart only by the clicked view's
     * position tag.
     */
    private ItemClickListener itemClickListener;

    public MedicineManageAdapter(List<MedicineDetail_Entity> medicines, Context context, ItemClickListener itemClickListener) {
        this.medicines = medicines;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
    }

    /**
     * Subclasses implement only onItemClick; onClick unwraps the Integer position tag that getView
     * put on the clicked view.
     */
    public abstract static class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            onItemClick((Integer) view.getTag(), view);
        }

        public abstract void onItemClick(int position, View view);
    }

    @Override
    public int getCount() {
        return medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return medicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.eksp_item_medicine_manage, null);
            holder = new MedicineHolder();
            holder.rlMedicineName = (RelativeLayout) convertView.findViewById(R.id.rl_medicineName);
            holder.medicineNameText = (TextView) convertView.findViewById(R.id.medicine_name);
            holder.produceDateText = (TextView) convertView.findViewById(R.id.produce_date_txt);
            holder.validityText = (TextView) convertView.findViewById(R.id.validity_txt);
            holder.manufacturerText = (TextView) convertView.findViewById(R.id.manufacturer_txt);
            holder.warnText = (TextView) convertView.findViewById(R.id.warn_txt);
            holder.classifyText = (TextView) convertView.findViewById(R.id.classify_txt);
            convertView.setTag(holder);
        } else {
            holder = (MedicineHolder) convertView.getTag();
        }
        MedicineDetail_Entity medicineDetail_entity = medicines.get(position);
        holder.medicineNameText.setText(medicineDetail_entity.getMedicineName());
        holder.produceDateText.setText(medicineDetail_entity.getProductTime());
        holder.validityText.setText(medicineDetail_entity.getValidateTime());
        holder.manufacturerText.setText(medicineDetail_entity.getManufacturer());
        // Converted with String.valueOf so setText always receives text.
        holder.warnText.setText(String.valueOf(medicineDetail_entity.getRemindDay()));
        holder.classifyText.setText(medicineDetail_entity.getDragCategory());
        //添加监听器
        holder.rlMedicineName.setOnClickListener(itemClickListener);
        // Set on every bind, not only when the row is created, because a recycled row's name area
        // must report its new position.
        holder.rlMedicineName.setTag(position);
        logger.log(position);
        return convertView;
    }

    private class MedicineHolder {
        private RelativeLayout rlMedicineName;
        private TextView medicineNameText;
        private TextView produceDateText;
        private TextView validityText;
        private TextView manufacturerText;
        private TextView warnText;
        private TextView classifyText;
    }
}
