/*
 * Binds drug warning entities to rows with a letter header, a title and a taboo text. For each
 * row, getView asks getPositionForSection whether the row is the first of its letter. The header
 * therefore appears once per group only when the list is sorted by sort letter. updateList swaps
 * the backing list and redraws.
 */
package com.torleren.eksp.listviewfilter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torleren.eksp.R;
import com.torleren.eksp.entity.Medicines_Warn_Entity;

import java.util.List;

/**
 * Drug warning rows sorted by letter; the first row of each letter shows the letter above it.
 */
public class MedicineAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Not final so updateList can replace it; the adapter keeps the caller's list reference.
     */
    private List<Medicines_Warn_Entity> list;

    public MedicineAdapter(Context context, List<Medicines_Warn_Entity> list) {
        this.context = context;
        this.list = list;
    }

    /** Shows another list, e.g. the filtered one. */
    public void updateList(List<Medicines_Warn_Entity> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // The parent gives the inflated row its layout params without attaching it; recycled
            // rows skip inflation.
            view = LayoutInflater.from(context).inflate(R.layout.eksp_medicinewarn_item, parent, false);
        }
        Medicines_Warn_Entity entity = list.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        String letter = entity.getSortLetters();
        // Example: letters B, C, C at rows 0-2; row 2 has C, but the first C is row 1, so its
        // header is hidden.
        if (position == getPositionForSection(letter.charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(letter);
        } else {
            catalog.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.title)).setText(entity.getName());
        ((TextView) view.findViewById(R.id.taboo)).setText(entity.getTaboo());
        return view;
    }

    /** The first row whose sort letter is the given char, or -1. */
    public int getPositionForSection(int section) {
        // A linear scan from the top, so getView costs one pass of the list per row drawn.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSortLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        // -1 when no row has that letter.
        return -1;
    }
}
