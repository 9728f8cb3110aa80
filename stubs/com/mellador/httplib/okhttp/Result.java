// Replacement for the company's HTTP helper library, over okhttp3; not the original.
package com.mellador.httplib.okhttp;

public interface Result<T> {
    void onSuccess(SuccessResponse<T> successResponse);

    void onFail(FailResponse<T> failResponse);

    void onResponse(String response);
}
