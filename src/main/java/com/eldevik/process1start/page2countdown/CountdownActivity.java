/*
 * Runs a ten-second countdown screen before a run starts and then opens the run screen. onCreate
 * turns Bluetooth off and posts countdownRunnable to its own HandlerThread. That runnable sleeps
 * one second per tick, turns Bluetooth back on at the first tick, and sends each remaining count
 * to uiHandler on the main thread. uiHandler shows the number, or at zero opens RunningActivity or
 * TreadmillActivity according to the "mode" extra and passes the start extras on. onDestroy stops
 * the loop, quits the thread's looper and sets destroyed so that late ticks are ignored.
 */
package com.eldevik.process1start.page2countdown;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevik.process1start.page1start.StartActivity;
import com.eldevik.process1start.page2running.RunningActivity;
import com.eldevik.process1start.page3treadmill.TreadmillActivity;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.R;

import java.lang.ref.WeakReference;

public class CountdownActivity extends BaseActivity {

    private Handler hHandler;
    private TextView textCountdown;

    /**
     * Set to true by the countdown at its first tick, and only when the activity and the adapter
     * both exist.
     */
    private boolean isBluetoothEnable;
    private BluetoothAdapter mBluetoothAdapter;
    private countdownRunnable acountdownRunnable;

    private Bundle startbundle;
    private boolean destroyed;   // set in onDestroy, read by uiHandler on the main thread

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);   //无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);   //全屏显示窗口
        setContentView(R.layout.activity_sport_countdown);

        startbundle = getIntent().getExtras();
        startbundle.getInt("planId", 42);

        textCountdown = (TextView) findViewById(R.id.textCountdown);  //倒数显示

        // The countdown blocks in Thread.sleep, so it runs on its own looper thread rather than on
        // the main thread.
        HandlerThread mCountdownThread = new HandlerThread("CountdownHandlerThread");
        mCountdownThread.start();
        hHandler = new Handler(mCountdownThread.getLooper());

        //线程runnable
        acountdownRunnable = new countdownRunnable(this);
        // The posted runnable occupies this thread's looper for the whole countdown, which is ten
        // passes of about one second each.
        hHandler.post(acountdownRunnable);

        //默认不连接蓝牙
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The countdown turns the adapter back on when count reaches 9. A device without
        // Bluetooth has no adapter.
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }

    }

    @Override
    protected void onDestroy() {
        /**
         * 停止线程
         */
        if(acountdownRunnable != null) {
            // Clearing the flag makes the loop exit after its current sleep.
            acountdownRunnable.setIsRunning(false);
        }
        // Removes the runnable if it has not started yet; a running loop is stopped only by the
        // flag.
        hHandler.removeCallbacks(acountdownRunnable);
        // The thread's looper ends once the loop has stopped.
        hHandler.getLooper().quit();
        // Set after stopping the loop, so that any tick already queued on the main thread is
        // dropped by uiHandler.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

        }
        // Returning false without calling super reports every key, including Back, as not handled
        // here.
        return false;
    }

    /**
     * 方法描述：倒计时线程
     *
     */
    public class countdownRunnable implements Runnable {
        /**
         * Starts at 10 and drops by one after each sleep, so the values sent are 9 down to 0.
         */
        private int count;
        /**
         * Written from the main thread in onDestroy and read by the countdown thread, hence
         * volatile.
         */
        private volatile boolean isRunning;
        /**
         * Held weakly so that the runnable on the countdown thread does not keep the activity
         * alive.
         */
        private final WeakReference<CountdownActivity> mActivity;

        /**
         * 方法描述：设置运行状态Runnable结束标识
         *
         * @param /running
         *
         */
        public void setIsRunning(boolean running) {
            isRunning = running;
        }

        /**
         * 方法描述：构造方法
         *
         * @param /activity
         */
        public countdownRunnable(CountdownActivity activity) {
            super();
            mActivity = new WeakReference<>(activity);
            isRunning = true;
            count = 10;
        }

        @Override
        public void run() {
            while (isRunning) {
                CountdownActivity activity = mActivity.get();
                try {
                    Thread.sleep(1000);
                    // If the sleep is interrupted, this decrement is skipped and the same count is
                    // sent again on that pass.
                    count--;
                    // Only the first tick sees 9, so the adapter is enabled at most once per
                    // countdown.
                    if (count == 9 && activity != null && mBluetoothAdapter != null) {
                        mBluetoothAdapter.enable();  //打开蓝牙
                        activity.isBluetoothEnable = true;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message countdownMsg = new Message();
                countdownMsg.what = count;
                activity.uiHandler.sendMessage(countdownMsg);

                if(count == 0) {
                    // The tenth tick sends 0 and ends the loop, after which the thread waits until
                    // its looper is quit.
                    stopThread();
                }
            }
        }

        /**
         * 方法描述：关闭Runnable线程
         *
         */
        public void stopThread() {
            isRunning = false;
            if (Thread.currentThread() != null) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A tick sent just before the screen was destroyed opens nothing.
            if (destroyed) {
                return;
            }
            int count = msg.what;
            // Any mode other than MODE_OUTDOOR, including a missing mode read as 0, opens
            // TreadmillActivity.
            if (count == 0) {
                //跳页面
                Intent intent;

                int mode = getIntent().getExtras().getInt("mode");

                if (mode==StartActivity.MODE_OUTDOOR) {
                    //跳页面
                    intent = new Intent(getApplicationContext(), RunningActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), TreadmillActivity.class);
                }

                //planID
                int planId = getIntent().getExtras().getInt("planId");
                intent.putExtra("planId", planId);

                double latitude = getIntent().getExtras().getDouble("latitude");
                double longitude = getIntent().getExtras().getDouble("longitude");
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                // The original extras are added last, so every start extra, mode included, reaches
                // the next screen.
                intent.putExtras(startbundle);
                startActivity(intent);
                // Finishing here means Back from the run screen does not return to the countdown.
                finish();
            } else {
                textCountdown.setText(String.valueOf(count));
            }
            super.handleMessage(msg);
        }
    };
}
