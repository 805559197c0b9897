/*
 * Request whose success data is a JSON array, parsed by Gson into a List of the given class.
 */
package com.weltaren.http.request;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

//data为一个列表
public class OkEntityListRequest<T> extends OkRequest {

    private final Class<T> cls;

    public OkEntityListRequest(int requestId, String url, Class<T> cls) {
        super(requestId, url);
        this.cls = cls;
    }

    @Override
    protected Object parseEntity(JsonElement data) {
        // getParameterized carries the element type so that the items come back as T.
        return gson.fromJson(data, TypeToken.getParameterized(java.util.List.class, cls).getType());
    }
}
