// Replacement for the company's HTTP helper library, over okhttp3; not the original.
package com.mellador.httplib.okhttp;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Asynchronous GET/POST over okhttp3. When the system property {@value #SERVER_PROPERTY} is set
 * (e.g. "http://127.0.0.1:8765"), scheme, host and port of every request URL are replaced by it.
 */
public class OkHttp {
    public static final String SERVER_PROPERTY = "unionsdk.server";

    private static OkHttp instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttp getInstance() {
        if (instance == null) {
            instance = new OkHttp();
        }
        return instance;
    }

    public <T> void executeGet(RequestParams params, Result<T> result) {
        HttpUrl.Builder url;
        try {
            url = target(params.getUrl()).newBuilder();
        } catch (IllegalArgumentException e) {
            result.onFail(new FailResponse<T>(e));
            return;
        }
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            url.addQueryParameter(e.getKey(), e.getValue());
        }
        enqueue(new Request.Builder().url(url.build()).get().build(), result);
    }

    public <T> void executePost(RequestParams params, Result<T> result) {
        HttpUrl url;
        try {
            url = target(params.getUrl());
        } catch (IllegalArgumentException e) {
            result.onFail(new FailResponse<T>(e));
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        enqueue(new Request.Builder().url(url).post(form.build()).build(), result);
    }

    static HttpUrl target(String url) {
        HttpUrl given = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.trim().isEmpty()) {
            return given;
        }
        HttpUrl base = HttpUrl.get(server.trim());
        return given.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private <T> void enqueue(Request request, final Result<T> result) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.onFail(new FailResponse<T>(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    result.onFail(new FailResponse<T>(e));
                    return;
                }
                result.onResponse(body);
            }
        });
    }
}
