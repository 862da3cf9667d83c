/*
 * Builds a Volley POST request that uploads the locally stored user profile, or returns null when
 * the profile is already flagged as uploaded. getSetUserInfoModel reads UserInfo, and getParams
 * wraps its fields into a {"userinfo": {...}} body. The returned CookieRequest reports every
 * outcome through the callback given to the constructor. On errno "0" the server's sync time is
 * saved to SharedPreferences and the profile is flagged as uploaded, so later calls return null
 * until that flag changes. Nothing here sends the request; the caller must add it to a request
 * queue.
 */
package com.eldevik.library.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.library.data.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUserInfoSync {

    private static final String URL = "https://api.example:8888/user/set_userinfo/";

    private SetUserInfoInterface mCallback;

    public interface SetUserInfoInterface{
        void onSetUserInfoFinished(int errCode, String errInfo);
    }

    public SetUserInfoSync(SetUserInfoInterface callback) {
        mCallback = callback;
    }

    /**
     * Uses the context from MyApp.get(), which is also the context later used to open
     * SharedPreferences.
     */
    public CookieRequest getSetUserInfoModel() {
        return getSetUserInfoModel(MyApp.get());
    }

    public CookieRequest getSetUserInfoModel(final Context context){

        final UserInfo userInfo = UserInfo.getUserInfo();

        // An isupload of 1 means a previous upload succeeded. Callers get null instead of a
        // request and must check for it.
        if (userInfo.getIsupload() == 1){
            return null;
        }

        JSONObject jsonObj = getParams(userInfo);

        return new CookieRequest(Request.Method.POST, URL, jsonObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errorno = response.getString("errno");
                            // The server errno goes to the callback as-is, with an empty message,
                            // whether or not it is a success. This happens before the sync time is
                            // stored.
                            mCallback.onSetUserInfoFinished(Integer.parseInt(errorno), "");
                            if (errorno.equals("0")){
                                SharedPreferences syncTimePreferences = context.getSharedPreferences("SyncTimePref",
                                        Context.MODE_PRIVATE);
                                updateSharedPrefs(syncTimePreferences, response.getInt("syn_time"), userInfo);
                            }
                        } catch (JSONException e) {
                            mCallback.onSetUserInfoFinished(-1, "JSON解析错误");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCallback.onSetUserInfoFinished(-2, "连接失败，请检查网络");
            }
        });
    }

    /**
     * Stores the server timestamp under "userinfo_syn_time" and only then sets the upload flag.
     * commit() writes synchronously, so both are persisted before the listener returns.
     */
    private void updateSharedPrefs(SharedPreferences preferences, int timestamp, UserInfo userInfo){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("userinfo_syn_time", timestamp);
        editor.commit();
        userInfo.setIsupload(1);
        userInfo.commit();
    }

    /**
     * Builds the body as {"userinfo": {"nickname", "height", "weight", "sex", "birthday",
     * "device_id"}}, where sex comes from getGender and device_id from getBindMac. A failed put is
     * only logged, so a partly filled object can still be sent.
     */
    private JSONObject getParams(UserInfo userInfo){
        String nickname = userInfo.getNickname();
        int sex = userInfo.getGender();
        int height = userInfo.getHeight();
        int weight = userInfo.getWeight();
        String device_id = userInfo.getBindMac();
        String birthday = userInfo.getBirthday();

        JSONObject userInfoMap = new JSONObject();
        try {
            userInfoMap.put("nickname", nickname);
            userInfoMap.put("height", height);
            userInfoMap.put("weight", weight);
            userInfoMap.put("sex", sex);
            userInfoMap.put("birthday", birthday);
            userInfoMap.put("device_id", device_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject paramMap = new JSONObject();
        try {
            paramMap.put("userinfo", userInfoMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return paramMap;
    }

}
