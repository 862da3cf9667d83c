/*
 * Backs a flat ListView of offline-map cities: the manager's downloaded cities followed by those
 * still downloading, unless setData swaps in another list such as search results. Each row's
 * CityListItem is bound to the manager's current record for that city's name, so state and
 * progress come from the manager rather than from the stored entries. delete, setData and refresh
 * each end by notifying the list.
 */
package com.eldevik.offlinemap1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.eldevik.offlinemap1.offlinemap.R;
import com.eldevik.offlinemap1.ui.CityListItem;

import java.util.List;

public class CityListAdapter extends BaseAdapter {

	private final LayoutInflater layoutInflater;
	private final OfflineMapManager aMapManager;
	private List<OfflineMapCity> cityList;
	private int background;

	public CityListAdapter(OfflineMapManager aMapManager, Context context) {
		this.background = Color.parseColor("#E8E8EA");
		layoutInflater = LayoutInflater.from(context);
		this.aMapManager = aMapManager;
		cityList = aMapManager.getDownloadOfflineMapCityList();
		cityList.addAll(aMapManager.getDownloadingCityList());
	}

	public int getCount() {
		return cityList.size();
	}

	public OfflineMapCity getItem(int position) {
		return cityList.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        CityListItem item;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.offline_map_adapter_child, parent, false);
            // The background is applied only when a row is first inflated, so setBackground
            // affects rows created after it, not recycled ones.
            convertView.setBackgroundColor(background);
            item = new CityListItem(convertView);
            convertView.setTag(item);
		} else {
            item = (CityListItem)convertView.getTag();
        }

        OfflineMapCity mapCity = aMapManager.getItemByCityName(cityList.get(position).getCity());
        item.setData(mapCity, aMapManager);

		return convertView;
	}

	public void delete(String cityName) {
		for (int i = 0; i < cityList.size(); i++) {
			OfflineMapCity curCity = cityList.get(i);
			if (curCity.getCity().equals(cityName)) {
				cityList.remove(curCity);
				// Stepping back after a removal re-checks the index the next entry shifted into,
				// so consecutive matching entries are all removed.
				i--;
			}
		}
		notifyDataSetChanged();
	}

	public void setData(List<OfflineMapCity> data) {
		cityList = data;
		notifyDataSetChanged();
	}

	public void refresh() {
		// Clears the current list object before fetching a new one from the manager, and that
		// object may be one handed in through setData.
		cityList.clear();
		cityList = aMapManager.getDownloadOfflineMapCityList();
		cityList.addAll(aMapManager.getDownloadingCityList());
		notifyDataSetChanged();
	}

    public void setBackground(int background) {
        this.background = background;
    }
}
