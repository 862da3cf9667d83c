/* Stand-in for Aliyun OSS v1 SDK's OSSService: a real object store on this machine. Objects live as files
   <dir>/<bucket>/<key>, where dir is the system property "oss.dir" or java.io.tmpdir/oss-stand-in. */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

import java.io.File;

public class OSSService {
    OSSService() {
    }

    public void setApplicationContext(Context context) {
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSData getOssData(OSSBucket bucket, String key) {
        File root = new File(System.getProperty("oss.dir",
                new File(System.getProperty("java.io.tmpdir"), "oss-stand-in").getPath()));
        return new OSSData(new File(new File(root, bucket.getBucketName()), key), bucket, key);
    }
}
