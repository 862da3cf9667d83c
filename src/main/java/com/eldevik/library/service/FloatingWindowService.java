package com.eldevik.library.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.eldevik.library.sdk.utils.TimeUtils;

/**
 * A small window over other apps' screens with the time of the run in progress. The extra
 * "operation" SHOW (100) shows it and starts its clock, HIDE (101) takes it away and stops the
 * service.
 */
public class FloatingWindowService extends Service {
    public static final int SHOW = 100;
    public static final int HIDE = 101;

    private final Handler handler = new Handler();
    private WindowManager windowManager;
    private TextView timeTextView;
    private long startTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
            timeTextView.setText(TimeUtils.intToTime(seconds));
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int operation = intent == null ? 0 : intent.getIntExtra("operation", 0);
        if (operation == SHOW) {
            show();
        } else if (operation == HIDE) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        hide();
        super.onDestroy();
    }

    private void show() {
        // Drawing over other apps needs the user's leave.
        if (timeTextView != null || (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this))) {
            return;
        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        timeTextView = new TextView(this);
        timeTextView.setTextColor(Color.WHITE);
        timeTextView.setBackgroundColor(Color.argb(200, 46, 125, 50));
        timeTextView.setPadding(16, 8, 16, 8);
        int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(timeTextView, params);
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);
    }

    private void hide() {
        if (timeTextView != null) {
            handler.removeCallbacks(tick);
            windowManager.removeView(timeTextView);
            timeTextView = null;
        }
    }
}
