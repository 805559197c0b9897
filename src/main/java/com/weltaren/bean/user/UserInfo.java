/*
 * Mostly read-only user record. Only userId and token have setters, so those two are the only
 * values that can be replaced after deserialization.
 */
package com.weltaren.bean.user;

/**
 * The signed-in user as the server sends it; the token comes only with sign-in.
 */
public class UserInfo {
    private String userId;
    private String token;
    private String header;
    private String phone;
    private String nickName;
    /**
     * Membership details as a nested MemberInfoBean, with no setter; it may be null.
     */
    private MemberInfoBean memberInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getHeader() {
        return header;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickName() {
        return nickName;
    }

    public MemberInfoBean getMemberInfo() {
        return memberInfo;
    }
}
