/*
 * Sends the account name and password in a POST. The CookieRequest stores any session cookie the
 * reply sets before the listener runs. On success the callback gets three calls in a fixed order;
 * on failure it gets only onLoginFinished, with the server code, -1 or -2. The caller must queue
 * the returned request.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.http.Httpcode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with an account (phone number or email) and password; the server's reply starts the
 * session that CookieRequest keeps.
 */
public class LoginSync {

    private static final String URL = "https://api.example:8888/user/login/";

    private LoginModelInterface mCallback;

    public interface LoginModelInterface {
        void loginToMain();

        void dataLogin(String username);

        void onLoginFinished(int code, String warnInfo);
    }

    public LoginSync(LoginModelInterface callback) {
        mCallback = callback;
    }

    /**
     * username is final because the listener uses it later. A JSONException from building the body
     * is only printed, and the request is still built with whatever the body holds.
     */
    public CookieRequest getLoginModel(final String username, String password) {
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CookieRequest(Request.Method.POST, URL, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errno = response.getString("errno");
                            // The order is dataLogin, then onLoginFinished with 0, then
                            // loginToMain. So account data is handed over before the caller is
                            // told of success and moves to the main screen.
                            if (errno.equals("0")) {
                                mCallback.dataLogin(username);
                                mCallback.onLoginFinished(0, "登录成功");
                                mCallback.loginToMain();
                            } else {
                                mCallback.onLoginFinished(Integer.parseInt(errno), Httpcode.getCodeInfo(errno));
                            }
                        } catch (JSONException e) {
                            mCallback.onLoginFinished(-1, "JSON解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onLoginFinished(-2, "连接失败，请检查网络");
            }
        });
    }
}
