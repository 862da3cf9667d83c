/*
 * Hosts the offline map screen: it owns the single OfflineMapManager, gives it to both tab
 * fragments, and switches between them with a radio group. The manager reports download progress
 * through onDownload, which logs the status and pauses on a network failure. It then posts
 * UPDATE_LIST so the handler redraws both fragments. The manager is created in onCreate before the
 * fragments, so they receive it through setData, and it is destroyed with the activity.
 */
package com.eldevik.offlinemap1.ui;

import android.annotation.SuppressLint;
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
import com.eldevik.library.offlinemap.DownloadedListFragment;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.offlinemap1.offlinemap.R;
import com.eldevik.runsdk.ui.TopBar;

@SuppressLint("unused")
public class OfflineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener {
    private FragmentManager fragmentManager;
    private CityListFragment cityListFragment;
    private DownloadedListFragment downloadedListFragment;

    private OfflineMapManager aMapManager;

    private static final int UPDATE_LIST = 0;
    /**
     * Created on the thread that builds the activity, so messages from onDownload are handled
     * there, whatever thread the callback arrives on.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    // Both fragments are asked to refresh, whichever tab is showing.
                    cityListFragment.notifyDataSetChanged();
                    downloadedListFragment.notifyDataSetChanged();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_offlinemap);
        // The activity is both context and download listener, so every progress callback lands in
        // onDownload.
        aMapManager = new OfflineMapManager(this, this);
        initFragments();
        initWidgets();
    }

    private void initFragments() {
        cityListFragment = new CityListFragment();
        // The manager must be handed over before the fragment's view is built, since onCreateView
        // makes adapters from it.
        cityListFragment.setData(aMapManager);
        downloadedListFragment = new DownloadedListFragment();
        downloadedListFragment.setData(aMapManager, this);
        fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The city list is the initial tab; the downloaded fragment is added only when its tab is
        // checked. A fragment restored after a configuration change has no manager, so replace
        // drops it, at once, before its view would be built.
        ft.replace(R.id.fragment_container, cityListFragment);
        ft.commit();
        // Runs the commit now, so the city list is attached before the tab listener is set.
        fragmentManager.executePendingTransactions();
        RadioGroup radioGroup = findViewById(R.id.tab_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (checkedId == R.id.city_list_radiobutton) {
                    // The same fragment instances are reused on each switch; replace removes the
                    // shown one, and coming back rebuilds its view and adapters through
                    // onCreateView.
                    ft.replace(R.id.fragment_container, cityListFragment);
                } else if (checkedId == R.id.downloaded_list_radiobutton) {
                    ft.replace(R.id.fragment_container, downloadedListFragment);
                }
                ft.commit();
            }
        });
    }

    private void initWidgets() {
        View divider = findViewById(R.id.divider);
        RadioButton cityListRadioButton = findViewById(R.id.city_list_radiobutton);
        RadioButton downloadedListRadioButton = findViewById(R.id.downloaded_list_radiobutton);

        // The tab icons and divider colour follow the app variant, chosen by whether the package
        // name contains run.
        if (FileUtils.getPackageName().contains("run")) {
            Drawable cityList =  getResources().getDrawable(R.drawable.offlinemap_checkbox_city_list_run);
            Drawable downloaded =  getResources().getDrawable(R.drawable.offlinemap_checkbox_downloaded_run);
            cityListRadioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, cityList, null, null);
            downloadedListRadioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, downloaded, null, null);
            divider.setBackgroundColor(getResources().getColor(R.color.run_main_color));
        } else {
            Drawable cityList =  getResources().getDrawable(R.drawable.offlinemap_checkbox_citylist_bike);
            Drawable downloaded =  getResources().getDrawable(R.drawable.offlinemap_checkbox_downloaded_bike);
            cityListRadioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, cityList, null, null);
            downloadedListRadioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(null, downloaded, null, null);
            divider.setBackgroundColor(getResources().getColor(R.color.bike_main_color));
        }
        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.offline_map));
    }

    /**
     * Called by the manager with a status code, a percentage and the item's name; statuses 0, 1
     * and 3 are logged with the same meanings as the list row states.
     */
    public void onDownload(int status, int completeCode, String downName) {
        switch (status) {
            case -1:
                Log.e("amap-download", "download:  ERROR " + downName);
                break;

            case 0:
                Log.d("amap-download", "download: " + completeCode + "%," + downName);
                break;
            case 3:
                Log.d("amap-unzip", "pause: " + completeCode + "%," + downName);
                break;
            case 1:
                Log.d("amap-unzip", "unzip: " + completeCode + "%," + downName);
                break;
            case 103:
                Log.e("amap-download", "download:  EXCEPTION_SDCARD " + downName);
                break;

            case 101:
                Log.e("amap-download", "download:  EXCEPTION_NETWORK_LOADING " + downName);
                Toast.makeText(this, getString(R.string.network_malfunction),
                        Toast.LENGTH_SHORT).show();
                // A network failure is the only status that does more than log: it shows a toast
                // and pauses the manager.
                aMapManager.pause();
                break;
            case 102:
                Log.e("amap-download", "download:  EXCEPTION_AMAP " + downName);
                break;
            default:
                break;
        }
        // Every callback, errors included, posts a refresh, so each progress step redraws both
        // lists with current states.
        handler.sendEmptyMessage(UPDATE_LIST);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the downloads and their callbacks to this screen.
        aMapManager.destroy();
    }

    @Override
    public void onCheckUpdate(boolean hasNew, String name) {
        // Update checks and removals are only logged and do not refresh the lists.
        Log.i("amap-demo", "onCheckUpdate " + name + " : " + hasNew);
    }

    @Override
    public void onRemove(boolean success, String name, String describe) {
        Log.i("amap-demo", "onRemove " + name + " : " + success + " , "
                + describe);
    }
}
