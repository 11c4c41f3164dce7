package com.torleren.eksp.dropdownmenu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torleren.eksp.dao.MedicineDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Two lists side by side: the provinces given, and the cities of the province picked (from the
 * bundled database, "不限城市" first). Picking a province tells the province listener and shows its
 * cities; picking a city tells the city listener.
 */
public class CascadingMenuView extends LinearLayout {

    private final List<DropdownItem> provinces;
    private List<DropdownItem> cities = new ArrayList<DropdownItem>();
    private final OptionAdapter provinceAdapter;
    private final ListView cityListView;
    private final MedicineDao dao;
    private CitySelectListener cityListener;
    private ProvinceSelectListener provinceListener;

    public CascadingMenuView(Context context, ArrayList<DropdownItem> provinces) {
        super(context);
        this.provinces = provinces;
        dao = new MedicineDao(context);
        int height = (int) (300 * getResources().getDisplayMetrics().density);
        ListView provinceListView = new ListView(context);
        provinceAdapter = new OptionAdapter(context, names(provinces));
        provinceAdapter.setSelectedPosition(-1);
        provinceListView.setAdapter(provinceAdapter);
        addView(provinceListView, new LayoutParams(0, height, 1));
        cityListView = new ListView(context);
        addView(cityListView, new LayoutParams(0, height, 1));

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceAdapter.setSelectedPosition(position);
                DropdownItem province = CascadingMenuView.this.provinces.get(position);
                cities = dao.getCitiesWithAll(province.getCode());
                cityListView.setAdapter(new OptionAdapter(getContext(), names(cities)));
                if (provinceListener != null) {
                    provinceListener.onProvinceSelected(province);
                }
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OptionAdapter) cityListView.getAdapter()).setSelectedPosition(position);
                if (cityListener != null) {
                    cityListener.onCitySelected(cities.get(position));
                }
            }
        });
    }

    public void setCascadingMenuViewOnSelectListener(CitySelectListener listener) {
        cityListener = listener;
    }

    public void setCascadingMenuViewOnSelectListener2(ProvinceSelectListener listener) {
        provinceListener = listener;
    }

    private static List<String> names(List<DropdownItem> items) {
        List<String> names = new ArrayList<String>();
        for (DropdownItem item : items) {
            names.add(item.getName());
        }
        return names;
    }
}
