/*
 * Shared behaviour for the post-workout summary screens. Subclasses must set finishActivityModel
 * and from before calling setViews or sync, because both read them. setViews wires the share, back
 * and finish icons and the title. sync queues a record upload and, for plan workouts, a cursor
 * upload on the app-wide request queue. When the record upload reports error code 0, the recorded
 * file is read and sent through OssUploadSync.
 */
package com.eldevik.library.finish.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.finish.model.FinishActivityModel;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runData.Plan;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.share.ShareActivity;
import com.eldevik.library.sync.RecordSync;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.runsdk.sync.OssUploadSync;
import com.eldevik.speaker.StopSpeakingEvent;
import com.ypy.eventbus.EventBus;

import java.io.IOException;

@SuppressLint("Registered")
public class BaseFinishActivity extends Activity implements RecordSync.RecordInterface, SetCursorSync.UploadCursorInterface, OssUploadSync.OssUploadInterface {
    protected FinishActivityModel finishActivityModel;
    /**
     * Read by subclasses from the "from" intent extra. The value 1 selects the finish icon over
     * the back icon, triggers sync and makes leaving post a StopSpeakingEvent.
     */
    int from;

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the back key is consumed. Other keys return false so the default handling still
        // runs, and a StopSpeakingEvent is posted on back only when from is 1.
        boolean eventHandled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (from == 1) {
                EventBus.getDefault().post(new StopSpeakingEvent());
            }
            finish();
        } else {
            eventHandled = false;
        }
        return eventHandled;
    }

    protected void setViews() {
        final ImageView shareImageView = (ImageView) findViewById(R.id.shareImageView);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareActivity();
            }
        });

        final ImageView backImageView = (ImageView) findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StopSpeakingEvent());
                finish();
            }
        });

        final ImageView finishImageView = (ImageView) findViewById(R.id.finishImageView);
        finishImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new StopSpeakingEvent());
                finish();
            }
        });

        // Exactly one of the two exit icons stays visible; INVISIBLE keeps its layout space, so
        // the title does not shift.
        if (from == 1) {
            backImageView.setVisibility(View.INVISIBLE);
        } else {
            finishImageView.setVisibility(View.INVISIBLE);
        }

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        // finishActivityModel must already be set here, or this line throws a
        // NullPointerException.
        titleTextView.setText(finishActivityModel.getPlanName());
    }

    void sync() {
        if (NetworkUtils.isConnected(this)) {
            String planName = finishActivityModel.getPlanName();
            // Defaults to 0. A known plan gives its id, and the name matching the "customize"
            // string gives -1. Plan.isPlan below decides from this id whether a cursor upload is
            // queued.
            int planId = 0;
            if (Plan.selectByPlanName(planName) != null) {
                planId = Plan.selectByPlanName(planName).getPlanId();
            } else if (planName.equals(getString(R.string.customize))) {
                planId = -1;
            }
            // synchronize with cloud at the background
            RecordSync recordSync = new RecordSync(this);
            CookieRequest uploadRecordRequest = recordSync.getUploadRecordPackageRequest();
            MyApp.get().getRequestQueue().add(uploadRecordRequest);
            if (Plan.isPlan(planId)) {
                SetCursorSync setCursorSync = new SetCursorSync(this);
                CookieRequest request = setCursorSync.getUploadCursorRequest();
                MyApp.get().getRequestQueue().add(request);
            }
        } else {
            // When offline, nothing is queued and only a toast is shown; this method makes no
            // later retry.
            Toast.makeText(this, getString(com.eldevik.library.setting.R.string.network_malfunction), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUploadCursorFinished(int errorCode, String warnInfo) {
    }

    @Override
    public void onRecordSyncFinished(int errorCode, String warnInfo) {
        // Comparing the string form with "0" is the same as errorCode == 0. The data file goes to
        // OSS only after the record upload succeeds, keyed by the workout start time.
        if ("0".equals(errorCode + "")) { //上传成功
            try {
                Bundle bundle = getIntent().getExtras();
                String fileName = bundle.getString("fileName");
                // Reads the file named by the "fileName" extra. On IOException the trace is
                // printed and no OSS upload starts.
                String content = FileUtils.readFile(fileName, this);
                new OssUploadSync(this, this).asyncUploadRunningData(finishActivityModel.getStartTime(), content);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAsyncUploadSuccess(int trainingId) {
    }

    @Override
    public void onAsyncUploadFailure(int trainingId) {
    }

    /**
     * Only the file name is forwarded; the share screen works from that file rather than from this
     * activity's model.
     */
    private void toShareActivity() {
        Bundle bundle = getIntent().getExtras();
        String fileName = bundle.getString("fileName");
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle shareExtras = new Bundle();
        shareExtras.putString("fileName", fileName);
        intent.putExtras(shareExtras);
        this.startActivity(intent);
    }
}
