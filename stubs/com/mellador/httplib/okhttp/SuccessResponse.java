// Replacement for the company's HTTP helper library, over okhttp3; not the original.
package com.mellador.httplib.okhttp;

public class SuccessResponse<T> {
    private final T data;

    public SuccessResponse(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }
}
