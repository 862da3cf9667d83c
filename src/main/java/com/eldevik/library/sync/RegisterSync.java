/*
 * Registers an account by sending the name, password and verification code in a POST.
 * CookieRequest stores any session cookie the reply sets before the listener runs. Success brings
 * three callback calls in a fixed order; failure brings only onRegisterFinished, with the server
 * code, -1 or -2. The caller must queue the request.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.sdk.http.Httpcode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers an account with the verification code the server sent; the server's reply starts the
 * session that CookieRequest keeps.
 */
public class RegisterSync {

    private static final String URL = "https://api.example:8888/user/register/";

    private RegisterInterface mCallback;

    public interface RegisterInterface {
        void registerToMain();

        void dataRegister(String username);

        void onRegisterFinished(int code, String warnInfo);
    }

    public RegisterSync(RegisterInterface callback) {
        mCallback = callback;
    }

    /**
     * The code travels under the key "verification_key". A JSONException while building the body
     * is only printed, and the request is still built with whatever the body holds.
     */
    public CookieRequest getRegisterModel(final String username, String password, String verificationCode) {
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
                            // The order is dataRegister, then onRegisterFinished with 0, then
                            // registerToMain. So the account name is handed over before the caller
                            // learns of success and moves on.
                            if (errno.equals("0")) {
                                mCallback.dataRegister(username);
                                mCallback.onRegisterFinished(0, "注册成功");
                                mCallback.registerToMain();
                            } else {
                                mCallback.onRegisterFinished(Integer.parseInt(errno), Httpcode.getCodeInfo(errno));
                            }
                        } catch (JSONException e) {
                            mCallback.onRegisterFinished(-1, "JSON解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onRegisterFinished(-2, "连接失败，请检查网络");
            }
        });
    }
}
