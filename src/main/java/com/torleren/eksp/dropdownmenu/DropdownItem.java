package com.torleren.eksp.dropdownmenu;

/**
 * One region in a pick list: a province, city or town with its code and its parent's code.
 */
public class DropdownItem {

    private String name;
    private String code;
    private String parentCode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }
}
