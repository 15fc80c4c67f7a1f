package com.fendabex.drariria.util.nrest;

/**
 * An HTTP answer: the status code, the parsed body on success, the raw text on error.
 */
public class Response<T> {
    private final int code;
    private final T body;
    private final String errorBody;

    public Response(int code, T body, String errorBody) {
        this.code = code;
        this.body = body;
        this.errorBody = errorBody;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public T body() {
        return body;
    }

    public String errorBody() {
        return errorBody;
    }
}
