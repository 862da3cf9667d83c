/*
 * Launch screen that seeds local data, then sends the user either through the guide screen or
 * straight into two server syncs. A first launch is detected by an isLogin value of 0 in the
 * AccountPref preferences. The guide's result sets that value to 1 and decides whether to sync or
 * to open set information. Both syncs report back through the two finish callbacks, which share
 * one counter, and the second report triggers toMainActivity, which subclasses supply together
 * with toSetInformationActivity.
 */
package com.eldevik.library.login.welcome;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.runDataInit.SqliteIniter;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.GetCursorSync;
import com.eldevik.library.sync.GetUserInfoSync;
import com.eldevik.library.sync.MyApp;
import com.igexin.sdk.PushManager;

public abstract class WelcomeActivity extends Activity implements GetUserInfoSync.GetUserInfoInterface,
        GetCursorSync.GetCursorInterface {

    private static final int WELCOME_TO_GUIDE = 1001;
    private static final int SHOW_DIALOG = 1002;
    private static final int DISMISS_DIALOG = 1003;

    /**
     * Counts finished sync callbacks. It is reset to 0 before each pair of syncs starts, so that
     * the second callback of that pair brings it to 2.
     */
    private int downloadFinishNum;
    private ProgressDialog initDataDialog;
    /**
     * Created on the main thread, so it is bound to that thread's looper and handles the show and
     * dismiss requests there, in the order they were queued.
     */
    private Handler dialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    initDataDialog.setMessage("正在初始化数据，请稍候");
                    initDataDialog.setCancelable(false);
                    initDataDialog.show();
                    break;
                case DISMISS_DIALOG:
                    initDataDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        // When the activity is only being brought to the front of an existing task, it closes at
        // once and skips data setup, syncing and push setup.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            initDataDialog = new ProgressDialog(this);
            Message showDialogMessage = new Message();
            showDialogMessage.what = SHOW_DIALOG;
            showDialogMessage.setTarget(dialogHandler);
            showDialogMessage.sendToTarget();

            // Runs on the calling thread, between queuing the show message and queuing the dismiss
            // message.
            SqliteIniter.initWecoachData(this);

            Message dismissDialogMessage = new Message();
            dismissDialogMessage.what = DISMISS_DIALOG;
            dismissDialogMessage.setTarget(dialogHandler);
            dismissDialogMessage.sendToTarget();
            SharedPreferences preferences = getSharedPreferences("AccountPref", MODE_PRIVATE);
            // A missing key reads as 0, so a fresh install goes to the guide.
            int isLogin = preferences.getInt("isLogin", 0);
            if (isLogin == 0) {
                // The guide opens one second later, and its result comes back through
                // onActivityResult with WELCOME_TO_GUIDE.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
                        startActivityForResult(intent, WELCOME_TO_GUIDE);
                    }
                }, 1000);
            } else {
                // Both requests are queued together, so their callbacks may arrive in either
                // order; the counter reaches 2 only after both have arrived.
                downloadFinishNum = 0;
                syncGetUserInfo();
                syncGetCursor();
            }
            // Push setup uses the application context and runs on both branches.
            PushManager.getInstance().initialize(this.getApplicationContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WELCOME_TO_GUIDE) {
            // 打开软件之后isLogin全变成1
            SharedPreferences preferences = getSharedPreferences("AccountPref", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("isLogin", 1);
            editor.commit();
            // Reset here so that a sync pair started from the guide result counts from zero.
            downloadFinishNum = 0;
            // WELCOME_TO_MAIN starts the two syncs and WELCOME_TO_SET_INFORMATION opens set
            // information. Any other code only stores the flag.
            if (resultCode == GuideActivity.WELCOME_TO_MAIN) {
                syncGetUserInfo();
                syncGetCursor();
            } else if (resultCode == GuideActivity.WELCOME_TO_SET_INFORMATION) {
                toSetInformationActivity();
            }
        }
    }

    /**
     * 从服务器获取用户信息
     */
    private void syncGetUserInfo() {
        // This activity is passed as the GetUserInfoInterface that receives onGetUserInfoFinished,
        // and the built request goes to the app-wide request queue.
        GetUserInfoSync getUserInfoSync = new GetUserInfoSync(this);
        CookieRequest getUserInfoRequest = getUserInfoSync.getGetUserInfoModel(this);
        MyApp.get().getRequestQueue().add(getUserInfoRequest);
    }

    /**
     * 从服务器获取游标
     */
    private void syncGetCursor() {
        // Same pattern as the user info sync, with this activity as the GetCursorInterface that
        // receives onGetCursorFinished.
        GetCursorSync getCursorSync = new GetCursorSync(this);
        CookieRequest getCursorRequest = getCursorSync.getGetCursorRequest(this);
        MyApp.get().getRequestQueue().add(getCursorRequest);
    }

    /**
     * Implemented by subclasses and called once the second sync callback arrives.
     */
    public abstract void toMainActivity();

    public abstract void toSetInformationActivity();

    @Override
    public void onGetCursorFinished(int stateCode, String warnInfo) {
        // The state code and warning are ignored, so a failed sync still counts toward moving on.
        finishOneDownload();
    }

    @Override
    public void onGetUserInfoFinished(int stateCode, String warnInfo) {
        finishOneDownload();
    }

    /**
     * 在下载之后要执行的操作
     */
    private synchronized void finishOneDownload() {
        // Synchronized so that two callbacks arriving together can't both read the same count.
        // Example: user info finishes (1), then the cursor finishes (2) and toMainActivity runs;
        // any later call gives 3 and does nothing.
        downloadFinishNum++;
        if (downloadFinishNum == 2) {
            // 下载完后直接跳转到MainActivity
            toMainActivity();
        }
    }
}
