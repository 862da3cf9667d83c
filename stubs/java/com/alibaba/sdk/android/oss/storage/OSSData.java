/* Stand-in for Aliyun OSS v1 SDK's OSSData: one object (a file of the local store). Upload and download run
   on a new thread, and the callback is called from that thread. */
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class OSSData {
    private final File file;
    private final OSSBucket bucket;
    private final String key;
    private byte[] data;

    public OSSData(File file, OSSBucket bucket, String key) {
        this.file = file;
        this.bucket = bucket;
        this.key = key;
    }

    /**
     * The content type is ignored here, while the SDK sends it as the object's Content-Type.
     */
    public void setData(byte[] data, String contentType) {
        this.data = data;
    }

    public void uploadInBackground(final SaveCallback callback) {
        final byte[] bytes = data;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (bytes == null) {
                    callback.onFailure(key, new OSSException(bucket.getBucketName(), key, "no data set", null));
                    return;
                }
                try {
                    file.getParentFile().mkdirs();
                    Files.write(file.toPath(), bytes);
                } catch (IOException e) {
                    callback.onFailure(key, new OSSException(bucket.getBucketName(), key, "write failed", e));
                    return;
                }
                callback.onProgress(key, bytes.length, bytes.length);
                callback.onSuccess(key);
            }
        }).start();
    }

    public void getInBackground(final GetBytesCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes;
                try {
                    if (!file.isFile()) {
                        throw new OSSException(bucket.getBucketName(), key, "NoSuchKey", null);
                    }
                    bytes = Files.readAllBytes(file.toPath());
                } catch (OSSException e) {
                    callback.onFailure(key, e);
                    return;
                } catch (IOException e) {
                    callback.onFailure(key, new OSSException(bucket.getBucketName(), key, "read failed", e));
                    return;
                }
                callback.onProgress(key, bytes.length, bytes.length);
                callback.onSuccess(key, bytes);
            }
        }).start();
    }
}
