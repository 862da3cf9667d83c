/* Stand-in for the WeChat SDK's WXMediaMessage: the shared message. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
