/*
 * Uploads the RecordPackage rows still marked not uploaded and marks them uploaded once the server
 * accepts them. For a full sync it then downloads the server's records into the same table. The
 * sync chain enqueues its second request on MyApp's queue itself, while the first request must be
 * queued by the caller. Codes reaching the callback are the server's errno, -1 for an unreadable
 * reply and -2 for a network failure.
 */
package com.eldevik.library.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.sdk.http.Httpcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Run records and the server: uploads the RecordPackage rows not uploaded yet (then marks them),
 * and the sync request then brings the server's records into RecordPackage.
 */
public class RecordSync {

    private static final String SET_URL = "https://sync-server.example:8888/user/set_record/";
    private static final String GET_URL = "https://sync-server.example:8888/user/get_record/";

    private RecordInterface mCallback;

    public interface RecordInterface {
        void onRecordSyncFinished(int code, String warnInfo);
    }

    public RecordSync(RecordInterface callback) {
        mCallback = callback;
    }

    /**
     * Upload, then download; the callback comes once, after the download (or the first failure).
     */
    public CookieRequest getSyncRecordPackageRequest(Context context) {
        // The sync starts with the same upload as getUploadRecordPackageRequest, with downloading
        // switched on.
        return getUploadRequest(true);
    }

    public CookieRequest getUploadRecordPackageRequest() {
        return getUploadRequest(false);
    }

    private CookieRequest getUploadRequest(final boolean thenDownload) {
        // The rows to send are chosen when the request is built, not when it is sent. Rows saved
        // after this point are neither sent nor marked, and they wait for the next upload. With no
        // pending rows, an empty array is still sent.
        final List<RecordPackage> records = RecordPackage.selectByIsUpload(0);
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (RecordPackage record : records) {
                array.put(toJson(record));
            }
            body.put("records", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CookieRequest(Request.Method.POST, SET_URL, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errno = response.getString("errno");
                            if (errno.equals("0")) {
                                // Only the rows captured at build time are marked uploaded, and
                                // only after errno 0. On any other code they keep isupload 0 and
                                // are sent again next time.
                                for (RecordPackage record : records) {
                                    record.setRecordPackageIsupload(1);
                                    record.update();
                                }
                                // For a sync, the download is queued here and the method returns
                                // without calling back. The single callback then comes from the
                                // download. Because the download overwrites fields of matching
                                // rows, local changes have already been sent before that happens.
                                if (thenDownload) {
                                    MyApp.get().getRequestQueue().add(getDownloadRequest());
                                    return;
                                }
                            }
                            // This line is reached for plain uploads and for any non-zero upload
                            // errno; in the second case no download follows.
                            finished(errno);
                        } catch (JSONException e) {
                            mCallback.onRecordSyncFinished(-1, "JSON解析错误");
                        }
                    }
                }, errorListener());
    }

    private CookieRequest getDownloadRequest() {
        return new CookieRequest(Request.Method.POST, GET_URL, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errno = response.getString("errno");
                            if (errno.equals("0")) {
                                // Downloaded records are stored only on errno 0. A JSONException
                                // partway through leaves the earlier rows saved and reports -1.
                                saveRecords(response.getJSONArray("records"));
                            }
                            finished(errno);
                        } catch (JSONException e) {
                            mCallback.onRecordSyncFinished(-1, "JSON解析错误");
                        }
                    }
                }, errorListener());
    }

    /**
     * The upload and download requests each get their own listener, and both report -2 for any
     * Volley error.
     */
    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onRecordSyncFinished(-2, "连接失败，请检查网络");
            }
        };
    }

    /**
     * Integer.parseInt turns the errno string into the callback's code, for example "0" becomes 0,
     * and Httpcode supplies the matching text.
     */
    private void finished(String errno) {
        mCallback.onRecordSyncFinished(Integer.parseInt(errno), Httpcode.getCodeInfo(errno));
    }

    /**
     * A record new to this device has its run file on OSS only, so it is not uploaded there again.
     */
    private void saveRecords(JSONArray records) throws JSONException {
        for (int i = 0; i < records.length(); i++) {
            JSONObject recordJson = records.getJSONObject(i);
            RecordPackage record = RecordPackage.selectByRecordPackageId(recordJson.getInt("recordPackageId"));
            // Rows new to this device get the server's id and the OSS-uploaded flag. Rows that
            // already exist keep their own OSS flag and have only their fields replaced.
            if (record == null) {
                record = new RecordPackage();
                record.setRecordPackageId(recordJson.getInt("recordPackageId"));
                record.setRecordPackageIsossupload(1);
            }
            record.setRecordPackageDate(recordJson.getString("recordPackageDate"));
            record.setRecordPackageDistance(recordJson.getInt("recordPackageDistance"));
            record.setRecordPackageDuration(recordJson.getInt("recordPackageDuration"));
            record.setRecordPackageHeat(recordJson.getInt("recordPackageHeat"));
            record.setRecordPackageHeart(recordJson.getInt("recordPackageHeart"));
            record.setRecordPackageCadence(recordJson.getInt("recordPackageCadence"));
            record.setRecordPackageSpeedavg(recordJson.getInt("recordPackageSpeedavg"));
            record.setRecordPackagePlanname(recordJson.getString("recordPackagePlanname"));
            // Every downloaded row is marked uploaded, so the next upload does not send it back.
            record.setRecordPackageIsupload(1);
            record.update();
        }
    }

    /**
     * These keys match the ones saveRecords reads, except the id and flags.
     */
    private static JSONObject toJson(RecordPackage record) throws JSONException {
        return new JSONObject()
                .put("recordPackageId", record.getRecordPackageId())
                .put("recordPackageDate", record.getRecordPackageDate())
                .put("recordPackageDistance", record.getRecordPackageDistance())
                .put("recordPackageDuration", record.getRecordPackageDuration())
                .put("recordPackageHeat", record.getRecordPackageHeat())
                .put("recordPackageHeart", record.getRecordPackageHeart())
                .put("recordPackageCadence", record.getRecordPackageCadence())
                .put("recordPackageSpeedavg", record.getRecordPackageSpeedavg())
                .put("recordPackagePlanname", record.getRecordPackagePlanname());
    }
}
