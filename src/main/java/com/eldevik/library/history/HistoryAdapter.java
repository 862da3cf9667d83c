/*
 * Feeds the history screen one row per day, and each row holds a nested list of that day's runs
 * drawn by HistoryDayAdapter. Tapping a run reads its record file. If the file is absent, it is
 * downloaded behind a progress dialog, and the download callbacks post to a UIHandler that calls
 * startActivity on this adapter's thread. startActivity shows a toast and, 100 ms later, opens
 * TreadmillFinishActivity or FinishActivity according to the record's run mode.
 */
package com.eldevik.library.history;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.finish.FinishActivity;
import com.eldevik.library.finish.TreadmillFinishActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.HeightUtils;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.runsdk.sync.OssDownloadSync;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends BaseAdapter implements OssDownloadSync.OssDownloadInterface {


    /**
     * One inner list per day, in the model's order. It is built only in the constructor, so new
     * data needs a new adapter.
     */
    private List<List<HistoryItem>> historyDayList;

    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * Set only when a download starts. startActivity dismisses it if present, and UIHandler acts
     * only while it is showing.
     */
    private ProgressDialog progressDialog;

    /**
     * Name of the last tapped record's file, which is also its record id. A second tap before a
     * download ends replaces it, so the later launch opens the newer record.
     */
    private String fileName;

    /**
     * Each adapter has its own, so a download's result reaches the adapter that started it and
     * its dialog.
     */
    private final UIHandler uiHandler;

    public HistoryAdapter(Context context, HistoryModel historyDetailModel) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Handler() binds to the looper of the thread building the adapter, so download callbacks
        // from any thread are handled there.
        uiHandler = new UIHandler(this);

        historyDayList = new ArrayList<List<HistoryItem>>();

        List<HistoryItem> historyDetailList = historyDetailModel.getHistoryDetailList();
        if (historyDetailList != null && historyDetailList.size() > 0) {
            // Groups runs of consecutive items that share a date, so the input must already be
            // ordered by date. Dates A, A, B, A give three groups: [A, A], [B], [A].
            String lastDate = historyDetailList.get(0).date;
            List<HistoryItem> day = new ArrayList<HistoryItem>();

            for (HistoryItem item : historyDetailList) {
                if (item.date.equals(lastDate)) {
                    day.add(item);
                } else {
                    historyDayList.add(day);
                    lastDate = item.date;
                    day = new ArrayList<HistoryItem>();
                    day.add(item);
                }
            }

            // The loop adds a group only when the date changes, so the last group is added here.
            if (day.size() > 0) {
                historyDayList.add(day);
            }
        }
    }

    @Override
    public int getCount() {
        return historyDayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final List<HistoryItem> dayItemList = historyDayList.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.history_detail_day, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.totalDistanceTextView = (TextView) convertView.findViewById(R.id.totalDistanceTextView);
            viewHolder.contentListView = (ListView) convertView.findViewById(R.id.historyDetailDayListView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.titleTextView.setText(dayItemList.get(0).date);
        // The day's distances are summed and divided by 1000, e.g. 3000 and 2500 show as 5.50公里.
        // String.format uses the default locale.
        viewHolder.totalDistanceTextView.setText("" +
                String.format("%.2f公里", calculateSumDistance(dayItemList) / 1000.0));

        // A new day adapter is set on each bind, since a recycled row may have shown another day.
        HistoryDayAdapter historyDayAdapter = new HistoryDayAdapter(dayItemList, layoutInflater);
        viewHolder.contentListView.setAdapter(historyDayAdapter);
        viewHolder.contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoryItem item = dayItemList.get(position);

                // Stored so that startActivity, run now or after the download, opens this record.
                fileName = item.fileName;

                String content = null;
                try {
                    content = FileUtils.readFile(fileName, context);
                    if (content == null) {
                        OssDownloadSync downloadSync = new OssDownloadSync(context, HistoryAdapter.this);
                        // The file name is the record id, so it parses back to the int the
                        // download needs. Callbacks reach the dialog through messages on this
                        // thread's looper, which run only after this handler returns, so the
                        // dialog below already exists.
                        downloadSync.asyncDownloadRunningData(Integer.parseInt(fileName));
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("正在下载，请稍候");
                        progressDialog.show();
                    } else {
                        startActivity();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        HeightUtils.setListViewHeightBasedOnChildren(viewHolder.contentListView);

        return convertView;
    }

    private double calculateSumDistance(List<HistoryItem> dayItemList) {
        double result = 0.0;

        for (HistoryItem item : dayItemList) {
            result += Double.parseDouble(item.distance);
        }

        return result;
    }

    @SuppressLint("ShowToast")
    private void startActivity() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        Toast toast = new Toast(context);
        // The view is borrowed from Toast.makeText because Toast.setText only works on a toast
        // whose view makeText built.
        View v = Toast.makeText(context, "", Toast.LENGTH_SHORT).getView();
        toast.setView(v);
        toast.setText("正在绘制，请稍候");
        // Anchored to the bottom and raised by 160 dp, converted to pixels.
        toast.setGravity(Gravity.BOTTOM, 0, ScreenUtils.dip2px(context, 160.0F));
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();


        // The launch runs 100 ms later on a Handler bound to the calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("fileName", fileName);
                bundle.putInt("from", 2);

                String fileContent = null;
                JSONObject jsonObject = null;
                try {
                    // The file is read again here, so a download that left it unreadable also ends
                    // in this catch: the toast shows and nothing opens.
                    fileContent = FileUtils.readFile(fileName, context);
                    jsonObject = new JSONObject(fileContent);
                } catch (Exception e) {
                    Toast.makeText(context, context.getString(R.string.read_file_failure),
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                // A read or parse failure shows read_file_failure and opens nothing.
                if (jsonObject != null) {
                    int mode = 0;
                    try {
                        // A missing or non-integer user_run_model leaves mode at 0, which opens
                        // FinishActivity; only 1 opens TreadmillFinishActivity.
                        mode = jsonObject.getInt("user_run_model");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Intent intent = new Intent(context, FinishActivity.class);
                    if (mode == 1) {
                        intent = new Intent(context, TreadmillFinishActivity.class);
                    } else {
                        intent = new Intent(context, FinishActivity.class);
                    }
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            }
        }, 100L);
    }

    @Override
    public void onAsyncDownloadRunningDataSuccess(int recordId) {
        // Success and failure post the same message, so both paths try to open the record.
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onAsyncDownloadRunningDataFailure(int recordId) {
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onAsyncDownloadHeartRateSuccess() {
    }

    @Override
    public void onAsyncDownloadHeartRateFailure() {
    }

    private static class UIHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep a discarded adapter alive; if the
         * adapter was collected, the message is dropped.
         */
        private WeakReference<HistoryAdapter> adapterWeakRef;

        public UIHandler(HistoryAdapter adapter) {
            adapterWeakRef = new WeakReference<HistoryAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            HistoryAdapter adapter = adapterWeakRef.get();

            // Acts only while the dialog is showing, so a second message after dismissal does
            // nothing.
            if (adapter != null && adapter.progressDialog.isShowing()) {
                switch (msg.what) {
                    case 1:
                        adapter.progressDialog.dismiss();
                        adapter.startActivity();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static class ViewHolder {
        TextView titleTextView;
        TextView totalDistanceTextView;
        ListView contentListView;
    }
}
