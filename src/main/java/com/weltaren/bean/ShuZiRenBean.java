/*
 * Wraps a single read-only url string with a getter.
 */
package com.weltaren.bean;

//数字人页面地址
public class ShuZiRenBean {
    private String url;

    public String getUrl() {
        return url;
    }
}
