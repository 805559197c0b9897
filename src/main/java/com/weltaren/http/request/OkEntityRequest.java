/*
 * Request whose success data is a single JSON object, parsed by Gson into an instance of the given
 * class.
 */
package com.weltaren.http.request;

import com.google.gson.JsonElement;

//data为一个对象
public class OkEntityRequest<T> extends OkRequest {

    private final Class<T> cls;

    public OkEntityRequest(int requestId, String url, Class<T> cls) {
        super(requestId, url);
        this.cls = cls;
    }

    @Override
    protected Object parseEntity(JsonElement data) {
        return gson.fromJson(data, cls);
    }
}
