/*
 * Shows the run history list with its totals and keeps local records in step with the server. Each
 * onResume rebuilds the HistoryModel, binds a fresh HistoryAdapter and recomputes the totals. When
 * a refresh flag is set and the network is up, it also shows a progress dialog, queues the record
 * sync request and calls syncGetCursor. onRecordSyncFinished refreshes again and uploads records
 * whose OSS flag is 0. The dialog closes only on the second call to finishOneDownload.
 */
package com.eldevik.library.history;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.library.BaseActivity;
import com.eldevik.library.DoubleClickToExitActivity;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.offlinemap.R;
import com.eldevik.run.RunLog;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.runsdk.sync.OssUploadSync;
import com.eldevik.library.sync.RecordSync;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public abstract class HistoryActivity extends DoubleClickToExitActivity implements RecordSync.RecordInterface,
        OssUploadSync.OssUploadInterface {
    private static final String TAG = "HistoryActivity";

    private HistoryModel historyModel;
    private HistoryAdapter historyAdapter;
    private ListView listView;
    private TextView totalDistanceTextView;
    private TextView totalTrainingTimeTextView;
    private TextView totalCalorieTextView;
    private TextView dayCountTextView;

    /**
     * Counts finished download callbacks for the current refresh.
     */
    private int downloadFinishCount = 0;

    /**
     * Created in onCreate so dismiss never meets null, and replaced by a new dialog each time
     * onResume starts a sync.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);

        historyModel = new HistoryModel();

        progressDialog = new ProgressDialog(HistoryActivity.this);

        totalDistanceTextView = (TextView) findViewById(R.id.totalDistanceTextView);
        totalTrainingTimeTextView = (TextView) findViewById(R.id.totalTrainingTimeTextView);
        totalCalorieTextView = (TextView) findViewById(R.id.totalCalorieTextView);
        dayCountTextView = (TextView) findViewById(R.id.dayCountTextView);

        ImageView statisticsImageView = (ImageView) findViewById(R.id.statisticsImageView);
        statisticsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(
                        HistoryActivity.this, HistoryStatisticsActivity.class));
            }
        });

        listView = (ListView) findViewById(R.id.listView);
        historyAdapter = new HistoryAdapter(this, historyModel);
        listView.setAdapter(historyAdapter);
        // This class only ever hides the empty-history layout, here and after each refresh.
        if (historyModel.getHistoryDetailList().size() > 0) {
            findViewById(R.id.no_history_layout).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart() so the value is already set while the superclass's
        // onStart runs.
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Either BaseActivity's static flag triggers a sync. Both flags are cleared below even
        // when offline, so a skipped sync is not retried on the next resume unless a flag is set
        // again.
        if (BaseActivity.isHistoryRefreshingNeeded || com.eldevik.run.BaseActivity.isHistoryRefreshingNeeded) {
            if (NetworkUtils.isConnected(HistoryActivity.this)) {
                this.progressDialog = new ProgressDialog(HistoryActivity.this);
                this.progressDialog.setMessage("正在下载历史信息");
                this.progressDialog.show();

                RecordSync recordSync = new RecordSync(this);
                CookieRequest syncRecordPackageRequest = recordSync.getSyncRecordPackageRequest(this);
                MyApp.get().getRequestQueue().add(syncRecordPackageRequest);

                // A subclass can report this work's completion through the protected
                // finishOneDownload; the dialog above waits for two such calls.
                syncGetCursor();
            }

            BaseActivity.isHistoryRefreshingNeeded = false;
            com.eldevik.run.BaseActivity.isHistoryRefreshingNeeded = false;
        }

        // A fresh model rereads every record on each resume, and refreshData then rebinds the list
        // to it.
        historyModel = new HistoryModel();

        refreshData();
        if (historyModel.getHistoryDetailList().size() > 0) {
            findViewById(R.id.no_history_layout).setVisibility(View.INVISIBLE);
        }
        refreshTextViews();
    }

    @Override
    public void onRecordSyncFinished(int code, String warnInfo) {
        // Counts the record sync as one of the two completions the dialog waits for; if the other
        // never arrives, the dialog stays up.
        finishOneDownload();

        historyModel.refreshData();
        if (historyModel.getHistoryDetailList().size() > 0) {
            findViewById(R.id.no_history_layout).setVisibility(View.INVISIBLE);
        }

        refreshData();
        refreshTextViews();

        // Records with OSS flag 0 are sent after every finished sync, whatever code the sync
        // reported.
        List<RecordPackage> notUploadedList = RecordPackage.selectByOssIsUpload(0);
        try {
            uploadOssData(notUploadedList);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void refreshTextViews() {
        int totalDistance = RecordPackage.getTotalDistance();
        DecimalFormat df = new DecimalFormat("0.00");
        // The total is divided by 1000 and shown with two decimals, e.g. 12340 shows as 12.34.
        totalDistanceTextView.setText("" + df.format(totalDistance / 1000.0));

        int trainingTime = RecordPackage.getTotalTrainingTime();
        // The total is treated as seconds. Hours are not capped, so 3725 shows as 01:02:05 and
        // 90000 as 25:00:00.
        String timeStr = String.format(Locale.PRC, "%02d:%02d:%02d",
                trainingTime / 3600, trainingTime / 60 % 60, trainingTime % 60);
        totalTrainingTimeTextView.setText(timeStr);

        DecimalFormat df1 = new DecimalFormat("0.0");
        // Divided by 1000 with one decimal, e.g. 52300 shows as 52.3.
        totalCalorieTextView.setText("" + df1.format(RecordPackage.getTotalCalorie() / 1000.0));

        dayCountTextView.setText("" + RecordPackage.getDayCount());
    }

    private void refreshData() {
        historyModel.refreshData();
        // A new adapter is needed because HistoryAdapter groups the model's items only in its
        // constructor.
        historyAdapter = new HistoryAdapter(this, historyModel);
        listView.setAdapter(historyAdapter);
    }


    abstract protected void syncGetCursor();

    private void uploadOssData(List<RecordPackage> list) throws IOException {
        // One uploader serves the whole batch, and each record is sent under its id. Results come
        // back through the two callbacks below, which only log.
        OssUploadSync uploadSync = new OssUploadSync(HistoryActivity.this, this);

        for (RecordPackage recordPackage : list) {
            // A file that can't be read is skipped like a missing one; the rest still go up.
            String content = null;
            try {
                content = FileUtils.readFile(recordPackage.getRecordPackageId() + "", this);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (content == null) continue;
            uploadSync.asyncUploadRunningData(recordPackage.getRecordPackageId(), content);
        }
    }

    @Override
    public void onAsyncUploadSuccess(int recordId) {
        RunLog.i(TAG, "onAsyncUploadSuccess");
    }

    @Override
    public void onAsyncUploadFailure(int recordId) {
        RunLog.i(TAG, "onAsyncUploadFailure");
    }

    // 两次下载回调都完成后关闭进度框
    protected synchronized void finishOneDownload() {
        // Synchronized so completions from different callbacks count correctly. The reset at 2
        // lets the next refresh count from zero.
        downloadFinishCount++;
        if (downloadFinishCount == 2) {
            downloadFinishCount = 0;
            this.progressDialog.dismiss();
        }
    }
}
