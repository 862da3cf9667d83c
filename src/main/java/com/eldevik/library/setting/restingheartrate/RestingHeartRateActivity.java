/*
 * Screen that measures resting heart rate from a bound Bluetooth device and lists past results.
 * While disconnected, a timer retries the connection every five seconds. tryStartGauging checks
 * for a bound device, a live connection and user confirmation before startGauging runs a
 * RestingHeartRateAnimation. That animation calls setProgress, getHeartRate and onAnimationFinish
 * from its own timer thread, and the activity forwards all view work to uiHandler on the main
 * thread. The finished average goes into the model, which also receives downloaded history, and
 * refreshList rebuilds the list.
 */
package com.eldevik.library.setting.restingheartrate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldevik.algorithm.Algorithm;
import com.eldevik.library.sdk.activity.WebViewActivity;
import com.eldevik.library.sdk.data.PreferencesManager;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.setting.R;
import com.eldevik.runsdk.ble.BlueToothController;
import com.eldevik.runsdk.sync.OssDownloadSync;
import com.eldevik.speaker.EldevikSpeaker;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("unused")
public class RestingHeartRateActivity
        extends Activity
        implements BlueToothController.BluetoothConnectionInterface,
                   OssDownloadSync.OssDownloadInterface,
                   RestingHeartRateAnimation.RestingHeartRateAnimationInterface {

    private RestingHeartRateAdapter adapter;
    private ListView historyListView;
    private RestingHeartRateModel model;
    private TextView heartRateTextView;
    private TextView heartRateUnitTextView;
    private TextView hintTextView;
    private TextView emptyTextView;
    private Button startButton;
    private ImageView heartImageView;
    private CircularProgressView progressView;
    /**
     * One of INITIAL, STARTED or FINISHED; it drives the widgets and the back key, and live
     * Bluetooth readings are shown only while STARTED.
     */
    private int progressState;
    /**
     * Last state reported by the Bluetooth controller; it is read on the reconnect timer's thread
     * and by tryStartGauging.
     */
    private boolean connectionState;
    private BlueToothController controller;
    private EldevikSpeaker speaker;
    private Timer timer;
    /**
     * The measurement in progress or last run; null until the first start.
     */
    private RestingHeartRateAnimation animation;

    private final static int INITIAL = 1;
    private final static int STARTED = 2;
    private final static int FINISHED = 3;

    /**
     * Message codes for uiHandler, numbered separately from the progress states above.
     */
    private final static int START_ANIMATION = 1;
    private final static int FINISH_ANIMATION = 2;

    private final static int REFRESH_PROGRESS = 3;
    private final static int REFRESH_LIST = 4;
    private final static int DISPLAY_HEART_RATE = 5;
    private final static int SHOW_ALERT_DIALOG = 6;

    /**
     * Created on the main thread, so the no-argument Handler uses the main looper; background
     * callbacks send codes here to touch views.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == START_ANIMATION) {
                setProgressState(STARTED);
            } else if (msg.what == FINISH_ANIMATION) {
                setProgressState(FINISHED);
            } else if (msg.what == REFRESH_PROGRESS) {
                progressView.invalidate();
            } else if (msg.what == REFRESH_LIST) {
                refreshList();
            } else if (msg.what == DISPLAY_HEART_RATE) {
                // arg1 carries the finished average; 0 means no valid reading and is shown as --.
                if (msg.arg1 == 0) {
                    heartRateTextView.setText("--");
                } else {
                    heartRateTextView.setText("" + msg.arg1);
                }
            } else if (msg.what == SHOW_ALERT_DIALOG) {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Regauge reruns every start check instead of starting directly.
                        tryStartGauging();
                    }
                };
                DialogUtil.getSingleTextViewDialog(RestingHeartRateActivity.this,
                        getString(R.string.special_hint),
                        getString(R.string.heart_rate_too_high),
                        getString(R.string.roger), null,
                        getString(R.string.regauge), listener).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉Activity上面的标题

        setContentView(R.layout.activity_resting_heart_rate);
        model = new RestingHeartRateModel();

        // Both algorithm routines are set up here and again before each measurement.
        Algorithm.heartInitAlg();
        Algorithm.heartInitAlg2();

        // Widgets must be found before setProgressState and setListView use them.
        setWidgets();
        setProgressState(INITIAL);
        setListView();

        controller = new BlueToothController(this, this);
        controller.setNotifyConnectionStateInstantly(true);

        speaker = new EldevikSpeaker(this);
        // The timer calls controller.connect, so it is started only after the controller exists.
        initTimer();
        PreferencesManager.setHasUsedRestingHeartRate(true);

        // Downloads stored history; success arrives in onAsyncDownloadHeartRateSuccess, and
        // failure is ignored.
        sync();
    }

    private void setWidgets() {
        progressView = (CircularProgressView) findViewById(R.id.circularProgressView);
        heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
        heartRateUnitTextView = (TextView) findViewById(R.id.heartRateUnitTextView);
        hintTextView = (TextView) findViewById(R.id.hintTextView);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        heartImageView = (ImageView) findViewById(R.id.heartImageView);
        startButton = (Button) findViewById(R.id.startButton);
        ImageView backImageView =  (ImageView) findViewById(R.id.backImageView);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryStartGauging();
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onBackKeyPressed();
            }
        });
        ImageView infoImageView = (ImageView) findViewById(R.id.infoImageView);
        infoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RestingHeartRateActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_view_url", "http://www.vendor.example/help/rhr/");
                bundle.putString("web_view_title", getString(R.string.resting_heart_rate));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void setListView() {
        historyListView = (ListView) findViewById(R.id.historyListView);
        adapter = new RestingHeartRateAdapter(this, model);
        historyListView.setAdapter(adapter);
        if (model.getHistoryList().size() > 0) {
            emptyTextView.setVisibility(View.INVISIBLE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        historyListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // position counts title rows too. Only content rows offer deletion, and returning
                // true consumes the long press either way.
                RestingHeartRateItem item = model.getHistoryList().get(position);
                if (item.type == RestingHeartRateItem.content) {
                    DialogUtil.getSingleTextViewDialog(RestingHeartRateActivity.this,
                            getString(R.string.delete), getString(R.string.confirm_deletion),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    model.removeRecord(position);
                                    // Rebuilds the rows so titles and monthly averages reflect the
                                    // removal.
                                    refreshList();
                                }
                            },
                            null).show();
                }

                return true;
            }
        });
    }

    private void initTimer() {
        timer = new Timer();
        // Runs on the Timer's own thread, once immediately and then every 5000 ms, and attempts a
        // connection only while disconnected.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!connectionState) {
                    controller.connect();
                }
            }
        }, 0, 5000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing the controller and cancelling the timer stop further reconnect attempts once
        // the screen is gone.
        controller.release();
        timer.cancel();
        // A measurement still running ends with the screen, and its pending UI work is dropped.
        if (animation != null) {
            animation.cancel();
        }
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void updateBlueToothData(float stepFrequency, float heartRate) {
        // Readings outside a measurement are dropped. The text set here is what getHeartRate
        // samples, truncated to int: 72.8 shows 72, and anything below 1 shows --.
        if (progressState == STARTED) {
            if ((int) heartRate == 0) {
                heartRateTextView.setText("--");
            } else {
                heartRateTextView.setText("" + (int) heartRate);
            }
        }
    }

    @Override
    public void updateBlueToothConnectionState(boolean state) {
        // Announces only a change from connected to disconnected, not repeated false reports.
        if (connectionState && !state) {
            speaker.speak(getString(R.string.bluetooth_disconnected), 0);
        }
        connectionState = state;
    }

    @Override
    public void updateBatteryData(int data) {

    }

    @Override
    public void onAsyncDownloadRunningDataSuccess(int recordId) {

    }

    @Override
    public void onAsyncDownloadRunningDataFailure(int recordId) {

    }

    @Override
    public void onAsyncDownloadHeartRateSuccess() {
        // Goes through uiHandler so the list rebuild runs on the main thread.
        uiHandler.sendEmptyMessage(REFRESH_LIST);
    }

    @Override
    public void onAsyncDownloadHeartRateFailure() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is routed through onBackKeyPressed so a running measurement asks before leaving;
        // other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackKeyPressed();
            handled = true;
        }
        return handled;
    }

    @Override
    public void setProgress(float progress) {
        progressView.setProgress(progress);
        uiHandler.sendEmptyMessage(REFRESH_PROGRESS);
    }

    @Override
    public void onAnimationFinish(final int averageHeartRate) {
        // Runs on the animation's timer thread. Once FINISHED is applied, updateBlueToothData
        // stops overwriting the average shown by DISPLAY_HEART_RATE.
        uiHandler.sendEmptyMessage(FINISH_ANIMATION);
        // The model is checked and updated on the main thread, where the list reads and refreshes
        // it; the list is redrawn afterwards by REFRESH_LIST.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (model.isTooHigh(averageHeartRate)) {
                    uiHandler.sendEmptyMessage(SHOW_ALERT_DIALOG);
                }
                model.addRecord(averageHeartRate);
            }
        });
        Message msg = Message.obtain();
        msg.what = DISPLAY_HEART_RATE;
        msg.arg1 = averageHeartRate;
        uiHandler.sendMessage(msg);
        // The handler processes messages in the order they were queued, so this refresh runs after
        // the posted runnable has added the record.
        uiHandler.sendEmptyMessage(REFRESH_LIST);
    }

    @Override
    public int getHeartRate() {
        // Called from the animation's timer thread. The readout text is parsed back, and -- or any
        // other non-number throws NumberFormatException and counts as 0: "72" gives 72, "--" gives
        // 0.
        int heartRate = 0;
        try {
            heartRate = Integer.parseInt(heartRateTextView.getText().toString());
        } catch (NumberFormatException e) {
            heartRate = 0;
        }
        return heartRate;
    }


    private void onBackKeyPressed() {
        // During a measurement, leaving needs confirmation; finishing then stops the animation
        // through onDestroy.
        if (progressState == STARTED) {
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            DialogUtil.getSingleTextViewDialog(this,
                    getString(R.string.hint), getString(R.string.do_not_leave),
                    okListener, null).show();
        } else {
            finish();
        }
    }

    private void startGauging() {
        // Both algorithm routines are set up again before every run. A new animation is built each
        // time because its Timer cannot schedule again once cancelled.
        Algorithm.heartInitAlg();
        Algorithm.heartInitAlg2();
        // Kept so that onDestroy can cancel it.
        animation = new RestingHeartRateAnimation(this);
        animation.init();
        // STARTED resets the readout to --, so samples stay 0 until a reading arrives. It also
        // disables the button so a second run cannot start.
        setProgressState(STARTED);
    }

    private void setProgressState(int state) {
        progressState = state;
        // INITIAL and FINISHED differ from each other only in the heart icon, readout visibility
        // and button label.
        if (state == INITIAL) {
            heartImageView.setVisibility(View.VISIBLE);
            heartRateUnitTextView.setVisibility(View.INVISIBLE);
            heartRateTextView.setVisibility(View.INVISIBLE);
            startButton.setBackgroundResource(R.drawable.resting_heart_rate_round_corner);
            startButton.setText(getString(R.string.start_gauging));
            startButton.setTextColor(Color.parseColor("#FFFFFF"));
            startButton.setEnabled(true);
            hintTextView.setText(getString(R.string.adult_heart_rate));
        }
        if (state == STARTED) {
            heartImageView.setVisibility(View.INVISIBLE);
            heartRateUnitTextView.setVisibility(View.VISIBLE);
            heartRateTextView.setVisibility(View.VISIBLE);
            heartRateTextView.setText("--");
            startButton.setBackgroundColor(Color.parseColor("#FFFFFF"));
            startButton.setText(getString(R.string.gauging));
            startButton.setTextColor(Color.parseColor("#66BA98"));
            startButton.setEnabled(false);
            hintTextView.setText(getString(R.string.avoid_slippage));
        } else if (state == FINISHED) {
            heartImageView.setVisibility(View.INVISIBLE);
            heartRateUnitTextView.setVisibility(View.VISIBLE);
            heartRateTextView.setVisibility(View.VISIBLE);
            startButton.setBackgroundResource(R.drawable.resting_heart_rate_round_corner);
            startButton.setText(getString(R.string.regauge));
            startButton.setTextColor(Color.parseColor("#FFFFFF"));
            startButton.setEnabled(true);
            hintTextView.setText(getString(R.string.adult_heart_rate));
        }
    }

    private void sync() {
        OssDownloadSync downloadSync = new OssDownloadSync(this, this);
        downloadSync.asyncDownloadHeartRate();
    }

    private void refreshList() {
        // The adapter keeps its own list reference, so that reference is fetched again from the
        // model after the rebuild, before the ListView is notified.
        model.refreshData();
        adapter.refreshData(model);
        adapter.notifyDataSetChanged();
        historyListView.invalidate();
        if (model.getHistoryList().size() > 0) {
            emptyTextView.setVisibility(View.INVISIBLE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    private void tryStartGauging() {
        // No bound device: the dialog's OK closes the whole screen, not just the dialog.
        if (TextUtils.isEmpty(UserInfo.getUserInfo().getBindMac())) {
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            };
            DialogUtil.getSingleTextViewDialog(this,
                    getString(R.string.hint), getString(R.string.bind_first),
                    okListener, null).show();
        } else if (!connectionState) {
            // Bound but disconnected: only an informational alert is shown, while the reconnect
            // timer keeps trying in the background.
            DialogUtil.getSingleAlertDialog(this,
                    getString(R.string.hint), getString(R.string.shake_to_activate),
                    getString(R.string.roger), null, true).show();
        } else {
            // Connected: the measurement begins only after the user confirms the hint.
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startGauging();
                }
            };
            DialogUtil.getSingleTextViewDialog(this,
                    getString(R.string.hint), getString(R.string.resting_heart_rate_hint),
                    okListener, null).show();
        }

    }

}
