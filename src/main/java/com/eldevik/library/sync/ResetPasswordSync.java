/*
 * Sends the account name, new password and verification code in a POST and reports one code and
 * text to the callback. The server's errno comes back with a fixed text for 0 and Httpcode text
 * otherwise; -1 means an unreadable reply and -2 a network failure. As a CookieRequest it sends
 * any stored cookie and stores any new one. The caller must queue it.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.http.Httpcode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets a new password for an account, proved by the verification code the server sent.
 */
public class ResetPasswordSync {

    private static final String URL = "https://api.example:8888/user/reset_password/";

    private ResetPasswordInterface mCallback;

    public interface ResetPasswordInterface {
        void onResetPasswordFinished(int errorCode, String warnInfo);
    }

    public ResetPasswordSync(ResetPasswordInterface callback) {
        mCallback = callback;
    }

    public CookieRequest getResetPasswordModel(String username, String password, String verificationCode) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
            body.put("verification_key", verificationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CookieRequest(Request.Method.POST, URL, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errno = response.getString("errno");
                            // Only errno 0 gets the fixed reset text; other codes are looked up in
                            // Httpcode. The same errno, parsed to an int, goes out as the code.
                            String warnInfo = errno.equals("0") ? "密码已重置" : Httpcode.getCodeInfo(errno);
                            mCallback.onResetPasswordFinished(Integer.parseInt(errno), warnInfo);
                        } catch (JSONException e) {
                            mCallback.onResetPasswordFinished(-1, "JSON解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onResetPasswordFinished(-2, "连接失败，请检查网络");
            }
        });
    }
}
