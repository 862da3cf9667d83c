/* Stand-in for AMap's offline map SDK (see README): one city's offline map and its download state. */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private final String city;
    private final long size;
    int state = OfflineMapManager.NOT_DOWNLOADED;
    int completeCode;

    OfflineMapCity(String city, long size) { this.city = city; this.size = size; }
    public String getCity() { return city; }

    /** Download size in bytes. */
    public long getSize() { return size; }

    /** 0 downloading, 1 unzipping, 2 waiting, 3 paused, 4 downloaded, 6 not downloaded. */
    public int getState() { return state; }

    /** Percent downloaded. */
    public int getcompleteCode() { return completeCode; }
}
