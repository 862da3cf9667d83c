/*
 * Sends an empty POST that carries the stored session cookie and passes the result to one
 * callback: the server code, -1 for an unreadable reply, or -2 for a network failure. The request
 * must be added to a Volley queue by the caller.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.http.Httpcode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出登录：服务器结束当前session
 */
public class LogoutSync {

    private static final String URL = "https://api.example:8888/user/logout/";

    private LogoutModelInterface mCallback;

    public interface LogoutModelInterface {
        void onLogoutFinished(int code, String warnInfo);
    }

    public LogoutSync(LogoutModelInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getLogoutModel() {
        return new CookieRequest(Request.Method.POST, URL, new JSONObject(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errno = response.getString("errno");
                            // Unlike the other sync classes, errno 0 also gets its text from
                            // Httpcode rather than a fixed success text.
                            mCallback.onLogoutFinished(Integer.parseInt(errno), Httpcode.getCodeInfo(errno));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCallback.onLogoutFinished(-1, "JSON解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onLogoutFinished(-2, "连接失败，请检查网络");
            }
        });
    }
}
