/*
 * Rates GPS reception as weak or strong and pushes the rating to a GPSListener. addGpsListener
 * switches GPS on in the location proxy, then registers a status listener that re-rates the
 * visible satellites on every status event. It also reports weak once straight away, so the caller
 * has a state before the first event arrives.
 */
package com.eldevik.library.gps;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class GPSUtils {
    public static final int SIGNAL_STRONG = 2;
    public static final int SIGNAL_WEAK = 1;

    public interface GPSListener {
        public void setState(int state);
    }


    public static void addGpsListener(LocationManagerProxy locationManagerProxy, final GPSListener listener) {
        locationManagerProxy.setGpsEnable(true);
        locationManagerProxy.addGpsStatusListener(new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                GpsStatus status = locationManagerProxy.getGpsStatus(null);
                Iterator<GpsSatellite> it = status.getSatellites().iterator();
                int maxSatellites = status.getMaxSatellites();
                int count = 0;
                List<Float> snrList = new ArrayList<Float>();
                while (it.hasNext() && count <= maxSatellites) {
                    GpsSatellite s = it.next();
                    snrList.add(s.getSnr());
                }
                Object[] snrArray = snrList.toArray();
                Arrays.sort(snrArray);
                // SNRs sort ascending, so index length-4 holds the fourth-best signal. Strong
                // needs at least four satellites, with that fourth one at 20 or more; e.g. 10, 22,
                // 25, 30, 35 picks 22, which is strong.
                if (4 > snrArray.length || (Float) snrArray[snrArray.length - 4] < 20f) {
                    listener.setState(SIGNAL_WEAK);
                } else {
                    listener.setState(SIGNAL_STRONG);
                }
            }
        });
        listener.setState(SIGNAL_WEAK);
    }
}
