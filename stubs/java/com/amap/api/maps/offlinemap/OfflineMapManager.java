/*
 * Stand-in for AMap's offline map SDK (see README): a fixed catalogue of city maps whose downloads
 * are simulated on the main looper, one city at a time. Finished cities are remembered in
 * SharedPreferences, so a new manager sees them as downloaded.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OfflineMapManager {
    /**
     * Unlike the SDK, which downloads over the network and can fail, this stub only ever reports
     * statuses 0 to 4 and never calls onCheckUpdate or onRemove.
     */
    public interface OfflineMapDownloadListener {
        /** status: 0 downloading, 1 unzipping, 2 waiting, 3 paused, 4 done, -1/101/102/103 failed. */
        void onDownload(int status, int completeCode, String name);

        void onCheckUpdate(boolean hasNew, String name);

        void onRemove(boolean success, String name, String describe);
    }

    static final int LOADING = 0;
    static final int UNZIP = 1;
    static final int WAITING = 2;
    static final int PAUSE = 3;
    static final int SUCCESS = 4;
    static final int NOT_DOWNLOADED = 6;
    /**
     * Nothing is fetched, unlike the SDK: a tick every 200 ms adds 10 percent, so a city starting
     * at 0 reports 10 through 100 on ticks one to ten, unzipping on tick eleven and done on tick
     * twelve, 2.4 s after start.
     */
    static final long STEP_MS = 200;
    static final int STEP_PERCENT = 10;
    private static final String PREFS = "amap_offlinemap";
    private static final String KEY_DOWNLOADED = "downloaded";

    // Province, then city name and map size in bytes, pairwise.
    private static final String[][] CATALOGUE = {
            {"陕西省", "西安市", "58213760", "咸阳市", "21470822", "宝鸡市", "18245591", "延安市", "12873004"},
            {"广东省", "广州市", "86403218", "深圳市", "79512667", "珠海市", "19364480"},
            {"浙江省", "杭州市", "71240953", "宁波市", "45817336", "温州市", "38902115"},
            {"四川省", "成都市", "82975104", "绵阳市", "23618907"},
    };

    private final SharedPreferences prefs;
    private final OfflineMapDownloadListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
    private final List<OfflineMapCity> waiting = new ArrayList<OfflineMapCity>();
    private OfflineMapCity current;
    private final Runnable step = new Runnable() {
        @Override
        public void run() { step(); }
    };

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.listener = listener;
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> downloaded = prefs.getStringSet(KEY_DOWNLOADED, Collections.<String>emptySet());
        for (String[] row : CATALOGUE) {
            OfflineMapProvince province = new OfflineMapProvince(row[0]);
            for (int i = 1; i < row.length; i += 2) {
                OfflineMapCity city = new OfflineMapCity(row[i], Long.parseLong(row[i + 1]));
                if (downloaded.contains(city.getCity())) {
                    city.state = SUCCESS;
                    city.completeCode = 100;
                }
                province.getCityList().add(city);
            }
            provinces.add(province);
        }
    }

    public List<OfflineMapProvince> getOfflineMapProvinceList() {
        return new ArrayList<OfflineMapProvince>(provinces);
    }

    public List<OfflineMapCity> getOfflineMapCityList() {
        List<OfflineMapCity> all = new ArrayList<OfflineMapCity>();
        for (OfflineMapProvince p : provinces) {
            all.addAll(p.getCityList());
        }
        return all;
    }

    /** The live entry for the name, or null for a city not in the catalogue. */
    public OfflineMapCity getItemByCityName(String name) {
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.getCity().equals(name)) return city;
        }
        return null;
    }

    public List<OfflineMapCity> getDownloadOfflineMapCityList() {
        List<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.state == SUCCESS) list.add(city);
        }
        return list;
    }

    /** Cities downloading, unzipping, waiting or paused. */
    public List<OfflineMapCity> getDownloadingCityList() {
        List<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity city : getOfflineMapCityList()) {
            if (city.state >= LOADING && city.state <= PAUSE) list.add(city);
        }
        return list;
    }

    /** Starts (or resumes) the city, or queues it while another downloads. */
    public void downloadByCityName(String name) throws AMapException {
        OfflineMapCity city = getItemByCityName(name);
        if (city == null) {
            throw new AMapException("no offline map for city: " + name);
        }
        if (city == current || city.state == WAITING || city.state == SUCCESS) {
            return;
        }
        if (current == null) {
            start(city);
        } else {
            city.state = WAITING;
            waiting.add(city);
            listener.onDownload(WAITING, city.completeCode, name);
        }
    }

    /** Pauses the running download; queued cities keep waiting until a download next finishes. */
    public void pause() {
        if (current == null) return;
        handler.removeCallbacks(step);
        OfflineMapCity city = current;
        current = null;
        city.state = PAUSE;
        listener.onDownload(PAUSE, city.completeCode, city.getCity());
    }

    /** Stops the running and queued downloads; the listener hears nothing more. */
    public void destroy() {
        handler.removeCallbacks(step);
        current = null;
        waiting.clear();
    }

    private void start(OfflineMapCity city) {
        current = city;
        city.state = LOADING;
        listener.onDownload(LOADING, city.completeCode, city.getCity());
        handler.postDelayed(step, STEP_MS);
    }

    private void step() {
        OfflineMapCity city = current;
        if (city.state == LOADING && city.completeCode < 100) {
            city.completeCode = Math.min(100, city.completeCode + STEP_PERCENT);
            listener.onDownload(LOADING, city.completeCode, city.getCity());
            handler.postDelayed(step, STEP_MS);
        } else if (city.state == LOADING) {
            city.state = UNZIP;
            listener.onDownload(UNZIP, city.completeCode, city.getCity());
            handler.postDelayed(step, STEP_MS);
        } else {
            current = null;
            city.state = SUCCESS;
            Set<String> downloaded = new HashSet<String>(
                    prefs.getStringSet(KEY_DOWNLOADED, Collections.<String>emptySet()));
            downloaded.add(city.getCity());
            prefs.edit().putStringSet(KEY_DOWNLOADED, downloaded).apply();
            listener.onDownload(SUCCESS, city.completeCode, city.getCity());
            if (!waiting.isEmpty()) {
                start(waiting.remove(0));
            }
        }
    }
}
