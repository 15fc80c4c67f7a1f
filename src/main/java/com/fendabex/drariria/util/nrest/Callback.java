package com.fendabex.drariria.util.nrest;

/**
 * The answer to an enqueued call, delivered on the main thread. An HTTP error status arrives in
 * onResponse as an unsuccessful Response; onFailure is for calls that got no answer.
 */
public interface Callback<T> {
    void onResponse(Executor<T> call, Response<T> response);

    void onFailure(Executor<T> call, Throwable t);
}
