/*
 * Feeds an ExpandableListView with provinces as groups and their cities as children. The
 * constructor takes the province list from the manager once and caches each province's city list
 * in a map keyed by the province object; the group and child methods read only this snapshot.
 * Child rows are bound through CityListItem using the manager's live record for the city name.
 * Group rows show the province name and an up or down arrow for their expanded state.
 */
package com.eldevik.offlinemap1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;
import com.eldevik.offlinemap1.offlinemap.R;
import com.eldevik.offlinemap1.ui.CityListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityListExpandableAdapter extends BaseExpandableListAdapter {
	private final OfflineMapManager aMapManager;
	private List<OfflineMapProvince> provinceList;
	/**
	 * Lookups use the very province objects stored from provinceList, so they match even under
	 * identity equality.
	 */
	private final Map<OfflineMapProvince, List<OfflineMapCity>> citiesInProvinces;
	private final LayoutInflater inflater;

	public CityListExpandableAdapter(Context context, OfflineMapManager aMapManager) {
		this.aMapManager = aMapManager;
		inflater = LayoutInflater.from(context);
		provinceList = new ArrayList<>();
		citiesInProvinces = new HashMap<>();
		provinceList = aMapManager.getOfflineMapProvinceList();
		for (OfflineMapProvince province : provinceList) {
			citiesInProvinces.put(province, province.getCityList());
		}
	}

	public OfflineMapCity getChild(int groupPosition, int childPosition) {
		OfflineMapProvince key = provinceList.get(groupPosition);
		return citiesInProvinces.get(key).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		CityListItem item;
        // Reuses a recycled row and its CityListItem from the tag; only a fresh inflation builds a
        // new holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.offline_map_adapter_child, parent, false);
            item = new CityListItem(convertView);
            convertView.setTag(item);
        } else {
            item = (CityListItem)convertView.getTag();
        }
        OfflineMapProvince key = provinceList.get(groupPosition);
        // Only the name is taken from the cached city; state and progress are read from the
        // manager's current record.
        OfflineMapCity mapCity = aMapManager.getItemByCityName(citiesInProvinces.get(key).get(childPosition).getCity());
        item.setData(mapCity, aMapManager);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		OfflineMapProvince key = provinceList.get(groupPosition);
		return citiesInProvinces.get(key).size();
	}

	public Object getGroup(int groupPosition) {
		return provinceList.get(groupPosition);
	}

	public int getGroupCount() {
		return provinceList.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not used, so the arrow always
        // matches isExpanded for this call.
        RelativeLayout parentLayout = (RelativeLayout)inflater.inflate(R.layout.offline_map_adapter_parent, parent, false);
        TextView parentTextView = parentLayout.findViewById(R.id.parent_text_view);
        parentTextView.setText(provinceList.get(groupPosition).getProvinceName());
        ImageView parentImageView = parentLayout.findViewById(R.id.arrow);
        if (isExpanded) {
            parentImageView.setBackgroundResource(R.drawable.offlinemap_arrow_up);
        } else {
            parentImageView.setBackgroundResource(R.drawable.offlinemap_arrow_down);
        }

		return parentLayout;
	}

	/**
	 * Ids are positions (getGroupId, getChildId), which stay tied to the same rows because neither
	 * cached list is changed after the constructor.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
