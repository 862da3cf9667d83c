/*
 * Holds the views of one offline map city row and draws that row from the state the manager
 * reports for the city's name. setData resets the row, turns on only the views that state needs
 * and sizes the progress bar from the completion percentage. onCityClick maps the same state
 * values to a download action. The city list adapter uses it to draw rows, and the city list
 * fragment calls onCityClick for clicks from both of its lists.
 */
package com.eldevik.library.offlinemap;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.eldevik.library.sdk.utils.ScreenUtils;

class ViewHolder {
    private TextView cityName;
    private TextView citySize;
    private TextView progressTextView;
    private TextView stateTextView;
    private View progress;
    private ImageView downloadImage;

    public ViewHolder(View convertView) {
        cityName = (TextView) convertView.findViewById(R.id.name);
        citySize = (TextView) convertView.findViewById(R.id.name_size);
        progressTextView = (TextView) convertView.findViewById(R.id.download_progress_status);
        progress = convertView.findViewById(R.id.progress);
        downloadImage = (ImageView) convertView.findViewById(R.id.download_image);
        stateTextView = (TextView) convertView.findViewById(R.id.stateTextView);
    }

    public static void onCityClick(OfflineMapCity offlineMapCity, OfflineMapManager aMapManager) {
        // The state comes from the manager's record for the name, not from the clicked object.
        // State 0, drawn with a pause icon, pauses the manager, and state 3, drawn with a resume
        // icon, downloads the city again. States 1, 2 and 4 do nothing, and any other value starts
        // a download.
        int state = aMapManager.getItemByCityName(offlineMapCity.getCity()).getState();
        switch (state) {
            case 1:
            case 2:
                break;
            case 0:
                aMapManager.pause();
                break;
            case 3:
                try {
                    aMapManager.downloadByCityName(offlineMapCity.getCity());
                } catch (AMapException e) {
                    // A failure is only printed, and no error reaches the user.
                    e.printStackTrace();
                }
                break;
            case 4:
                break;
            default:
                try {
                    aMapManager.downloadByCityName(offlineMapCity.getCity());
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setData(Context context, OfflineMapCity offlineMapCity, OfflineMapManager aMapManager) {
        // The percentage is read from the passed city, while the state comes from the manager's
        // record.
        int completeCode = offlineMapCity.getcompleteCode();
        int state = aMapManager.getItemByCityName(offlineMapCity.getCity()).getState();
        setProgress(context, state, completeCode);
        cityName.setText(offlineMapCity.getCity());
        // The size is divided by 1048576 (1024 x 1024), so 52428800 shows as 50.00 MB.
        citySize.setText(String.format("%.2f MB", offlineMapCity.getSize() / 1048576f));
    }

    private void setProgress(Context context, int state, int completeCode) {
        // Every view is reset first because holders are reused across rows; without this, a
        // recycled row would keep views from another city's state.
        progress.setVisibility(View.INVISIBLE);
        // The same green as state 0, so in state 1, which sets no color, the bar is green.
        progress.setBackgroundColor(Color.parseColor("#1ED278"));
        downloadImage.setVisibility(View.INVISIBLE);
        progressTextView.setVisibility(View.INVISIBLE);
        stateTextView.setVisibility(View.INVISIBLE);
        switch (state) {
            // Downloaded and waiting rows (4 and 2) show only the state text, with no bar or icon.
            case 4:
                stateTextView.setVisibility(View.VISIBLE);
                stateTextView.setText("已下载");
                break;
            case 0:
                progress.setVisibility(View.VISIBLE);
                progress.setBackgroundColor(Color.rgb(30, 210, 120));
                downloadImage.setVisibility(View.VISIBLE);
                progressTextView.setVisibility(View.VISIBLE);
                progressTextView.setTextColor(Color.rgb(30, 210, 120));
                setProgressBarWidth(context, progress, completeCode);
                downloadImage.setBackgroundResource(R.drawable.offlinemap_pause_download);
                progressTextView.setText(completeCode + "%");
                break;
            case 2:
                stateTextView.setVisibility(View.VISIBLE);
                stateTextView.setText("等待中");
                break;
            // Unzipping shows the bar and the state text, but no percentage or icon.
            case 1:
                progress.setVisibility(View.VISIBLE);
                stateTextView.setVisibility(View.VISIBLE);
                setProgressBarWidth(context, progress, completeCode);
                stateTextView.setText("正在解压");
                break;
            case 3:
                progress.setVisibility(View.VISIBLE);
                progress.setBackgroundColor(Color.rgb(249, 109, 103));
                downloadImage.setVisibility(View.VISIBLE);
                progressTextView.setVisibility(View.VISIBLE);
                progressTextView.setTextColor(Color.rgb(249, 109, 103));
                setProgressBarWidth(context, progress, completeCode);
                downloadImage.setBackgroundResource(R.drawable.offlinemap_resume_download);
                progressTextView.setText(completeCode + "%");
                break;
            // Any other state shows only the start icon, matching onCityClick, which starts a
            // download for these states.
            default:
                downloadImage.setVisibility(View.VISIBLE);
                downloadImage.setBackgroundResource(R.drawable.offlinemap_start_download);
                break;
        }
    }

    private void setProgressBarWidth(Context context, View progress, int completeCode) {
        // Makes the bar visible itself, so every state that sizes the bar also shows it.
        progress.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = progress.getLayoutParams();
        int maxWidth = ScreenUtils.dip2px(context, 360);  // 这里定义100%时候的长度
        // Integer math truncates. With a full width of 720 px, 45% gives 45 * 720 / 100 = 324 px,
        // and 100% gives the whole 720.
        lp.width = completeCode * maxWidth / 100;  // 根据传入的进度（百分比）重新设置宽度
        progress.setLayoutParams(lp);
    }
}
