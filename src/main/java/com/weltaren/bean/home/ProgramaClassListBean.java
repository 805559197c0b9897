/*
 * Holds one list entry as a mutable JavaBean with int ids and counters, text fields, and two extra
 * properties, resourceDuration and select, whose getters and setters assign values directly
 * without checks. Several of its field names match those in ProgramaBean, but nothing here links
 * or copies between the two classes.
 */
package com.weltaren.bean.home;

public class ProgramaClassListBean {
    private int programaClassId;
    private int programaId;
    private int resourceFileId;
    private int ifNewest;
    private int playNum;
    /**
     * This is an int here, so a String seq from ProgramaBean such as "3" must be parsed first, and
     * a non-numeric one makes Integer.parseInt throw NumberFormatException.
     */
    private int seq;
    private int approveStatus;
    private String title;
    private String introduce;
    private String picPath;
    private String createDate;
    private String updateDate;
    /**
     * Starts at 0, so an entry whose duration was never set reads as zero length; the code gives
     * no unit for it.
     */
    private int resourceDuration=0;
    /**
     * Starts false; the boolean getter is named isSelect rather than getSelect, so the JavaBean
     * property name is select.
     */
    private boolean select=false;

    public int getResourceDuration() {
        return resourceDuration;
    }

    public void setResourceDuration(int resourceDuration) {
        this.resourceDuration = resourceDuration;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getProgramaClassId() {
        return programaClassId;
    }

    public void setProgramaClassId(int programaClassId) {
        this.programaClassId = programaClassId;
    }

    public int getProgramaId() {
        return programaId;
    }

    public void setProgramaId(int programaId) {
        this.programaId = programaId;
    }

    public int getResourceFileId() {
        return resourceFileId;
    }

    public void setResourceFileId(int resourceFileId) {
        this.resourceFileId = resourceFileId;
    }

    public int getIfNewest() {
        return ifNewest;
    }

    public void setIfNewest(int ifNewest) {
        this.ifNewest = ifNewest;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
