/*
 * Pairs a file path string with an int schedule value; both are plain properties whose setters
 * store the value unchanged.
 */
package com.weltaren.bean.home;

public class SelectFilePathBean {
    private String filePath;
    private int schedule;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getSchedule() {
        return schedule;
    }

    public void setSchedule(int schedule) {
        this.schedule = schedule;
    }
}
