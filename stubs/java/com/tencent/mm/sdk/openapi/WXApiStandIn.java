/* Stand-in for the WeChat app behind the WeChat SDK's IWXAPI: it is always installed, keeps every request it is
   sent (read with sent()), and answers each with a success response delivered to the app's
   <package>.wxapi.WXEntryActivity; handleIntent on that intent calls onResp. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXApiStandIn implements IWXAPI {
    public static final String EXTRA_ERR_CODE = "wx_stand_in_err_code";
    public static final String EXTRA_TRANSACTION = "wx_stand_in_transaction";

    private static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    private final Context context;

    WXApiStandIn(Context context, String appId) {
        this.context = context;
    }

    public static synchronized List<BaseReq> sent() {
        return new ArrayList<BaseReq>(SENT);
    }

    public static synchronized void clearSent() {
        SENT.clear();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        synchronized (WXApiStandIn.class) {
            SENT.add(req);
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_ERR_CODE, 0);
        intent.putExtra(EXTRA_TRANSACTION, req.transaction);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResp resp = new BaseResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
