package com.weltaren.bean;

import java.util.List;

/**
 * One entry of a server dictionary, e.g. a programa type: value, label and its sub-entries.
 */
public class DataDictionaryBean {
    private String value;
    private String label;
    private List<DataDictionaryBean> list;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<DataDictionaryBean> getList() {
        return list;
    }
}
