/*
 * Holds the server base URL and the address of each endpoint. Each address is built by string
 * concatenation when the class is first loaded, so later changes to the system property have no
 * effect.
 */
package com.weltaren.utils;

/**
 * Server addresses. Every URL is BASE_URL plus the endpoint name; BASE_URL comes from the system
 * property weltaren.baseUrl.
 */
public class Constants {

    /**
     * Read once at class load, with a local fallback. The value must end with a slash, because
     * endpoint names are appended directly: a base ending in api without the slash gives
     * apiuserLogin.
     */
    public static final String BASE_URL = System.getProperty("weltaren.baseUrl", "http://127.0.0.1:8089/api/");

    /**
     * These fields are public and not final, so any code can reassign an endpoint at run time.
     */
    public static String userLogin = BASE_URL + "userLogin";
    public static String selectUserInfoDetail = BASE_URL + "selectUserInfoDetail";
    public static String logout = BASE_URL + "logout";
    public static String selectProgramaTypeList = BASE_URL + "selectProgramaTypeList";
    public static String selectProgramaList = BASE_URL + "selectProgramaList";
    public static String selectProgramaDetail = BASE_URL + "selectProgramaDetail";
    public static String selectFilePath = BASE_URL + "selectFilePath";
    public static String selectProgramaClassList = BASE_URL + "selectProgramaClassList";
    public static String selectProgramaVoiceList = BASE_URL + "selectProgramaVoiceList";
    public static String updateUserProgramaCollectStatus = BASE_URL + "updateUserProgramaCollectStatus";
    public static String updateUserProgramaPlayStatus = BASE_URL + "updateUserProgramaPlayStatus";
    public static String selectMyProgramaCollectList = BASE_URL + "selectMyProgramaCollectList";
    public static String selectUserProgramaList = BASE_URL + "selectUserProgramaList";
    public static String selectShuZiRenUrl = BASE_URL + "selectShuZiRenUrl";
    public static String selectMemberList = BASE_URL + "selectMemberList";
    public static String selectPayModeList = BASE_URL + "selectPayModeList";
    public static String appSubmitPay = BASE_URL + "appSubmitPay";
    public static String selectChatAnswer = BASE_URL + "selectChatAnswer";
}
