/* Stand-in for the WeChat SDK's BaseResp: WeChat's answer to a request, delivered through handleIntent. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String transaction;
}
