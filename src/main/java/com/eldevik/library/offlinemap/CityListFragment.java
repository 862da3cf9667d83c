/*
 * Fragment with two views of the same offline map manager: a grouped, expandable city list and a
 * flat search result list that takes its place once a search runs. setData must be called before
 * onCreateView, because both adapters are built there from the manager and context it stores.
 * Clicks in either list go to ViewHolder.onCityClick, which starts, pauses or resumes a city's
 * download. The host activity calls notifyDataSetChanged as download progress arrives.
 */
package com.eldevik.library.offlinemap;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.eldevik.offlinemap1.adapter.CityListExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

public class CityListFragment extends Fragment {
    private EditText searchEditText;
    private ListView searchListView;
    private Context context;
    private OfflineMapManager aMapManager;
    private CityListAdapter searchResultAdapter;
    private CityListExpandableAdapter cityListExpandableAdapter;
    private ExpandableListView expandableListView;

    public void setData(OfflineMapManager aMapManager, Context context) {
        this.aMapManager = aMapManager;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offlinemap_city_list_fragment, container, false);

        searchEditText = (EditText) view.findViewById(R.id.searchEditText);
        ImageButton searchButton = (ImageButton) view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(searchEditText.getText().toString());
            }
        });
        searchListView = (ListView) view.findViewById(R.id.searchListView);
        // The search adapter first holds the downloaded and downloading cities, but stays hidden
        // until the first search.
        searchResultAdapter = new CityListAdapter(aMapManager, context);
        searchListView.setAdapter(searchResultAdapter);
        searchListView.setVisibility(View.INVISIBLE);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OfflineMapCity offlineMapCity = searchResultAdapter.getItem(position);
                ViewHolder.onCityClick(offlineMapCity, aMapManager);
                // Only the expandable list is redrawn here; search rows pick up the new state when
                // the activity's download callback refreshes both adapters.
                cityListExpandableAdapter.notifyDataSetChanged();
            }
        });

        cityListExpandableAdapter = new CityListExpandableAdapter(context, aMapManager);
        expandableListView = (ExpandableListView) view.findViewById(R.id.main_expandable_listview);
        // Removes the default group arrow.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(cityListExpandableAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView exListView, View v, int groupPosition, int childPosition, long id) {
                OfflineMapCity offlineMapCity = cityListExpandableAdapter.getChild(groupPosition, childPosition);
                ViewHolder.onCityClick(offlineMapCity, aMapManager);
                cityListExpandableAdapter.notifyDataSetChanged();
                // Returning true marks the child click as handled.
                return true;
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws both lists on each start, so downloads that moved on while the fragment was
        // hidden show their current state.
        notifyDataSetChanged();
    }

    private void search(String searchContent) {
        expandableListView.setVisibility(View.INVISIBLE);
        searchListView.setVisibility(View.VISIBLE);
        // Matching is a case-sensitive substring test on the name of every offline city the
        // manager lists, so an empty query matches all of them. Example: the query ab matches a
        // city named Cabo but not one named ABC.
        List<OfflineMapCity> cityList = aMapManager.getOfflineMapCityList();
        List<OfflineMapCity> searchCityList = new ArrayList<OfflineMapCity>();
        for (OfflineMapCity city : cityList) {
            if (city.getCity().contains(searchContent)) {
                searchCityList.add(city);
            }
        }
        searchResultAdapter.setData(searchCityList);
    }

    /**
     * Valid only after onCreateView, because both adapters are created there.
     */
    public void notifyDataSetChanged() {
        cityListExpandableAdapter.notifyDataSetChanged();
        searchResultAdapter.notifyDataSetChanged();
    }

}
