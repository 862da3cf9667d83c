/* Stand-in for Aliyun OSS v1 SDK (see OSSService): hands out the one local object store. */
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {
    private static final OSSService SERVICE = new OSSService();

    public static OSSService getService() {
        return SERVICE;
    }
}
