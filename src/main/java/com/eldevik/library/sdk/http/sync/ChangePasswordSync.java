/*
 * Keeps the two passwords until start, which builds the library request with a listener and adds
 * it to the app's shared request queue. The answer comes later through that listener, and
 * Results.deliver sends code 0 to onSuccessResponse and any other code to onErrorResponse.
 */
package com.eldevik.library.sdk.http.sync;

import com.eldevik.library.sdk.http.CommonResult;
import com.eldevik.library.sdk.http.RequestCallback;
import com.eldevik.library.sync.MyApp;

/**
 * Changes the password through library.sync.ChangePasswordSync, queued on the app's queue.
 */
public class ChangePasswordSync {

    private final String oldPassword;
    private final String newPassword;

    public ChangePasswordSync(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    /**
     * Returns as soon as the request is queued; the callback runs when the library listener
     * reports, with the code and warning text it passes.
     */
    public void start(final RequestCallback<CommonResult> callback) {
        com.eldevik.library.sync.ChangePasswordSync sync = new com.eldevik.library.sync.ChangePasswordSync(
                new com.eldevik.library.sync.ChangePasswordSync.ChangePasswordInterface() {
                    @Override
                    public void onChangePasswordFinished(int code, String warnInfo) {
                        Results.deliver(callback, code, warnInfo);
                    }
                });
        MyApp.get().getRequestQueue().add(sync.getChangePasswordModel(oldPassword, newPassword));
    }
}
