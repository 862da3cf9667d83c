/*
 * Downloads objects from OSS in the background. A run record, named from the account and record
 * id, is written to a file in the run directory; the account's resting heart rate comes from a
 * shared bucket and is saved through FileUtils. The bucket for run records and the account are
 * fixed at construction, while the OSSService is static and set up again by each constructor.
 * Outcomes reach the callback from the OSS success and failure callbacks, and progress is only
 * logged.
 */
package com.eldevik.runsdk.sync;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetBytesCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OssDownloadSync {
    private static final String TAG = "OssDownloadModel";

    /**
     * Static, so every instance shares it, and each constructor runs initOssService on it again.
     */
    private static final OSSService ossService = OSSServiceProvider.getService();
    private final OSSBucket bucket;

    private final OssDownloadInterface mCallback;

    public interface OssDownloadInterface {
        void onAsyncDownloadRunningDataSuccess(int recordId);

        void onAsyncDownloadRunningDataFailure(int recordId);

        void onAsyncDownloadHeartRateSuccess();

        void onAsyncDownloadHeartRateFailure();
    }

    /**
     * Captured at construction for run records, while the heart-rate download reads the account
     * anew on each call.
     */
    private final String userAccount;

    public OssDownloadSync(Context context, OssDownloadInterface callback) {
        // permitAll replaces the calling thread's StrictMode policy, lifting the checks on disk
        // and network work on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        OssUtils.initOssService(ossService, context);


        //按包名选择bucket
        if (FileUtils.getPackageName().contains("run"))
            bucket = ossService.getOssBucket("demo-run");
        else
            bucket = ossService.getOssBucket("demo-bike");

        this.mCallback = callback;

        UserInfo userInfo = UserInfo.getUserInfo();
        userAccount = userInfo.getAccount();
    }



    public void asyncDownloadRunningData(final int recordId) {

        //在OSS中已有文件名
        String fileName = OssUtils.generateOssFileName(userAccount, recordId);

        //参数: 云空间, 放在云端的文件名
        OSSData data = ossService.getOssData(bucket, fileName);

        data.getInBackground(new GetBytesCallback() {//异步方式
            @Override
            public void onSuccess(String objectKey, byte[] bytes) {
                //下载成功
                Log.d(TAG, "[onSuccess] - " + objectKey + " length: " + bytes.length);

                //创建存储目录
                File dir = new File(FileUtils.getRunParentPath());
                // The mkdirs result is not checked; if the directory is still missing,
                // createNewFile throws IOException and the failure path runs.
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                FileOutputStream fop = null;
                try {
                    // Named by record id alone, so downloading the same id again overwrites the
                    // file.
                    File file = new File(FileUtils.getRunParentPath() + "/" + recordId);
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    //覆盖写入
                    fop = new FileOutputStream(file);

                    fop.write(bytes);

                    // Closed here on success, while the catch closes it when writing fails.
                    fop.flush();
                    fop.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (fop != null) {
                        try {
                            fop.close();
                        } catch (IOException ignored) {
                        }
                    }
                    // Local write errors report the same failure as a failed download.
                    mCallback.onAsyncDownloadRunningDataFailure(recordId);
                    return;
                }

                mCallback.onAsyncDownloadRunningDataSuccess(recordId);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                //下载进度更新, 可以更新客户端的下载进度条
                Log.d(TAG, "[onProgress] - current download: " + objectKey + " bytes:" + byteCount + " in total:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.e(TAG, "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());

                mCallback.onAsyncDownloadRunningDataFailure(recordId);
            }
        });
    }


    /**
     * 异步下载在云端的心率
     */
    public void asyncDownloadHeartRate() {

        //心率所在的bucket
        OSSBucket heartRateBucket = ossService.getOssBucket("demo-public");

        //云端的心率文件名
        String fileName = "rhr/" + UserInfo.getUserInfo().getAccount();

        //参数: 云空间, 放在云端的文件名
        OSSData data = ossService.getOssData(heartRateBucket, fileName);

        data.getInBackground(new GetBytesCallback() {
            @Override
            public void onSuccess(String objectKey, byte[] bytes) {
                //下载成功
                Log.d(TAG, "[onSuccess] - " + objectKey + " length: " + bytes.length);
                try {
                    // An IOException from saving is reported as a failure, and success is reported
                    // only after the save returns.
                    FileUtils.saveToHeartRateFiles(bytes, "resting_heart_rates");
                } catch (IOException e) {
                    e.printStackTrace();
                    mCallback.onAsyncDownloadHeartRateFailure();
                    return;
                }
                mCallback.onAsyncDownloadHeartRateSuccess();
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                //下载进度更新, 可以更新客户端的下载进度条
                Log.d(TAG, "[onProgress] - current download: " + objectKey + " bytes:" + byteCount + " in total:" + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                Log.e(TAG, "[onFailure] - download " + objectKey + " failed!\n" + ossException.toString());
                mCallback.onAsyncDownloadHeartRateFailure();
            }
        });
    }
}
