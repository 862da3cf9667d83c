/*
 * Runs a treadmill session screen: it reads a planId extra, builds a RunningActivityModel in
 * treadmill mode and starts a Bluetooth controller. Bluetooth callbacks update the heart-rate,
 * step-frequency, battery and connection views and forward the values to the model. The model
 * calls back to refresh the time display and progress and to end the session. Pausing comes from
 * the back key, scroll-stop events or the model. Finishing needs a paused state and a distance
 * typed in kilometres, which is checked and passed to the model in metres. A floating-window
 * service is shown for the activity's life, and a bright-screen wake lock is held only while it is
 * resumed.
 */
package com.eldevik.process1start.page3treadmill;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.event.ScrollStopEvent;
import com.eldevik.library.finish.TreadmillFinishActivity;
import com.eldevik.library.sdk.utils.ScreenUtils;
import com.eldevik.library.service.FloatingWindowService;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.SetCursorSync;
import com.eldevik.library.sync.SetUserInfoSync;
import com.eldevik.library.ui.RunningProgressView;
import com.eldevik.library.ui.SwipeHorizontalScrollView;
import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2running.BlueToothController;
import com.eldevik.process1start.page2running.LocationTest;
import com.eldevik.process1start.page2running.RunningActivityModel;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.R;
import com.eldevik.run.RunLog;
import com.eldevik.util.DialogUtils;
import com.eldevik.util.PaceUtils;
import com.ypy.eventbus.EventBus;

import java.util.Locale;

/**
 * Callbacks come from the Bluetooth controller, the running model and two sync classes; the sync
 * callbacks do nothing here.
 */
