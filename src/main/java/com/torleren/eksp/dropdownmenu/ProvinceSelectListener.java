package com.torleren.eksp.dropdownmenu;

/** Told when a province is picked in the CascadingMenuView. */
public interface ProvinceSelectListener {
    void onProvinceSelected(DropdownItem data);
}
