/*
 * Sends an empty POST body and, on errno 0, writes each returned cursor into the local Cursor
 * table, matched by plan id. It then records one started plan as the account's current plan. The
 * callback always gets an empty text except in the two failure cases: -1 for an unreadable reply
 * and -2 for a network failure. The returned request must be added to a Volley queue by the
 * caller.
 */
package com.eldevik.library.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.PrefNames;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the account's plan cursors from the server into the Cursor table; the started plan
 * updated last becomes the current plan.
 */
public class GetCursorSync {

    private static final String URL = "https://sync-server.example:8888/user/get_cursor/";

    private GetCursorInterface mCallback;

    public interface GetCursorInterface {
        void onGetCursorFinished(int stateCode, String warnInfo);
    }

    public GetCursorSync(GetCursorInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getGetCursorRequest(final Context context) {
        return new CookieRequest(Request.Method.POST, URL, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errno = response.getString("errno");
                            // Cursors are saved only on errno 0. Any other code reaches the
                            // callback with the local table unchanged.
                            if (errno.equals("0")) {
                                saveCursors(context, response.getJSONArray("cursors"));
                            }
                            // saveCursors runs before this line. If it throws partway through the
                            // array, the catch reports -1, the cursors already written stay saved,
                            // and the current plan is not updated.
                            mCallback.onGetCursorFinished(Integer.parseInt(errno), "");
                        } catch (JSONException e) {
                            mCallback.onGetCursorFinished(-1, "JSON解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onGetCursorFinished(-2, "连接失败，请检查网络");
            }
        });
    }

    /**
     * A cursor whose plan id already has a row updates that row; otherwise a new row is created.
     * The JSON keys are the same ones SetCursorSync sends, so a cursor round-trips field for
     * field.
     */
    private void saveCursors(Context context, JSONArray cursors) throws JSONException {
        Cursor latest = null;
        for (int i = 0; i < cursors.length(); i++) {
            JSONObject cursorJson = cursors.getJSONObject(i);
            Cursor cursor = Cursor.selectByPlanId(cursorJson.getInt("cursorPlanid"));
            if (cursor == null) {
                cursor = new Cursor();
            }
            cursor.setCursorId(cursorJson.getInt("cursorId"));
            cursor.setCursorPlanid(cursorJson.getInt("cursorPlanid"));
            cursor.setCursorPlanpackageFinishedCount(cursorJson.getInt("cursorPlanpackageorder"));
            cursor.setCursorHascurrentplanpackagefinished(cursorJson.getInt("cursorPlanpackageactionorder"));
            cursor.setCursorUpdatetime(cursorJson.getInt("cursorUpdatetime"));
            cursor.setCursorIsstart(cursorJson.getInt("cursorIsstart"));
            // Rows from the server are marked uploaded, so SetCursorSync, which picks rows with
            // isupload 0, does not send them back.
            cursor.setCursorIsupload(1);
            cursor.update();
            // Only started cursors compete, and a strict greater-than keeps the first one on ties.
            // For example, plan 3 (started, time 100), plan 5 (started, time 200) and plan 7 (not
            // started, time 300) make plan 5 current.
            if (cursor.getCursorIsstart() == 1
                    && (latest == null || cursor.getCursorUpdatetime() > latest.getCursorUpdatetime())) {
                latest = cursor;
            }
        }
        // If no returned cursor is started, or the array is empty, the stored current plan id is
        // left as it was.
        if (latest != null) {
            context.getSharedPreferences(PrefNames.ACCOUNT_PREF, Context.MODE_PRIVATE).edit()
                    .putInt(PrefNames.CURRENT_PLAN_ID, latest.getCursorPlanid()).commit();
        }
    }
}
