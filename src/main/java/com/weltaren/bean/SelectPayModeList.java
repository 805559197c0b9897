/*
 * One payment option for a picker. Value, label and icon are read-only, and select, false on
 * creation, is the only mutable field.
 */
package com.weltaren.bean;

//一种支付方式，value为alipay或wechat，select为界面选中状态
public class SelectPayModeList {
    private String value;
    private String label;
    private String icon;
    private boolean select;

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
