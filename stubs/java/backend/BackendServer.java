/*
 * Stand-in for the app's backend (see README): a small HTTP server on 127.0.0.1 that keeps
 * accounts, verification codes, sessions, user info, plan cursors and run records in memory and
 * answers the app's requests by that state. A verification code is written to the log, where an
 * SMS would bring it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {

    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000;

    private static class Account {
        String password;
        JSONObject userinfo;
        int synTime;
        final Map<Integer, JSONObject> cursors = new LinkedHashMap<Integer, JSONObject>();
        final Map<Integer, JSONObject> records = new LinkedHashMap<Integer, JSONObject>();
    }

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, Long> codeTimes = new HashMap<String, Long>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public List<String> log() {
        return new ArrayList<String>(log);
    }

    private void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JSONObject reply;
        String cookie = null;
        try {
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
            String user = session == null ? null : sessions.get(session);
            Account account = user == null ? null : accounts.get(user);
            switch (path.endsWith("/") ? path : path + "/") {
                case "/user/get_verification_key/":
                    reply = verificationKey(body);
                    break;
                case "/user/register/":
                    reply = register(body);
                    break;
                case "/user/login/":
                    reply = login(body);
                    break;
                case "/user/reset_password/":
                    reply = resetPassword(body);
                    break;
                default:
                    reply = account == null ? errno(2) : withSession(path, body, user, account, session);
            }
            if (reply.has("session")) {
                cookie = "session=" + reply.remove("session") + "; Path=/";
            }
        } catch (JSONException e) {
            reply = errno(1);
        }
        log(path + " -> " + reply.optString("errno"));
        byte[] out = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (cookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", cookie);
        }
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject withSession(String path, JSONObject body, String user, Account account, String session)
            throws JSONException {
        switch (path.endsWith("/") ? path : path + "/") {
            case "/user/change_password/":
                if (!account.password.equals(body.getString("old_password"))) {
                    return errno(13);
                }
                account.password = body.getString("new_password");
                return errno(0);
            case "/user/logout/":
                sessions.remove(session);
                return errno(0);
            case "/user/set_userinfo/":
                account.userinfo = body.getJSONObject("userinfo");
                account.synTime = Math.max(account.synTime + 1, (int) (System.currentTimeMillis() / 1000));
                return errno(0).put("syn_time", account.synTime);
            case "/user/get_userinfo/": {
                JSONObject reply = errno(0).put("syn_time", account.synTime);
                if (body.optInt("syn_time") < account.synTime) {
                    reply.put("userinfo", account.userinfo);
                }
                return reply;
            }
            case "/user/get_cursor/":
                return errno(0).put("cursors", new JSONArray(account.cursors.values()));
            case "/user/set_cursor/": {
                JSONArray cursors = body.getJSONArray("cursors");
                for (int i = 0; i < cursors.length(); i++) {
                    account.cursors.put(cursors.getJSONObject(i).getInt("cursorPlanid"), cursors.getJSONObject(i));
                }
                return errno(0);
            }
            case "/user/get_record/":
                return errno(0).put("records", new JSONArray(account.records.values()));
            case "/user/set_record/": {
                JSONArray records = body.getJSONArray("records");
                for (int i = 0; i < records.length(); i++) {
                    account.records.put(records.getJSONObject(i).getInt("recordPackageId"), records.getJSONObject(i));
                }
                return errno(0);
            }
            default:
                return errno(1);
        }
    }

    private JSONObject verificationKey(JSONObject body) throws JSONException {
        String username = body.getString("username");
        boolean exists = accounts.containsKey(username);
        if (body.getInt("is_register") == 1 && exists) {
            return errno(10);
        }
        if (body.getInt("is_register") == 0 && !exists) {
            return errno(12);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(username, code);
        codeTimes.put(username, System.currentTimeMillis());
        log("verification code for " + username + ": " + code);
        return errno(0);
    }

    private boolean takeCode(String username, String code) {
        Long time = codeTimes.get(username);
        if (time == null || System.currentTimeMillis() - time > CODE_LIFETIME_MS || !code.equals(codes.get(username))) {
            return false;
        }
        codes.remove(username);
        codeTimes.remove(username);
        return true;
    }

    private JSONObject register(JSONObject body) throws JSONException {
        String username = body.getString("username");
        if (accounts.containsKey(username)) {
            return errno(10);
        }
        if (!takeCode(username, body.getString("verification_key"))) {
            return errno(11);
        }
        Account account = new Account();
        account.password = body.getString("password");
        account.userinfo = new JSONObject().put("nickname", "").put("sex", 1).put("height", 170)
                .put("weight", 60).put("birthday", "1990-01-01").put("device_id", "");
        accounts.put(username, account);
        return newSession(username);
    }

    private JSONObject login(JSONObject body) throws JSONException {
        Account account = accounts.get(body.getString("username"));
        if (account == null) {
            return errno(12);
        }
        if (!account.password.equals(body.getString("password"))) {
            return errno(13);
        }
        return newSession(body.getString("username"));
    }

    private JSONObject resetPassword(JSONObject body) throws JSONException {
        String username = body.getString("username");
        Account account = accounts.get(username);
        if (account == null) {
            return errno(12);
        }
        if (!takeCode(username, body.getString("verification_key"))) {
            return errno(11);
        }
        account.password = body.getString("password");
        return errno(0);
    }

    private JSONObject newSession(String username) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes) {
            id.append(String.format("%02x", b));
        }
        sessions.put(id.toString(), username);
        return errno(0).put("session", id.toString());
    }

    private static String session(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        for (String part : cookieHeader.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("session")) {
                return kv[1];
            }
        }
        return null;
    }

    private static JSONObject errno(int errno) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("errno", String.valueOf(errno));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return reply;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8");
        return text.isEmpty() ? "{}" : text;
    }
}
