/*
 * List adapter over offline map cities that starts with the manager's downloaded cities, followed
 * by those still downloading. Each row is drawn by a ViewHolder from the manager's current record
 * for that city's name. setData lets a caller swap in another list, such as search results.
 */
package com.eldevik.library.offlinemap;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;

import java.util.List;

class CityListAdapter extends BaseAdapter {
    private List<OfflineMapCity> cityList;
    private Context context;
    private LayoutInflater layoutInflater;
    private OfflineMapManager aMapManager;
    /**
     * Applied only when a row view is first inflated, so setBackground affects rows inflated
     * afterwards, not recycled ones.
     */
    private int background = Color.parseColor("#E8E8EA");

    public CityListAdapter(OfflineMapManager aMapManager, Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.aMapManager = aMapManager;
        cityList = aMapManager.getDownloadOfflineMapCityList();
        cityList.addAll(aMapManager.getDownloadingCityList());
    }

    @Override
    public int getCount() {
        return cityList.size();
    }

    @Override
    public OfflineMapCity getItem(int i) {
        return cityList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so callers go by position.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.offline_map_adapter_child, parent, false);
            view.setBackgroundColor(background);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The city is looked up again by name so that its state comes from the manager, not from
        // the list entry, which may be older.
        OfflineMapCity mapCity = aMapManager.getItemByCityName(cityList.get(i).getCity());
        holder.setData(context, mapCity, aMapManager);
        return view;
    }

    public void delete(String city) {
        for (int i = 0; i < cityList.size(); i++) {
            OfflineMapCity mapCity = cityList.get(i);
            // A null city matches no entry, since equals is called on the stored name.
            if (mapCity.getCity().equals(city)) {
                cityList.remove(mapCity);
            }
        }
        notifyDataSetChanged();
    }

    public void setData(List<OfflineMapCity> cityList) {
        this.cityList = cityList;
        notifyDataSetChanged();
    }

    public void refresh() {
        cityList.clear();
        // Rebuilt in the same order as in the constructor: downloaded cities first, then those
        // still downloading.
        cityList = aMapManager.getDownloadOfflineMapCityList();
        cityList.addAll(aMapManager.getDownloadingCityList());
        notifyDataSetChanged();
    }

    public void setBackground(int backgroundColor) {
        this.background = backgroundColor;
    }
}
