/*
 * Builds a Volley POST request that sends the last stored user-info sync time. On reply, it either
 * copies the returned profile into the shared UserInfo and stores the new sync time, or marks the
 * session expired. Results go to the callback given at construction: the server's errno, -1 when a
 * needed field is missing or not parseable, or -2 on a network error. The request is only built
 * here, so the caller must add it to a queue.
 */
package com.eldevik.library.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.run.RunLog;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.data.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网获取用户信息
 */
public class GetUserInfoSync {

    //请求地址
    private static final String URL = "https://sync-server.example:8888/user/get_userinfo/";

    /**
     * Called from the Volley listeners without a null check, so it must be non-null.
     */
    private final GetUserInfoInterface mCallback;


    //回调接口，参数为状态码与描述
    public interface GetUserInfoInterface {
        void onGetUserInfoFinished(int errno, String desc);
    }

    public GetUserInfoSync(GetUserInfoInterface callback) {
        this.mCallback = callback;
    }

    /**
     * The context is ignored, so both overloads build the same request.
     */
    public CookieRequest getGetUserInfoModel(Context context) {
        return getGetUserInfoModel();
    }

    //获取服务
    public CookieRequest getGetUserInfoModel() {

        //要发送的内容-> JSONObject
        JSONObject jsonObj = null;
        // Sent as syn_time; only a success reply moves the stored value forward, in
        // updateUserInfo.
        int synTime =  PreferencesManager.getUserInfoSyncTime();
        Map<String, Object> params = new HashMap<>();
        params.put("syn_time", synTime);
        jsonObj = new JSONObject(params);

        //用请求地址初始化网络请求
        return new CookieRequest(Request.Method.POST, URL, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String errno = response.getString("errno");
                    if (errno.equals("0")) {
                        RunLog.i("GetUserInfoSync", "success!");
                        updateUserInfo(response);
                    } else if (errno.equals("2")) {
                        RunLog.i("GetUserInfoSync", "expired!");
                        //session过期
                        PreferencesManager.setIsSessionExpired(true);
                    }

                    // Codes other than 0 and 2 are passed on unchanged with an empty description,
                    // so "1" gives 1; code 2 is reported after the expired flag is set.
                    mCallback.onGetUserInfoFinished(Integer.parseInt(errno), "");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Also reached when updateUserInfo throws, and by then the new sync time may
                    // already be stored.
                    mCallback.onGetUserInfoFinished(-1, "JSON解析错误");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onGetUserInfoFinished(-2, "连接失败，请检查网络");
            }
        });
    }


    /**
     * 根据返回的Json中的个人信息更新UserInfo
     *
     * @param response 返回的json数据
     */
    private void updateUserInfo(JSONObject response) throws JSONException {
        // The sync time is saved first, so a reply without userinfo, or with a bad field inside
        // it, still advances it.
        int synTime = response.getInt("syn_time");
        PreferencesManager.setUserInfoSyncTime(synTime);
        if (response.has("userinfo")) {
            JSONObject userInfoJsonObj = response.getJSONObject("userinfo");

            String nickname = userInfoJsonObj.getString("nickname");
            int sex = userInfoJsonObj.getInt("sex");
            int height = userInfoJsonObj.getInt("height");
            int weight = userInfoJsonObj.getInt("weight");
            String birthdayStr = userInfoJsonObj.getString("birthday");
            String bindMac = userInfoJsonObj.getString("device_id");

            // Every field is read before any setter runs, so a missing field throws before
            // UserInfo is changed.
            UserInfo userInfo = UserInfo.getUserInfo();
            userInfo.setNickname(nickname);
            userInfo.setHeight(height);
            userInfo.setWeight(weight);
            userInfo.setGender(sex);
            userInfo.setBindMac(bindMac);
            userInfo.setBirthday(birthdayStr);
            userInfo.commit();
        }
    }
}
