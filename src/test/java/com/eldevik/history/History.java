package com.eldevik.history;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.finish.FinishActivityModel;
import com.eldevik.library.finish.KilometerListItem;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sync.MyApp;
import com.eldevik.run.AppDriver;
import com.eldevik.run.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

import static com.eldevik.run.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Helpers for the history tests: sessions on the backend stand-in, runs as the running screen saves them. */
final class History {

    private History() {
    }

    /** The OSS stand-in's store for a test, in the app's cache (the oss.dir setting). */
    static File ossDir() {
        File dir = new File(MyApp.get().getCacheDir(), "oss");
        System.setProperty("oss.dir", dir.getPath());
        return dir;
    }

    /** Opens a saved run's summary as the running screens (from 1: just finished) or the history tab do. */
    static Activity openSummary(AppDriver driver, Class<? extends Activity> screen, int start, int from) {
        return driver.start(new Intent(MyApp.get(), screen).putExtra("fileName", "" + start).putExtra("from", from));
    }

    /** The record is on the server and the run file in OSS, both marked uploaded. */
    static void assertUploaded(BackendServer server, File ossDir, String username, String cookie, int start)
            throws Exception {
        waitFor(() -> RecordPackage.selectByRecordPackageId(start).getRecordPackageIsossupload() == 1);
        assertEquals(1, RecordPackage.selectByRecordPackageId(start).getRecordPackageIsupload());
        assertEquals(start, serverRecords(server, cookie).getJSONObject(0).getInt("recordPackageId"));
        assertEquals(FileUtils.readRunFile("" + start), ossObject(ossDir, username, start));
    }

    static String ossObject(File ossDir, String username, int start) throws Exception {
        return new String(Files.readAllBytes(new File(ossDir, "demo-run/" + username + "/" + start).toPath()), "UTF-8");
    }

    /** Another install logs in to the account; returns its session cookie. */
    static String login(BackendServer server, String username) throws Exception {
        String[] cookie = new String[1];
        assertEquals("0", post(server, "/user/login/", new JSONObject().put("username", username)
                .put("password", "secret1"), cookie).getString("errno"));
        return cookie[0];
    }

    /** The map stand-in's ground where nothing is drawn. */
    static final int GROUND = 0xFFF2EFE9;

    /** The route map's top-left corner as drawn: shaded by the background overlay, away from the route. */
    static int mapCorner(Activity summary) {
        Bitmap[] shot = new Bitmap[1];
        ((MapView) summary.findViewById(R.id.map)).getMap().getMapScreenShot(b -> shot[0] = b);
        ShadowLooper.idleMainLooper();
        return shot[0].getPixel(1, 1);
    }

    /** How many of the summary's tab fragments show. */
    static int shownTabs(Activity summary) {
        ViewGroup tabs = (ViewGroup) summary.findViewById(R.id.fragment_container);
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /** A run that another install uploaded: its record on the server, its run file in the OSS store. */
    static void uploadedElsewhere(BackendServer server, String cookie, File ossDir, String username, int start, int km)
            throws Exception {
        File local = new File(MyApp.get().getFilesDir(), runFile(start, km, 0));
        File object = new File(ossDir, "demo-run/" + username + "/" + start);
        object.getParentFile().mkdirs();
        assertTrue(local.renameTo(object));
        JSONObject record = new JSONObject().put("recordPackageId", start).put("recordPackageDate", "2024-4-20")
                .put("recordPackageDistance", km * 1000).put("recordPackageDuration", km * 300)
                .put("recordPackageHeat", km * 60000).put("recordPackageHeart", 140).put("recordPackageCadence", 170)
                .put("recordPackageSpeedavg", 3).put("recordPackagePlanname", "自由跑");
        assertEquals("0", post(server, "/user/set_record/", new JSONObject().put("records", new JSONArray().put(record)),
                new String[]{cookie}).getString("errno"));
    }

    /** This install signed in as the account: the cookie kept as CookieRequest keeps it, the account in UserInfo. */
    static void signIn(String username, String cookie) {
        useSession(cookie);
        UserInfo.clearUserInfo();
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setAccount(username);
        userInfo.commit();
    }

    static JSONArray serverRecords(BackendServer server, String cookie) throws Exception {
        return post(server, "/user/get_record/", new JSONObject(), new String[]{cookie}).getJSONArray("records");
    }

    static int time(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 0, 0);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /**
     * The run file of a run of the given kilometres at 5'00''/km with the heart rate at 140,
     * as RunningActivityModel writes it (mode 0 outdoor, 1 treadmill).
     */
    static String runFile(int start, int km, int mode) throws Exception {
        List<LatLng> route = new ArrayList<>();
        List<Double> heart = new ArrayList<>();
        List<Double> altitude = new ArrayList<>();
        List<Double> cadence = new ArrayList<>();
        List<Double> pace = new ArrayList<>();
        List<KilometerListItem> kms = new ArrayList<>();
        for (int i = 0; i <= km * 10; i++) {
            route.add(new LatLng(45.75 + i * 0.0009, 126.63));   // Harbin
        }
        for (int s = 0; s < km * 300; s += 10) {
            heart.add(140.0);
            altitude.add(400.5 + s / 100);
            cadence.add(170.0);
            pace.add(5.0);
        }
        for (int i = 1; i <= km; i++) {
            KilometerListItem k = new KilometerListItem();
            k.index = i;
            k.duration = 290 + 10 * i;
            k.averagePace = k.duration / 60.0;
            k.averageHeartRate = 140;
            kms.add(k);
        }
        FinishActivityModel model = new FinishActivityModel(route, heart, altitude, cadence, pace, kms,
                km * 1000, km * 60000, km * 300, "自由跑", 0, start, route.get(0), mode);
        model.saveToFile("" + start, MyApp.get());
        return "" + start;
    }

    /** A finished run as the running screen leaves it: its row (not uploaded yet) and its run file. */
    static RecordPackage saveRun(int start, int km, int mode) throws Exception {
        runFile(start, km, mode);
        return saveRecord(start, km);
    }

    static RecordPackage saveRecord(int start, int km) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(start * 1000L);
        RecordPackage r = new RecordPackage();
        r.setRecordPackageId(start);
        r.setRecordPackageDate(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH));
        r.setRecordPackageDistance(km * 1000);
        r.setRecordPackageDuration(km * 300);
        r.setRecordPackageHeat(km * 60000);
        r.setRecordPackageHeart(140);
        r.setRecordPackageCadence(170);
        r.setRecordPackageSpeedavg(3);
        r.setRecordPackagePlanname("自由跑");
        r.insert();
        return r;
    }
}
