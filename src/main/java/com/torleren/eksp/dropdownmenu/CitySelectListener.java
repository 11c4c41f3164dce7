package com.torleren.eksp.dropdownmenu;

/** Told when a city is picked in the CascadingMenuView. */
public interface CitySelectListener {
    void onCitySelected(DropdownItem data);
}
