/*
 * One shared Gson converts objects to JSON and JSON back to objects or typed lists. The read
 * methods return null or an empty list instead of throwing on malformed JSON.
 */
package com.weltaren.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class GsonUtils {

    private static final GsonUtils instance = new GsonUtils();

    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    //空或无法解析的文本返回null
    public <T> T jsonToClass(String json, Class<T> cls) {
        try {
            // Gson also returns null for null or empty input, so callers must handle null in every
            // case.
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            return null;
        }
    }

    //空或无法解析的文本返回空列表
    public <T> List<T> jsonToList(String json, Class<T> cls) {
        try {
            // getParameterized builds List<cls> at run time, so the elements are real cls objects
            // rather than maps. For example, cls UserInfo gives a List<UserInfo>.
            List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
            return list == null ? new ArrayList<>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }
}
