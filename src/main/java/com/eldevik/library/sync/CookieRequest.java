/*
 * Both overrides use the same private preferences file and key, so a cookie saved from any reply
 * is sent with every later CookieRequest from any of the sync classes. Volley runs
 * parseNetworkResponse before it delivers the reply to the listener. So by the time a login or
 * register callback runs, the new cookie is already stored.
 */
package com.eldevik.library.sync;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request that carries the session: it keeps the cookie that the server sets (at login or
 * register) and sends it back with every later request.
 */
public class CookieRequest extends JsonObjectRequest {

    private static final String COOKIE_PREF = "CookiePref";
    private static final String COOKIE = "cookie";

    public CookieRequest(int method, String url, JSONObject jsonRequest,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        String cookie = MyApp.get().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).getString(COOKIE, "");
        // An empty stored value means there is no session yet, and no Cookie header is added.
        if (!cookie.equals("")) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String setCookie = response.headers.get("Set-Cookie");
        if (setCookie != null) {
            // Only the text before the first semicolon is kept, which is the name=value pair:
            // "sid=abc; Path=/" is stored as "sid=abc". Any later reply that carries Set-Cookie
            // overwrites it.
            MyApp.get().getSharedPreferences(COOKIE_PREF, Context.MODE_PRIVATE).edit()
                    .putString(COOKIE, setCookie.split(";")[0]).commit();
        }
        return super.parseNetworkResponse(response);
    }
}
