/*
 * start builds the library logout request with a listener and adds it to the app's request queue.
 * When the listener reports, Results.deliver sends code 0 to onSuccessResponse and any other code
 * to onErrorResponse; no local preferences are touched here.
 */
package com.eldevik.library.sdk.http.sync;

import com.eldevik.library.sdk.http.CommonResult;
import com.eldevik.library.sdk.http.RequestCallback;
import com.eldevik.library.sync.MyApp;

/**
 * Ends the server session through library.sync.LogoutSync, queued on the app's queue.
 */
public class LogoutSync {

    public void start(final RequestCallback<CommonResult> callback) {
        com.eldevik.library.sync.LogoutSync sync = new com.eldevik.library.sync.LogoutSync(
                new com.eldevik.library.sync.LogoutSync.LogoutModelInterface() {
                    @Override
                    public void onLogoutFinished(int code, String warnInfo) {
                        Results.deliver(callback, code, warnInfo);
                    }
                });
        MyApp.get().getRequestQueue().add(sync.getLogoutModel());
    }
}
