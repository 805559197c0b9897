/*
 * Read-only set of the seven values a WeChat Pay request needs. Each is a string, timeStamp
 * included, and none has a setter.
 */
package com.weltaren.bean;

//微信支付参数
public class WeChatResultBean {
    private String appId;
    private String partnerId;
    private String prepayId;
    private String packAge;
    private String nonceStr;
    private String timeStamp;
    /**
     * Passed on as received; nothing here computes it.
     */
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getPackAge() {
        return packAge;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }
}
