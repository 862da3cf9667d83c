/*
 * Shows the province-grouped city list and a search box whose results appear in a separate
 * ListView in the same spot. setData must supply the manager before onCreateView, because both
 * adapters are built there from it. Clicking a city in either list hands it to
 * CityListModel.onCityClick, which starts or pauses its download. notifyDataSetChanged redraws
 * both lists with the manager's current states.
 */
package com.eldevik.offlinemap1.ui;

import android.app.Fragment;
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
import com.eldevik.offlinemap1.adapter.CityListAdapter;
import com.eldevik.offlinemap1.adapter.CityListExpandableAdapter;
import com.eldevik.offlinemap1.model.CityListModel;
import com.eldevik.offlinemap1.offlinemap.R;

public class CityListFragment extends Fragment {
    private EditText searchEditText;
    private ListView searchListView;
    private CityListExpandableAdapter cityListExpandableAdapter;
    private OfflineMapManager aMapManager;
    private ExpandableListView expandableListView;
    private CityListAdapter searchResultAdapter;

    public void setData(OfflineMapManager aMapManager) {
        this.aMapManager = aMapManager;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.offlinemap_city_list_fragment, container, false);
        initSearchViews(view);
        initCityList(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        notifyDataSetChanged();
    }

    /**
     * Both adapters exist only after onCreateView, so this must not run before the view is built.
     */
    public void notifyDataSetChanged() {
        cityListExpandableAdapter.notifyDataSetChanged();
        searchResultAdapter.notifyDataSetChanged();
    }

    private void initSearchViews(View view) {
        searchEditText = view.findViewById(R.id.searchEditText);
        ImageButton searchButton = view.findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String searchContent = searchEditText.getText().toString();
                // Search swaps the visible list: the province list is hidden and the result list
                // is shown in its place.
                expandableListView.setVisibility(View.INVISIBLE);
                searchListView.setVisibility(View.VISIBLE);
                // The empty view comes from the fragment's own layout, so an unmatched search
                // shows it instead of a blank list.
                searchListView.setEmptyView(getView().findViewById(android.R.id.empty));
                searchResultAdapter.setData(CityListModel.getFilteredCityList(aMapManager, searchContent));
            }
        });
        searchListView = view.findViewById(R.id.searchListView);
        // Until the first search this adapter holds the downloaded and downloading cities, though
        // its list stays hidden.
        searchResultAdapter = new CityListAdapter(aMapManager, getActivity());
        searchListView.setAdapter(searchResultAdapter);
        searchListView.setVisibility(View.INVISIBLE);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                OfflineMapCity city = searchResultAdapter.getItem(position);
                CityListModel.onCityClick(city, aMapManager);
                // Only the province list is notified here; the result rows pick up the new state
                // on the next notifyDataSetChanged, such as the one run after a download callback
                // in the activity.
                cityListExpandableAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initCityList(View view) {
        cityListExpandableAdapter = new CityListExpandableAdapter(this.getActivity(), aMapManager);
        expandableListView = view.findViewById(R.id.main_expandable_listview);
        // Removes the default group indicator, since getGroupView draws its own arrow.
        expandableListView.setGroupIndicator(null);
        expandableListView.setAdapter(cityListExpandableAdapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                OfflineMapCity city = cityListExpandableAdapter.getChild(groupPosition, childPosition);
                CityListModel.onCityClick(city, aMapManager);
                cityListExpandableAdapter.notifyDataSetChanged();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }
}