public class TreadmillActivity extends BaseActivity implements
        BlueToothController.BluetoothConnectionInterface,
        RunningActivityModel.RunningActivityModelInterface,
        SetUserInfoSync.SetUserInfoInterface,
        SetCursorSync.UploadCursorInterface {
    private RunningProgressView progressView;
    private TextView heartRateTextView, stepFrequencyTextView;
    private TextView currentTimeTextView;

    private BlueToothController blueToothController;

    private RunningActivityModel runningActivityModel;

    private ImageView bluetoothImageView;
    private ImageView batteryImageView;
    private TextView rechargeTextView;

    private SwipeHorizontalScrollView swipeHorizontalScrollView;
    private LocationTest locationTest;
    /**
     * Created in onCreate; each onResume acquire is balanced by the onPause release.
     */
    private PowerManager.WakeLock mWakeLock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_treadmill);
        // Needed for onEvent(ScrollStopEvent) to be called; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);

        Algorithm.heartInitAlg();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Bundle.getInt returns 0 when the key is absent.
        final int planId = bundle.getInt("planId");

        // The model must exist before setViews, which reads its plan name for the title and the
        // progress visibility.
        runningActivityModel = new RunningActivityModel(this, this, planId, null, StartActivity.MODE_TREADMILL);
        setViews();

        // Created after setViews, so that its callbacks find the battery and Bluetooth views
        // already bound.
        blueToothController = new BlueToothController(this, this);
        blueToothController.connect();

        Intent startIntent = new Intent(this, FloatingWindowService.class);
        // Paired with HIDE in onDestroy.
        startIntent.putExtra("operation", FloatingWindowService.SHOW);
        startService(startIntent);

        isHistoryRefreshingNeeded = true;

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Only created here; the lock is first held in onResume.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart(), so any use of it there already sees 4.
        activityType = 4;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen stays on and bright only while this screen is in the foreground.
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disconnects before releasing the controller.
        if (blueToothController != null) {
            blueToothController.disconnect();
            blueToothController.release();
        }

        Intent stopIntent = new Intent(this, FloatingWindowService.class);
        stopIntent.putExtra("operation", FloatingWindowService.HIDE);
        startService(stopIntent);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never leaves the screen. It scrolls to the start, where the resume and finish
        // buttons are, and pauses the model. Other keys report themselves as not handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                swipeHorizontalScrollView.smoothScrollTo(0, 0);
                runningActivityModel.pause();
                return true;
        }
        return false;
    }

    /**
     * 显示输入距离的dialog
     */
    @Override
    public void showFinishTrainingDialog() {
        // The model's elapsed seconds are passed so the entered distance can be checked for an
        // implausible speed.
        showInputDistanceDialog(runningActivityModel.getSecondCount());
    }

    /**
     * 结束并跳转至结束页面
     */
    @Override
    public void finishTraining(String fileName) {
        // finish() removes the running screen, so back from the result screen does not return to
        // it.
        Intent intent = new Intent(this, TreadmillFinishActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("fileName", fileName);
        bundle.putInt("from", 1);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void refreshDisplayedData(double heartRate, double stepFrequency, int secondCount,
                                     double currentDistance, double currentPace, int calorie) {

        // Values at or below 0.001 are treated as no reading and shown as "--".
        if (heartRate > 0.001) {
            heartRateTextView.setText("" + (int) heartRate);
        } else {
            heartRateTextView.setText("--");
        }

        stepFrequencyTextView.setText("" + (int) stepFrequency);

        // Hours are not wrapped, so 3725 seconds shows as 01:02:05 and 90000 as 25:00:00.
        String time = String.format(Locale.PRC, "%02d:%02d:%02d",
                secondCount / 3600, secondCount / 60 % 60, secondCount % 60);
        currentTimeTextView.setText(time);

        RunLog.i("RunningActivity", "stepFrequency: " + stepFrequency);
    }

    /**
     * 刷新目标进度
     */
    @Override
    public void updateProgress(double progress) {
        progressView.setProgress(progress);
    }

    /**
     * 去连接蓝牙设备
     */
    @Override
    public void tryReconnect() {
        RunLog.i("RunningActivity", "tryReconnect");
        if (blueToothController != null) {
            blueToothController.tryReconnect();
        }
    }

    /**
     * The sync callbacks need no handling on this screen.
     */
    @Override
    public void onSetUserInfoFinished(int code, String message) {

    }

    @Override
    public void onUploadCursorFinished(int code, String message) {

    }

    public void onEvent(ScrollStopEvent scrollEvent) {
        // Each branch checks the current state, so repeated events do not pause or resume twice.
        if (scrollEvent.state == ScrollStopEvent.PAUSE && (!runningActivityModel.isPaused())) {
            runningActivityModel.pause();
        } else if (scrollEvent.state == ScrollStopEvent.RESUME && (runningActivityModel.isPaused())) {
            runningActivityModel.resume();
        }
    }

    @Override
    public void updateBatteryData(int battery) {
        batteryImageView.setVisibility(View.VISIBLE);
        // Codes 0, 1 and 2 map to high, medium and low, and only low shows the recharge hint. Any
        // other code leaves the image unchanged, though the view is made visible.
        switch (battery) {
            case 0:
                batteryImageView.setBackgroundResource(R.drawable.battery_high);
                rechargeTextView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                batteryImageView.setBackgroundResource(R.drawable.battery_medium);
                rechargeTextView.setVisibility(View.INVISIBLE);
                break;
            case 2:
                batteryImageView.setBackgroundResource(R.drawable.battery_low);
                rechargeTextView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void updateBlueToothConnectionState(boolean state) {
        // The connection state goes to the model before the icon changes.
        runningActivityModel.updateBlueToothData(state);
        if (state) {
            bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_connected);
        } else {
            bluetoothImageView.setBackgroundResource(R.drawable.running_bluetooth_disconnected);
        }
    }

    /**
     * 更新蓝牙的基本数据
     */
    @Override
    public void updateBlueToothData(float stepFrequency, float heartrate) {

        // Uses the same no-reading threshold as refreshDisplayedData. The views update at once,
        // while the model receives the raw floats.
        if (heartrate > 0.001) {
            heartRateTextView.setText("" + (int) heartrate);
        } else {
            heartRateTextView.setText("--");
        }

        stepFrequencyTextView.setText("" + (int) stepFrequency);

        runningActivityModel.updateBlueToothData(stepFrequency, heartrate);
    }


    /**
     * 暂停正在运行的页面
     */
    public void pause() {
        // Lets other code pause the session through this activity.
        runningActivityModel.pause();
    }

    /**
     * 初始化各种view
     */
    private void setViews() {

        heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
        stepFrequencyTextView = (TextView) findViewById(R.id.stepFrequencyTextView);
        currentTimeTextView = (TextView) findViewById(R.id.currentTimeTextView);
        bluetoothImageView = (ImageView) findViewById(R.id.bluetoothImageView);
        batteryImageView = (ImageView) findViewById(R.id.batteryImageView);
        batteryImageView.setVisibility(View.INVISIBLE);
        rechargeTextView = (TextView) findViewById(R.id.rechargeTextView);
        rechargeTextView.setVisibility(View.INVISIBLE);
        progressView = (RunningProgressView) findViewById(R.id.progressView);

        // Matching against the localized free-training name hides goal progress for that plan.
        if (runningActivityModel.getPlanName().equals(getString(R.string.free_training))) {
            progressView.setVisibility(View.INVISIBLE);
        }

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(runningActivityModel.getPlanName());

        swipeHorizontalScrollView = (SwipeHorizontalScrollView) findViewById(R.id.horizontalScrollView);
        // The end of the scroll view holds the running display, so the session opens on it rather
        // than on the pause controls.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeHorizontalScrollView.scrollToEnd();
            }
        }, 500);

        final Button resumeButton = (Button) findViewById(R.id.resumeButton);
        Button finishButton = (Button) findViewById(R.id.finishButton);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Both buttons act only while the model is paused. Resuming also slides the view
                // back to the running display.
                if (runningActivityModel.isPaused()) {
                    runningActivityModel.resume();

                    swipeHorizontalScrollView.swipeToEnd();
                }
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (runningActivityModel.isPaused()) {
                    showInputDistanceDialog(runningActivityModel.getSecondCount());
                }
            }
        });

        // One params object with half the screen width is shared by both buttons, so they split
        // the row equally.
        ViewGroup.LayoutParams params = resumeButton.getLayoutParams();
        params.width = ScreenUtils.getScreenWidth(this) / 2;
        resumeButton.setLayoutParams(params);
        finishButton.setLayoutParams(params);

        TextView swipeToPauseTextView = (TextView) findViewById(R.id.swipeToPauseTextView);
        params = swipeToPauseTextView.getLayoutParams();
        // The swipe label spans a full screen width, so it fills its own page of the horizontal
        // scroll.
        params.width = ScreenUtils.getScreenWidth(this);
        swipeToPauseTextView.setLayoutParams(params);

        String planName = runningActivityModel.getPlanName();
        // A plan named "心率跑" also hides the progress view.
        if (planName.equals("心率跑") || planName.equals(0)) {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示输入距离的dialog
     */
    private void showInputDistanceDialog(final int secondCount) {
        String title = getString(R.string.enter_distance);
        String okButtonText = getString(R.string.confirm);
        String cancelButtonText = getString(R.string.back_to_sport);

        LayoutInflater layoutInflater = (LayoutInflater) MyApp.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_input_distance, null);
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        //EditText 在dialog 中的用法
        final EditText distanceEditText = (EditText) dialogView.findViewById(R.id.distanceEditText);
        // Not cancelable, so back or an outside touch cannot dismiss it without choosing a button.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .setCustomTitle(null)
                .setCancelable(false).create();
        View.OnClickListener okOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String distance = distanceEditText.getText().toString();
                // Empty input gets its own message before any parsing is tried.
                if (distance.equals("")) {
                    Toast.makeText(TreadmillActivity.this, getString(R.string.input_cannot_be_empty), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        double distanceInKilometres = Double.parseDouble(distance);
                        if (distanceInKilometres <= 0.0001) {
                            // Values at or below 0.0001 km throw on purpose, so they share the
                            // invalid-input message with unparsable text.
                            throw new NumberFormatException();
                        } else if (PaceUtils.isInputTooFast(distanceInKilometres * 1000, secondCount)) {
                            Toast.makeText(TreadmillActivity.this, getString(R.string.run_too_fast), Toast.LENGTH_SHORT).show();
                        } else {
                            // Kilometres become whole metres by truncation, so "5.2" finishes with
                            // 5200.
                            runningActivityModel.finishTraining((int) (distanceInKilometres * 1000));
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(TreadmillActivity.this, getString(R.string.input_illegal), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling resumes only if the session is still paused, and it slides back to
                // the running display.
                if (runningActivityModel.isPaused()) {
                    runningActivityModel.resume();
                    swipeHorizontalScrollView.swipeToEnd();
                }
            }
        };

        DialogUtils.setButtons(alertDialog, dialogView,
                okOnClickListener, okButtonText,
                cancelOnClickListener, cancelButtonText,
                true);

        alertDialog.show();
    }

}
