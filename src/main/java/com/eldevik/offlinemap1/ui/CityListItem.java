/*
 * Holds the views of one city row so a recycled row can be rebound without repeated lookups.
 * setData fills in the name and the size in megabytes. Through setProgress it also decides which
 * of the bar, percentage, icon and status text are visible for the city's download state, and
 * setProgressBarWidth sizes the bar by percent.
 */
package com.eldevik.offlinemap1.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.offlinemap1.offlinemap.R;

public class CityListItem {
    private final TextView cityName;
    private TextView citySize;
    private TextView progressTextView;
    private View progress;
    private ImageView downloadImage;
    private TextView stateTextView;

    public CityListItem(View view) {
        cityName = view.findViewById(R.id.name);
        citySize = view.findViewById(R.id.name_size);
        progressTextView = view.findViewById(R.id.download_progress_status);
        progress = view.findViewById(R.id.progress);
        downloadImage = view.findViewById(R.id.download_image);
        stateTextView = view.findViewById(R.id.stateTextView);
    }

    public void setData(OfflineMapCity city, OfflineMapManager aMapManager) {
        int completeCode = city.getcompleteCode();
        String cityNameStr = city.getCity();
        // State comes from the manager's lookup by name, while the percentage is read from the
        // city passed in.
        int state = aMapManager.getItemByCityName(city.getCity()).getState();
        setProgress(state, completeCode);
        cityName.setText(cityNameStr);
        // Size is in bytes; for example 5,242,880 / 1,048,576 prints as 5.00 MB.
        citySize.setText(String.format("%.2f MB", city.getSize() / (1024f * 1024f)));
    }

    private void setProgress(int state, int completeCode) {
        // Every view is reset first so a recycled row shows nothing left over from the city it
        // showed before.
        progress.setVisibility(View.INVISIBLE);
        // #1ED278 is the same green as Color.rgb(30, 210, 120), so the unzipping bar, which sets
        // no colour of its own, is green.
        progress.setBackgroundColor(Color.parseColor("#1ED278"));
        downloadImage.setVisibility(View.INVISIBLE);
        progressTextView.setVisibility(View.INVISIBLE);
        stateTextView.setVisibility(View.INVISIBLE);
        if (state == 4) {
            stateTextView.setVisibility(View.VISIBLE);
            stateTextView.setText("已下载");
        } else if (state == 0) {
            progress.setVisibility(View.VISIBLE);
            progress.setBackgroundColor(Color.rgb(30, 210, 120));
            downloadImage.setVisibility(View.VISIBLE);
            progressTextView.setVisibility(View.VISIBLE);
            progressTextView.setTextColor(Color.rgb(30, 210, 120));
            setProgressBarWidth(progress, completeCode);
            // Downloading rows offer pause and paused rows further down offer resume, matching
            // what onCityClick does for each state.
            downloadImage.setBackgroundResource(R.drawable.offlinemap_pause_download);
            progressTextView.setText(completeCode + "%");
        } else if (state == 2) {
            stateTextView.setVisibility(View.VISIBLE);
            stateTextView.setText("等待中");
        } else if (state == 1) {
            progress.setVisibility(View.VISIBLE);
            stateTextView.setVisibility(View.VISIBLE);
            setProgressBarWidth(progress, completeCode);
            stateTextView.setText("正在解压");
        } else if (state == 3) {
            progress.setVisibility(View.VISIBLE);
            progress.setBackgroundColor(Color.rgb(249, 109, 103));
            downloadImage.setVisibility(View.VISIBLE);
            progressTextView.setVisibility(View.VISIBLE);
            progressTextView.setTextColor(Color.rgb(249, 109, 103));
            setProgressBarWidth(progress, completeCode);
            downloadImage.setBackgroundResource(R.drawable.offlinemap_resume_download);
            progressTextView.setText(completeCode + "%");
        } else {
            // Any state not matched above shows only the start-download icon.
            downloadImage.setVisibility(View.VISIBLE);
            downloadImage.setBackgroundResource(R.drawable.offlinemap_start_download);
        }
    }

    private void setProgressBarWidth(View progress, int completeCode) {
        progress.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = progress.getLayoutParams();
        int maxWidth = ScreenUtils.dip2px(MyApp.get(), 360);
        // Multiplying before dividing keeps integer precision: with a 720 px maximum, 45 percent
        // gives 45 * 720 / 100 = 324 px. A value of 0 collapses the bar and 100 fills the full 360
        // dp.
        lp.width = completeCode * maxWidth / 100;
        progress.setLayoutParams(lp);

    }
}
