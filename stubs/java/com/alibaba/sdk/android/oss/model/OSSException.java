/* Stand-in for Aliyun OSS v1 SDK's OSSException: a failed put or get on the local store. */
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {
    private final String bucketName;
    private final String objectKey;

    public OSSException(String bucketName, String objectKey, String message, Throwable cause) {
        super(message, cause);
        this.bucketName = bucketName;
        this.objectKey = objectKey;
    }

    @Override
    public String toString() {
        return "OSSException[" + bucketName + "/" + objectKey + "]: " + getMessage();
    }
}
