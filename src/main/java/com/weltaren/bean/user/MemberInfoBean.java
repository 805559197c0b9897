/*
 * Carries a member record as plain properties and implements Serializable, so instances can pass
 * through Java object serialization; each setter stores its argument as given.
 */
package com.weltaren.bean.user;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding, removing
 * or retyping a field changes it, and earlier serialized instances then fail to deserialize with
 * InvalidClassException.
 */
public class MemberInfoBean implements Serializable{

    /**
     * "userMemberId": 0,
     * "identityType": 0,
     * "identityTypeLabel": "string",
     * "memberStatus": 0,
     * "memberDate": "2018-06-06T08:47:09.460Z"
     */

    private int userMemberId;
    private int identityType;
    private String identityTypeLabel;
    private int memberStatus;
    /**
     * Kept as raw text rather than a date type, so no parsing or time zone handling happens here.
     */
    private String memberDate;


    public int getUserMemberId() {
        return userMemberId;
    }

    public void setUserMemberId(int userMemberId) {
        this.userMemberId = userMemberId;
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

    public String getMemberDate() {
        return memberDate;
    }

    public void setMemberDate(String memberDate) {
        this.memberDate = memberDate;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }
}
