/* Stand-in for Aliyun OSS v1 SDK's OSSBucket: names a bucket (a directory of the local store). */
package com.alibaba.sdk.android.oss.storage;

public class OSSBucket {
    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }
}
