package com.eldevik.library.offlinemap;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.maps.offlinemap.OfflineMapManager;

/**
 * Downloaded tab: the manager's downloaded cities followed by the ones still downloading. A click
 * pauses or resumes a download as in the city list.
 */
public class DownloadedListFragment extends Fragment {
    private OfflineMapManager aMapManager;
    private Context context;
    private CityListAdapter adapter;

    public void setData(OfflineMapManager aMapManager, Context context) {
        this.aMapManager = aMapManager;
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.offlinemap_city_downloaded_list_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        adapter = new CityListAdapter(aMapManager, context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ViewHolder.onCityClick(adapter.getItem(position), aMapManager);
                adapter.refresh();
            }
        });
        return view;
    }

    /** Called on every download callback, also before this tab was first shown. */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.refresh();
        }
    }
}
