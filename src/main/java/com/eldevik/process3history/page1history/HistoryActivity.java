/*
 * Supplies the history page's cursor download: it queues the request built by GetCursorSync on the
 * app-wide request queue, with this activity as the callback, and then calls finishOneDownload for
 * any status or response.
 */
package com.eldevik.process3history.page1history;

import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.GetCursorSync;
import com.eldevik.library.sync.MyApp;

public class HistoryActivity extends com.eldevik.library.history.HistoryActivity
        implements GetCursorSync.GetCursorInterface{

    @Override
    protected void syncGetCursor() {
        GetCursorSync getCursorSync = new GetCursorSync(this);
        CookieRequest getCursorRequest = getCursorSync.getGetCursorRequest(this);
        MyApp.get().getRequestQueue().add(getCursorRequest);
    }

    @Override
    public void onGetCursorFinished(int status, String response) {
        finishOneDownload();
    }

}
