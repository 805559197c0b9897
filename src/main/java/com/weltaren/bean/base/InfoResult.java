package com.weltaren.bean.base;

/**
 * One server reply: code 200 is success; CODE_NO_NETWORK means the server could not be reached;
 * any other code is a server error whose text is in desc.
 */
public class InfoResult {
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NO_NETWORK = -1;

    private int code;
    private String desc;
    private Object entity;

    public InfoResult(int code, String desc, Object entity) {
        this.code = code;
        this.desc = desc;
        this.entity = entity;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    @SuppressWarnings("unchecked")
    public <T> T getEntity() {
        return (T) entity;
    }

    public boolean isSuccess() {
        return code == CODE_SUCCESS;
    }

    public boolean isNoNetwork() {
        return code == CODE_NO_NETWORK;
    }
}
