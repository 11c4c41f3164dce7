/*
 * Builds a two-column area picker. The left list shows the given provinces. Tapping a province
 * marks it, loads that province's cities from MedicineDao into the cities field, replaces the
 * right list's adapter, and then tells the province listener. Tapping a city marks it and passes
 * the item at the same position in cities to the city listener.
 */
package com.torleren.eksp.dropdownmenu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.torleren.eksp.dao.MedicineDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Area menu: provinces on the left; picking one tells the province listener and lists its cities
 * (first "不限城市") on the right, where picking one tells the city listener.
 */
public class CascadingMenuView extends LinearLayout {

    /**
     * This holds the list for the province picked most recently, so that city row positions map
     * back to items; it is empty until a province is tapped.
     */
    private List<DropdownItem> cities = new ArrayList<DropdownItem>();
    private CitySelectListener cityListener;
    private ProvinceSelectListener provinceListener;

    public CascadingMenuView(final Context context, final ArrayList<DropdownItem> provinces) {
        super(context);
        // One DAO instance is created per view and reused for every province tap.
        final MedicineDao dao = new MedicineDao(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        ListView provinceList = new ListView(context);
        final ListView cityList = new ListView(context);
        addView(provinceList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(cityList, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        final OptionAdapter provinceAdapter = new OptionAdapter(context, names(provinces));
        // -1 matches no row, so no province is marked until the user taps one.
        provinceAdapter.setSelectedPosition(-1);
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceAdapter.setSelectedPosition(position);
                DropdownItem province = provinces.get(position);
                // The field is replaced before the new adapter is built, so the names and the
                // items share the same order.
                cities = dao.getCitiesWithAll(province.getCode());
                OptionAdapter cityAdapter = new OptionAdapter(context, names(cities));
                // Each province change starts the new city list with nothing marked.
                cityAdapter.setSelectedPosition(-1);
                cityList.setAdapter(cityAdapter);
                if (provinceListener != null) {
                    provinceListener.onProvinceSelected(province);
                }
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((OptionAdapter) cityList.getAdapter()).setSelectedPosition(position);
                if (cityListener != null) {
                    // The same position indexes both the adapter's names and cities, because
                    // names() keeps the list order.
                    cityListener.onCitySelected(cities.get(position));
                }
            }
        });
    }

    /**
     * Keeps the item order, so a row's position equals the item's index in the source list.
     */
    private static List<String> names(List<DropdownItem> items) {
        List<String> names = new ArrayList<String>();
        for (DropdownItem item : items) {
            names.add(item.getName());
        }
        return names;
    }

    public void setOnCitySelectListener(CitySelectListener listener) {
        cityListener = listener;
    }

    public void setOnProvinceSelectListener(ProvinceSelectListener listener) {
        provinceListener = listener;
    }
}
