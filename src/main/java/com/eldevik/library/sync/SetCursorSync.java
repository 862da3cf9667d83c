/*
 * Collects the Cursor rows with isupload 0 and POSTs them as a JSON array under "cursors". After
 * errno 0 it marks exactly those rows uploaded. The keys match the ones GetCursorSync reads back,
 * so cursors round-trip between device and server. The callback gets an empty text except for -1
 * (an unreadable reply) and -2 (a network failure). The caller must add the request to a Volley
 * queue.
 */
package com.eldevik.library.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads the plan cursors not uploaded yet and marks them uploaded once the server has them.
 */
public class SetCursorSync {

    private static final String URL = "https://sync-server.example:8888/user/set_cursor/";

    private UploadCursorInterface mCallback;

    public interface UploadCursorInterface {
        void onUploadCursorFinished(int code, String warnInfo);
    }

    public SetCursorSync(UploadCursorInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getUploadCursorRequest(Context context) {
        // This overload builds the same request as the one without a Context.
        return getUploadCursorRequest();
    }

    public CookieRequest getUploadCursorRequest() {
        // Rows are picked when the request is built. Rows changed after that keep isupload 0, are
        // not marked by this reply, and go out with the next upload.
        final List<Cursor> cursors = Cursor.selectByCursorIsupload(0);
        JSONObject body = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (Cursor cursor : cursors) {
                array.put(new JSONObject()
                        .put("cursorId", cursor.getCursorId())
                        .put("cursorPlanid", cursor.getCursorPlanid())
                        .put("cursorPlanpackageorder", cursor.getCursorPlanpackageFinishedCount())
                        .put("cursorPlanpackageactionorder", cursor.getCursorHascurrentplanpackagefinished())
                        .put("cursorUpdatetime", cursor.getCursorUpdatetime())
                        .put("cursorIsstart", cursor.getCursorIsstart()));
            }
            body.put("cursors", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CookieRequest(Request.Method.POST, URL, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errno = response.getString("errno");
                            // On any non-zero errno the rows stay at isupload 0, so they are
                            // retried on the next upload.
                            if (errno.equals("0")) {
                                for (Cursor cursor : cursors) {
                                    cursor.setCursorIsupload(1);
                                    cursor.update();
                                }
                            }
                            mCallback.onUploadCursorFinished(Integer.parseInt(errno), "");
                        } catch (JSONException e) {
                            mCallback.onUploadCursorFinished(-1, "JSON解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onUploadCursorFinished(-2, "连接失败，请检查网络");
            }
        });
    }
}
