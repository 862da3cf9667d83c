package com.eldevik.runsdk.sync;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.eldevik.library.data.RecordPackage;

/**
 * What the OSS upload and download share: the service set-up, the object key of a run file and
 * the record's OSS upload flag.
 */
public class OssUtils {

    public static void initOssService(OSSService ossService, Context context) {
        ossService.setApplicationContext(context.getApplicationContext());
    }

    /**
     * One folder per account, one object per run, named by the record id (the run's start time).
     */
    public static String generateOssFileName(String account, int recordId) {
        return account + "/" + recordId;
    }

    public static void setOssIsUpload(int recordId, int isOssUpload) {
        RecordPackage recordPackage = RecordPackage.selectByRecordPackageId(recordId);
        if (recordPackage != null) {
            recordPackage.setRecordPackageIsossupload(isOssUpload);
            recordPackage.update();
        }
    }
}
