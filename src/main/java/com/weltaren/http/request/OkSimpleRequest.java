/*
 * Request that reports only code and desc; its entity is always null.
 */
package com.weltaren.http.request;

import com.google.gson.JsonElement;

//只关心是否成功，不解析data
public class OkSimpleRequest<T> extends OkRequest {

    public OkSimpleRequest(int requestId, String url) {
        super(requestId, url);
    }

    @Override
    protected Object parseEntity(JsonElement data) {
        return null;
    }
}
