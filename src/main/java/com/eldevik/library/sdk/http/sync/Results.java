package com.eldevik.library.sdk.http.sync;

import com.eldevik.library.sdk.http.CommonResult;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sdk.http.RequestCallback;

class Results {

    /**
     * errno 0 is a success; any other code (and -1/-2 for a bad reply or no connection) an error.
     */
    static void deliver(RequestCallback<CommonResult> callback, int code, String info) {
        if (code == Httpcode.SUCCESS) {
            callback.onSuccessResponse(new CommonResult(code, info));
        } else {
            callback.onErrorResponse(code, info);
        }
    }
}
