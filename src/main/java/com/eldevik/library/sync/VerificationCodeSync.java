/*
 * Builds a POST request asking the server to send a verification key to a username, which may be a
 * cell phone number or an email. getParams tags the username with a usertype and the register
 * flag. The response listener maps errno to a message through Httpcode and, only on errno "0",
 * also asks the callback to start its countdown. -1 and -2 mark parse and network failures, and
 * the caller must queue the returned request.
 */
package com.eldevik.library.sync;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.sdk.http.Httpcode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeSync {

    private static final String URL = "https://api.example:8888/user/get_verification_key/";
    private VerificationCodeInterface mCallback;

    public interface VerificationCodeInterface{
        void onGetVerificationCodeFinished(int errCode, String errInfo);

        void startCountdown();
    }

    public VerificationCodeSync(VerificationCodeInterface callback) {
        mCallback = callback;
    }

    public JsonObjectRequest getVerificationCodeModel(String username, int isRegister){

        // The map from getParams is turned into the JSON body: {"username", "usertype",
        // "is_register"}.
        JSONObject jsonObject = new JSONObject(getParams(username, isRegister));

        return new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String errnoStr = response.getString("errno");
                            String errInfo = Httpcode.getCodeInfo(errnoStr);
                            // The result callback always runs first, so startCountdown follows a
                            // success report and never arrives without one.
                            mCallback.onGetVerificationCodeFinished(Integer.parseInt(errnoStr), errInfo);
                            if (errnoStr.equals("0")) {  // 成功
                                mCallback.startCountdown();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mCallback.onGetVerificationCodeFinished(-1, "JSON解析错误");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String errInfo = "验证码发送失败,请检查网络";
                mCallback.onGetVerificationCodeFinished(-2, errInfo);
            }
        });
    }

    private Map<String, Object> getParams(String username, int isRegister){
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("username", username);

        // Anything Httpcode.isCellPhoneNumber rejects is sent as usertype 1, the email type, even
        // if it is neither format.
        if (Httpcode.isCellPhoneNumber(username)){ // 手机号
            paramMap.put("usertype", 0);
        }else { // 邮箱
            paramMap.put("usertype", 1);
        }
        paramMap.put("is_register", isRegister);

        return paramMap;
    }

}
