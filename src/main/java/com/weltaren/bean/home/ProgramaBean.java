/*
 * Holds one programa record as a mutable JavaBean. Every private field has a matching getter and
 * setter that read or assign it directly, with no validation, copying or derived values, so a
 * caller fills an instance field by field and reads it back in any order. Numeric fields start at
 * 0 and text fields at null until set.
 */
package com.weltaren.bean.home;

public class ProgramaBean {
    private int programaId;
    /**
     * The explicit 0 equals the Java default for int, so an instance whose setter is never called
     * reports identity type 0 while identityTypeLabel and identityTypeColor stay null; these are
     * separate fields and nothing here keeps them consistent.
     */
    private int identityType=0;
    private String identityTypeLabel;
    private String programaType;
    private String programaNo;
    private String title;
    private String subTitle;
    private String introduce;
    private int resourceFileId;
    private String picPath;
    /**
     * Held as a String, unlike the int seq of ProgramaClassListBean. Ordering by it with String
     * comparison puts "10" before "9", so convert it with Integer.parseInt when a numeric order is
     * needed.
     */
    private String seq;
    private int ifNewest;
    private int playNum;
    private int approveStatus;
    /**
     * Both dates are kept as the exact text the setter receives, without parsing, so their format
     * depends entirely on whoever fills the bean.
     */
    private String createDate;
    private String updateDate;
    private String identityTypeColor;
    /**
     * An unset status reads as 0, so a caller cannot tell a stored 0 from a value that was never
     * assigned.
     */
    private int collectStatus;
    private int playStatus;
    private String content;

    public int getCollectStatus() {
        return collectStatus;
    }

    public void setCollectStatus(int collectStatus) {
        this.collectStatus = collectStatus;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public String getIdentityTypeColor() {
        return identityTypeColor;
    }

    public void setIdentityTypeColor(String identityTypeColor) {
        this.identityTypeColor = identityTypeColor;
    }

    public int getProgramaId() {
        return programaId;
    }

    public void setProgramaId(int programaId) {
        this.programaId = programaId;
    }

    public int getIdentityType() {
        return identityType;
    }

    public void setIdentityType(int identityType) {
        this.identityType = identityType;
    }

    public String getIdentityTypeLabel() {
        return identityTypeLabel;
    }

    public void setIdentityTypeLabel(String identityTypeLabel) {
        this.identityTypeLabel = identityTypeLabel;
    }

    public String getProgramaType() {
        return programaType;
    }

    public void setProgramaType(String programaType) {
        this.programaType = programaType;
    }

    public String getProgramaNo() {
        return programaNo;
    }

    public void setProgramaNo(String programaNo) {
        this.programaNo = programaNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getResourceFileId() {
        return resourceFileId;
    }

    public void setResourceFileId(int resourceFileId) {
        this.resourceFileId = resourceFileId;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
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

    public int getApproveStatus() {
        return approveStatus;
    }

    public void setApproveStatus(int approveStatus) {
        this.approveStatus = approveStatus;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
