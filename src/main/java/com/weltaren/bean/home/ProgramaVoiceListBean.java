/*
 * Read-only audio entry carrying only a title string.
 */
package com.weltaren.bean.home;

//一条音频
public class ProgramaVoiceListBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
