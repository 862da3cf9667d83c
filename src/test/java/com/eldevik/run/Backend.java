package com.eldevik.run;

import android.content.Context;

import com.eldevik.library.sync.MyApp;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Talks to the backend stand-in as another client would, and waits for the app's replies from it. */
public final class Backend {

    private Backend() {
    }

    /** Starts the backend stand-in on a free port of this machine and points the app at it (the backend.url setting). */
    public static BackendServer startServer() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty(MyApp.BACKEND_URL, server.url());
        return server;
    }

    /** Makes the app hold this session, as CookieRequest keeps it after login. */
    public static void useSession(String cookie) {
        MyApp.get().getSharedPreferences("CookiePref", Context.MODE_PRIVATE).edit().putString("cookie", cookie).commit();
    }

    /** Idles the main looper until the condition holds (Volley and OSS answer from their own threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The last verification code the server "sent" to this user (its log stands in for the SMS). */
    public static String code(BackendServer server, String username) {
        String prefix = "verification code for " + username + ": ";
        String code = null;
        for (String line : server.log()) {
            if (line.startsWith(prefix)) {
                code = line.substring(prefix.length());
            }
        }
        return code;
    }

    /** Registers an account over HTTP as another install would; returns its session cookie. */
    public static String createAccount(BackendServer server, String username, String password) throws Exception {
        post(server, "/user/get_verification_key/", new JSONObject().put("username", username)
                .put("usertype", 0).put("is_register", 1), null);
        String[] cookie = new String[1];
        assertEquals("0", post(server, "/user/register/", new JSONObject().put("username", username)
                .put("password", password).put("verification_key", code(server, username)), cookie)
                .getString("errno"));
        return cookie[0];
    }

    /** A request as a client of the protocol; cookie[0] is sent when set and replaced by Set-Cookie. */
    public static JSONObject post(BackendServer server, String path, JSONObject body, String[] cookie)
            throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null && cookie[0] != null) {
            c.setRequestProperty("Cookie", cookie[0]);
        }
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        String set = c.getHeaderField("Set-Cookie");
        if (cookie != null && set != null) {
            cookie[0] = set.split(";")[0];
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
