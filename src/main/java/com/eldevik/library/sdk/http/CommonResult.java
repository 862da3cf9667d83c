package com.eldevik.library.sdk.http;

/**
 * A reply that carries nothing but its errno and the message for it.
 */
public class CommonResult {

    public final int code;
    public final String info;

    public CommonResult(int code, String info) {
        this.code = code;
        this.info = info;
    }
}
