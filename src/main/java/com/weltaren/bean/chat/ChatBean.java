/*
 * Every field has a setter, so one object can be created with the question and then updated in
 * place when the answer comes.
 */
package com.weltaren.bean.chat;

/**
 * One question and its answer in the chat list; loading while the answer is awaited.
 */
public class ChatBean {
    private String searchContent;
    private String resultContent;
    /**
     * Kept as a string, so any formatting has to happen before setTime.
     */
    private String time;
    /**
     * False by default; a row shows as waiting only after setLoading(true).
     */
    private boolean loading;

    public String getSearchContent() {
        return searchContent;
    }

    public void setSearchContent(String searchContent) {
        this.searchContent = searchContent;
    }

    public String getResultContent() {
        return resultContent;
    }

    public void setResultContent(String resultContent) {
        this.resultContent = resultContent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
