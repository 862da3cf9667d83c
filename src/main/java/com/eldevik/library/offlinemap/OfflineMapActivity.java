/*
 * Screen for managing AMap offline maps, with a city list tab and a downloaded tab shown in one
 * container. One OfflineMapManager is created with this activity as its download listener and
 * handed to both fragments, so both tabs work on the same download state. Each download callback
 * posts UPDATE_LIST, and the handler then refreshes both fragments through the main thread's
 * message queue. Tab icons and the divider color follow the package name, and the manager is
 * destroyed with the activity.
 */
package com.eldevik.library.offlinemap;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.eldevik.library.sdk.utils.FileUtils;

public class OfflineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener {
    private FragmentManager fragmentManager;
    private CityListFragment cityListFragment;
    private DownloadedListFragment downloadedListFragment;
    /**
     * Shared with both fragments; created in onCreate and destroyed in onDestroy.
     */
    private OfflineMapManager aMapManager = null;
    private final static int UPDATE_LIST = 0;
    /**
     * Created on the main thread, so it is bound to that thread's looper and runs the refresh
     * there, whatever thread posted the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    // Both fragments are refreshed even when only one is on screen. The city list
                    // fragment's adapters must already exist, since they are built in its
                    // onCreateView.
                    cityListFragment.notifyDataSetChanged();
                    downloadedListFragment.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offlinemap);

        // The second argument registers this activity for onDownload, onCheckUpdate and onRemove.
        aMapManager = new OfflineMapManager(this, this);

        cityListFragment = new CityListFragment();
        // Each fragment gets the manager before it is added, since its view builds adapters from
        // it.
        cityListFragment.setData(aMapManager, this);

        downloadedListFragment = new DownloadedListFragment();
        downloadedListFragment.setData(aMapManager, this);

        fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only the city list is added at start. The downloaded tab first appears on a tab switch.
        // A fragment restored after a configuration change has no manager, so replace drops it,
        // at once, before its view would be built.
        transaction.replace(R.id.fragment_container, cityListFragment);
        transaction.commit();
        // Runs the add at once instead of on a later pass of the main loop.
        fragmentManager.executePendingTransactions();

        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.tab_group);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Each switch replaces the container's current fragment. The two fragment
                // instances are kept in fields and reused, so their manager and context survive
                // switching.
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (checkedId == R.id.city_list_radiobutton) {
                    transaction.replace(R.id.fragment_container, cityListFragment);
                } else if (checkedId == R.id.downloaded_list_radiobutton) {
                    transaction.replace(R.id.fragment_container, downloadedListFragment);
                }
                transaction.commit();
            }
        });

        View divider = findViewById(R.id.divider);
        RadioButton cityListButton = (RadioButton) findViewById(R.id.city_list_radiobutton);
        RadioButton downloadedListButton = (RadioButton) findViewById(R.id.downloaded_list_radiobutton);
        Drawable cityListDrawable;
        Drawable downloadedListDrawable;
        // Any package name containing run gets the run drawables and color, and every other
        // package gets the bike ones. The top drawable of each button and the divider color are
        // the only differences.
        if (FileUtils.getPackageName(this).contains("run")) {
            cityListDrawable = getResources().getDrawable(R.drawable.offlinemap_checkbox_city_list_run);
            downloadedListDrawable = getResources().getDrawable(R.drawable.offlinemap_checkbox_downloaded_run);
            cityListButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, cityListDrawable, null, null);
            downloadedListButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, downloadedListDrawable, null, null);
            divider.setBackgroundColor(getResources().getColor(R.color.run_main_color));
        } else {
            cityListDrawable = getResources().getDrawable(R.drawable.offlinemap_checkbox_citylist_bike);
            downloadedListDrawable = getResources().getDrawable(R.drawable.offlinemap_checkbox_downloaded_bike);
            cityListButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, cityListDrawable, null, null);
            downloadedListButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, downloadedListDrawable, null, null);
            divider.setBackgroundColor(getResources().getColor(R.color.bike_main_color));
        }

        findViewById(R.id.backImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen; onDestroy then destroys the manager.
                finish();
            }
        });
    }

    /**
     * 下载
     *
     * @param status       下载状态
     * @param completeCode 下载百分比
     * @param cityName     下载的城市名称
     */
    @Override
    public void onDownload(int status, int completeCode, String cityName) {
        // Status values are told apart only for logging, as the log tags show. Status 101, logged
        // as a network loading exception, also shows a toast and pauses downloads. Values with no
        // case, such as 2 or 4, log nothing.
        switch (status) {
            case -1:
                Log.e("amap-download", "download:  ERROR " + cityName);
                break;
            case 0:
                Log.d("amap-download", "download: " + completeCode + "%," + cityName);
                break;
            case 1:
                Log.d("amap-unzip", "unzip: " + completeCode + "%," + cityName);
                break;
            case 3:
                Log.d("amap-unzip", "pause: " + completeCode + "%," + cityName);
                break;
            case 101:
                Log.e("amap-download", "download:  EXCEPTION_NETWORK_LOADING " + cityName);
                Toast.makeText(OfflineMapActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                // Called without a city, so the pause is on the manager as a whole, not only on
                // cityName.
                aMapManager.pause();
                break;
            case 102:
                Log.e("amap-download", "download:  EXCEPTION_AMAP " + cityName);
                break;
            case 103:
                Log.e("amap-download", "download:  EXCEPTION_SDCARD " + cityName);
                break;
        }
        // Every callback posts a refresh whatever its status, so each progress update redraws both
        // lists.
        handler.sendEmptyMessage(UPDATE_LIST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the downloads and their callbacks to this screen.
        aMapManager.destroy();
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String cityName) {
        // Update checks and removals are only logged, and no list refresh is posted for them.
        Log.i("amap-demo", "onCheckUpdate " + cityName + " : " + hasNew);
    }

    @Override
    public void onRemove(boolean success, String cityName, String describe) {
        Log.i("amap-demo", "onRemove " + cityName + " : " + success + " , " + describe);
    }

}
