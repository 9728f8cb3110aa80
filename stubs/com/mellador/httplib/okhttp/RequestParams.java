// Replacement for the company's HTTP helper library, over okhttp3; not the original.
package com.mellador.httplib.okhttp;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    public enum RequestType { GET, POST }

    private final RequestType type;
    private final String url;
    private final Map<String, String> params;

    private RequestParams(Builder builder) {
        this.type = builder.type;
        this.url = builder.url;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(builder.params));
    }

    public RequestType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {
        private final RequestType type;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();

        public Builder(RequestType type) {
            this.type = type;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(String key, String value) {
            params.put(key, value);
            return this;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }
}
