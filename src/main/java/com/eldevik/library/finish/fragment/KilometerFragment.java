/*
 * Shows a list of per-kilometer rows through KilometerAdapter. setData must run before
 * onCreateView, because onCreateView hands the adapter to the ListView and reads its count.
 */
package com.eldevik.library.finish.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.finish.adapter.KilometerAdapter;
import com.eldevik.library.finish.KilometerListItem;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;

import java.util.List;

/**
 * 公里数统计的Fragment
 */
public class KilometerFragment extends Fragment {
    private KilometerAdapter adapter;

    public KilometerFragment() {
    }

    /**
     * 设置每公里数据
     *
     * @param kilometerList 包含有所有每公里数据的类似于ArrayList的List接口
     * @param context       展开ListView所需要的Context
     */
    public void setData(List<KilometerListItem> kilometerList, Context context) {
        // The list and context go straight to the adapter, which computes its bar scaling here.
        // Later changes to the list therefore do not rescale the bars.
        adapter = new KilometerAdapter(kilometerList, context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finish_kilometer_fragment, container, false);
        ListView listView = (ListView) view.findViewById(R.id.contentListView);
        listView.setAdapter(adapter);
        TextView paceTextView = (TextView)view.findViewById(R.id.paceTextView);
        // The column header uses the same "bike" package-name test that the adapter uses for its
        // pace column.
        if (FileUtils.getPackageName().contains("bike")) {
            paceTextView.setText(getResources().getString(R.string.average_speed_with_unit));
        } else {
            paceTextView.setText(getResources().getString(R.string.average_pace_with_unit));
        }
        // The empty-state view is hidden only when there are rows; otherwise it keeps the
        // visibility set in the layout.
        if (adapter.getCount() > 0) {
            View emptyLayout = view.findViewById(R.id.emptyLayout);
            emptyLayout.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
