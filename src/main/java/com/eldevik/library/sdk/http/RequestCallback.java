package com.eldevik.library.sdk.http;

/**
 * The answer to a request that queued itself: the result on errno 0, else the code and its message.
 */
public interface RequestCallback<T> {

    void onSuccessResponse(T result);

    void onErrorResponse(int code, String info);
}
