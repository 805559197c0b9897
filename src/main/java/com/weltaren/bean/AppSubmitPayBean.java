/*
 * Read-only holder of the two payment payloads. With no setters, its fields are filled by a
 * deserializer, and whichever payload a reply lacks stays null.
 */
package com.weltaren.bean;

//下单结果：支付宝订单串和微信支付参数
public class AppSubmitPayBean {
    private String alipayResult;
    private WeChatResultBean weChatResult;

    public String getAlipayResult() {
        return alipayResult;
    }

    public WeChatResultBean getWeChatResult() {
        return weChatResult;
    }
}
