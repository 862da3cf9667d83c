/*
 * Holds the click behaviour shared by both city lists, and a substring search over the manager's
 * full city list.
 */
package com.eldevik.offlinemap1.model;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.ArrayList;
import java.util.List;

public class CityListModel {

    // States: 4 downloaded, 0 downloading, 2 waiting, 1 unzipping, 3 paused
    public static void onCityClick(OfflineMapCity city, OfflineMapManager aMapManager) {
        // Looks the city up by name so the decision uses its current state; downloaded, waiting
        // and unzipping cities are left alone.
        int status = aMapManager.getItemByCityName(city.getCity()).getState();

        if (status != 4) {
            if (status == 0) {
                // pause() takes no city argument, so it acts on the manager as a whole.
                aMapManager.pause();
            } else if ((status != 2) && (status != 1)) {
                // Paused and any unlisted state both go to downloadByCityName; a failure is only
                // printed.
                if (status == 3) {
                    try {
                        aMapManager.downloadByCityName(city.getCity());
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        aMapManager.downloadByCityName(city.getCity());
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static List<OfflineMapCity> getFilteredCityList(
            OfflineMapManager aMapManager, String searchContent) {
        List<OfflineMapCity> allCityList = aMapManager.getOfflineMapCityList();
        List<OfflineMapCity> filteredCityList = new ArrayList<>();
        for (OfflineMapCity city : allCityList) {
            // Case-sensitive substring match; an empty search matches every city.
            if (city.getCity().contains(searchContent)) {
                filteredCityList.add(city);
            }
        }
        return filteredCityList;
    }
}
