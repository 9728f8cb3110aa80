// Replacement for the company's HTTP helper library, over okhttp3; not the original.
package com.mellador.httplib.okhttp;

public class FailResponse<T> {
    private final Exception exception;
    private final String message;

    public FailResponse(Exception exception) {
        this.exception = exception;
        this.message = exception == null ? null : String.valueOf(exception.getMessage());
    }

    public FailResponse(String message) {
        this.exception = null;
        this.message = message;
    }

    public Exception getException() {
        return exception;
    }

    public String getMessage() {
        return message;
    }
}
