/*
 * Builds a form-encoded POST from the params added so far, sends it on one shared OkHttpClient,
 * and reports every outcome to the listener as an InfoResult. A transport failure gives
 * CODE_NO_NETWORK. A reply that cannot be read as the expected JSON gives code 500. Otherwise the
 * server's code and desc pass through, and the subclass's parseEntity runs only on success with
 * non-null data.
 */
package com.weltaren.http.request;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaren.bean.base.InfoResult;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One form POST to the server. The reply {"code", "desc", "data"} becomes an InfoResult whose
 * entity is data parsed by the subclass; a request that reaches no server gets CODE_NO_NETWORK.
 */
public abstract class OkRequest {

    /**
     * Shared by all requests: 10 s to connect, 20 s to read.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();

    protected static final Gson gson = new Gson();

    private final int requestId;
    private final String url;
    /**
     * Form fields keep the order in which they were added; adding a key again replaces its earlier
     * value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public interface OnResultListener {
        void onResult(InfoResult result);
    }

    protected OkRequest(int requestId, String url) {
        this.requestId = requestId;
        this.url = url;
    }

    public int getRequestId() {
        return requestId;
    }

    //空值不发送
    public OkRequest addParams(String key, Object value) {
        if (value != null) {
            // Numbers and other objects are sent as their String.valueOf text.
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    protected abstract Object parseEntity(JsonElement data);

    //在OkHttp的线程回调
    public void enqueue(OnResultListener listener) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onResult(new InfoResult(InfoResult.CODE_NO_NETWORK, "网络连接失败，请检查网络", null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                listener.onResult(parse(response));
            }
        });
    }

    private InfoResult parse(Response response) {
        // Try-with-resources closes the response body on every path.
        try (Response r = response) {
            JsonObject json = JsonParser.parseString(r.body().string()).getAsJsonObject();
            int code = json.get("code").getAsInt();
            // A missing or JSON null desc becomes an empty string.
            String desc = json.has("desc") && !json.get("desc").isJsonNull() ? json.get("desc").getAsString() : "";
            JsonElement data = json.get("data");
            // Error codes and empty data both carry a null entity.
            Object entity = code == InfoResult.CODE_SUCCESS && data != null && !data.isJsonNull() ? parseEntity(data) : null;
            return new InfoResult(code, desc, entity);
        } catch (Exception e) {
            return new InfoResult(500, "服务器异常", null);
        }
    }
}
