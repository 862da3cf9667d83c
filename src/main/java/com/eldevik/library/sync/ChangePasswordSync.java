/*
 * Builds a POST request that sends the old and new passwords and reports the outcome through one
 * callback. The request is a CookieRequest, so it sends the stored session cookie. Nothing here
 * sends it: the caller must add the returned request to a Volley queue. Every outcome becomes a
 * code and a text: the server's errno with its text, -1 when the reply has no readable errno, and
 * -2 when the request fails at the network level.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码：服务器核对原密码后换成新密码
 */
public class ChangePasswordSync {

    private static final String URL = "https://api.example:8888/user/change_password/";

    private ChangePasswordInterface mCallback;

    public interface ChangePasswordInterface {
        void onChangePasswordFinished(int code, String warnInfo);
    }

    public ChangePasswordSync(ChangePasswordInterface callback) {
        mCallback = callback;
    }

    public JsonObjectRequest getChangePasswordModel(String oldPassword, String newPassword) {
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("old_password", oldPassword);
        paramMap.put("new_password", newPassword);

        return new CookieRequest(Request.Method.POST, URL, new JSONObject(paramMap),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errno = response.getString("errno");
                            // When errno is 2, PreferencesManager records that the session expired
                            // before the callback runs. The callback itself gets 2 as an ordinary
                            // error code with its Httpcode text.
                            if (errno.equals("2")) {
                                //session过期
                                PreferencesManager.setIsSessionExpired(true);
                            }
                            // Only errno 0 gets the fixed success text; every other code is looked
                            // up in Httpcode.
                            String warnInfo = errno.equals("0") ? "密码修改成功" : Httpcode.getCodeInfo(errno);
                            mCallback.onChangePasswordFinished(Integer.parseInt(errno), warnInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCallback.onChangePasswordFinished(-1, "JSON解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onChangePasswordFinished(-2, "连接失败，请检查网络");
            }
        });
    }
}
