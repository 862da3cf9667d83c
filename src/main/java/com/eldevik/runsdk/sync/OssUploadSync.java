/*
 * Uploads text to OSS in the background. A run record goes to the package-chosen bucket under a
 * name built from the account and record id; the resting heart-rate string goes to a shared bucket
 * under "rhr/" plus the account. Record uploads report success or failure per record id, and after
 * success they set the record's is-upload flag to 1 through OssUtils, while heart-rate uploads
 * only log. The one-argument constructor sets up OSS without a bucket, account or callback, so
 * asyncUploadRunningData needs the two-argument one.
 */
package com.eldevik.runsdk.sync;

import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.Calendar;
import java.util.Date;

public class OssUploadSync {
    private static final String TAG = "OssDataModel";

    /**
     * Per instance here, unlike the static one in OssDownloadSync, and each constructor
     * initializes it.
     */
    private final OSSService ossService = OSSServiceProvider.getService();    // 获取OSS服务实例

    /**
     * Set only by the two-argument constructor, as are mCallback and userAccount.
     */
    private OSSBucket bucket;


    private OssUploadInterface mCallback;

    public interface OssUploadInterface {
        void onAsyncUploadSuccess(int recordId);

        void onAsyncUploadFailure(int recordId);
    }

    private String userAccount;

    /**
     * Lifts the calling thread's StrictMode checks, as the download side does, before OSS setup.
     */
    public OssUploadSync(Context context) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        OssUtils.initOssService(ossService, context);
    }

    public OssUploadSync(Context context, OssUploadInterface callback) {
        this(context);
        //按包名选择bucket
        if (FileUtils.getPackageName().contains("bike"))
            bucket = ossService.getOssBucket("demo-bike");
        else
            bucket = ossService.getOssBucket("demo-run");

        this.mCallback = callback;

        UserInfo userInfo = UserInfo.getUserInfo();
        userAccount = userInfo.getAccount();
    }

    public void asyncUploadRunningData(final int recordId, String runningData) {

        //要上传的数据
        byte[] data = runningData.getBytes();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        // Same name that OssDownloadSync builds for the same account and record id.
        String fileName = OssUtils.generateOssFileName(userAccount, recordId);

        //参数: 云空间, 放在云端的文件名
        OSSData ossData = ossService.getOssData(bucket, fileName);
        ossData.setData(data, "text/txt");
        //异步上传
        ossData.uploadInBackground(new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                //上传成功
                Log.d(TAG, "[onSuccess] - " + objectKey + " upload success!");
                // The callback runs before the record's is-upload flag is set to 1.
                mCallback.onAsyncUploadSuccess(recordId);

                //上传完成，将is_upload置为1
                OssUtils.setOssIsUpload(recordId, 1);
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                //上传进度更新, 可以更新客户端的上传进度条
                Log.d(TAG, "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                //上传失败
                Log.e(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
                // The record's is-upload flag is left as it was.
                mCallback.onAsyncUploadFailure(recordId);
            }
        });
    }

    /**
     * 异步上传静息心率
     */
    public void asyncUploadHeartRate(String heartRateRecords) {

        //上传的bucket
        OSSBucket heartRateBucket = ossService.getOssBucket("demo-public");

        //要上传的数据
        byte[] data = heartRateRecords.getBytes();

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));

        //云端的心率文件名
        String fileName = "rhr/" + UserInfo.getUserInfo().getAccount();

        //参数: 云空间, 放在云端的文件名
        OSSData ossData = ossService.getOssData(heartRateBucket, fileName);
        ossData.setData(data, "text/txt");
        //异步上传，不回调结果
        ossData.uploadInBackground(new SaveCallback() {
            @Override
            public void onSuccess(String objectKey) {
                //上传成功
                Log.d(TAG, "[onSuccess] - " + objectKey + " upload success!");
            }

            @Override
            public void onProgress(String objectKey, int byteCount, int totalSize) {
                //上传进度更新, 可以更新客户端的上传进度条
                Log.d(TAG, "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
            }

            @Override
            public void onFailure(String objectKey, OSSException ossException) {
                //上传失败
                Log.e(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
            }
        });
    }

}
