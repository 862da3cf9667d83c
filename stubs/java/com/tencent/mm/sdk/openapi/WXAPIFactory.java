/* Stand-in for the WeChat SDK's WXAPIFactory: hands out the local WeChat stand-in (WXApiStandIn). */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context, appId);
    }
}
