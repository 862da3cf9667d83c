package com.eldevik.library.sync;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application: a static accessor for a Context, the app's Volley queue and its database.
 */
public class MyApp extends Application {

    /**
     * Setting (system property) with the base URL that requests for the backend hosts named in the
     * sync classes (https) go to, e.g. http://127.0.0.1:8888. Unset, requests go to the named hosts.
     */
    public static final String BACKEND_URL = "backend.url";

    private static MyApp instance;
    private RequestQueue requestQueue;

    public static MyApp get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActiveAndroid.initialize(this);
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    String base = System.getProperty(BACKEND_URL);
                    if (base == null || !originalUrl.startsWith("https://")) {
                        return originalUrl;
                    }
                    int path = originalUrl.indexOf('/', "https://".length());
                    return base + (path < 0 ? "/" : originalUrl.substring(path));
                }
            }));
        }
        return requestQueue;
    }
}
