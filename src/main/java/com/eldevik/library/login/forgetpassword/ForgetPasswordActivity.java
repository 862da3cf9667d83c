/*
 * Lets a user reset a forgotten password with a verification code sent to a phone number or email.
 * The code button checks the account format, shows a progress dialog and queues a
 * VerificationCodeSync request on the app's Volley queue; the reset button, accepted only while
 * the code button is disabled, queues a ResetPasswordSync request. startCountdown runs a
 * CountdownRunnable on a private HandlerThread, and sendMessage hands Messages to uiHandler so the
 * dialog and button text change on the main thread. The username field stays locked from the code
 * request until the countdown ends or the account is reported missing.
 */
package com.eldevik.library.login.forgetpassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.login.register.CountdownRunnable;
import com.eldevik.library.login.register.RegisterActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.ResetPasswordSync;
import com.eldevik.library.sync.VerificationCodeSync;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener,
        VerificationCodeSync.VerificationCodeInterface, ResetPasswordSync.ResetPasswordInterface,
        CountdownRunnable.CountdownInterface {

    private EditText editTextUsername;
    private EditText editTextPassword;
    private EditText editTextVerificationCode;
    private Button getVerificationCodeButton;
    private Button resetPasswordButton;
    /**
     * Bound to the looper of the HandlerThread started in onCreate, so the countdown runs off the
     * main thread; onDestroy quits that looper.
     */
    private Handler countdownHandler;
    /**
     * The countdown in progress, or null before the first startCountdown; each new startCountdown
     * replaces it.
     */
    private CountdownRunnable countdownRunnable;
    /**
     * One dialog is reused for both the code request and the reset request; SHOW_DIALOG sets its
     * text and DISMISS_DIALOG hides it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_forget_password);
        setWidgets();
        dialog = new ProgressDialog(this);
        HandlerThread handlerThread = new HandlerThread("ResetPasswordHandlerThread");
        handlerThread.start();
        countdownHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown after its current sleep, then the background thread.
        if (countdownRunnable != null) {
            countdownRunnable.stopThread();
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        // Quitting the looper lets the background thread end, so countdownHandler must not be
        // posted to after this.
        countdownHandler.getLooper().quit();
    }

    private void setWidgets() {
        editTextUsername = (EditText) findViewById(R.id.editTextUsername);
        editTextVerificationCode = (EditText) findViewById(R.id.editTextVerificationCode);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        getVerificationCodeButton = (Button) findViewById(R.id.getVerificationCodeButton);
        resetPasswordButton = (Button) findViewById(R.id.resetPasswordButton);
        ImageView back = (ImageView) findViewById(R.id.back);
        getVerificationCodeButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
        back.setOnClickListener(this);
        // The check runs on every edit, so the reset button stops taking taps once the code field
        // is emptied and takes them again as soon as text returns.
        editTextVerificationCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String editTextVerificationCodeContent = editTextVerificationCode.getText().toString();
                if (editTextVerificationCodeContent.length() > 0) {
                    resetPasswordButton.setClickable(true);
                } else {
                    // 当验证码为空，重新设置密码按钮为不可点击
                    resetPasswordButton.setClickable(false);
                }
            }

            // 其他两个方法没用到
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resetPasswordButton) {
            // The code button is disabled only between startCountdown and END_COUNTDOWN. Taps on
            // reset outside that window are ignored.
            if (!getVerificationCodeButton.isEnabled()) {
                tryResetPassword();
            }
        } else if (v.getId() == R.id.getVerificationCodeButton) {
            String username = editTextUsername.getText().toString();
            // Either format is accepted; a string that is neither a phone number nor an email only
            // shows a toast and sends nothing.
            if (!Httpcode.isCellPhoneNumber(username) && !Httpcode.isEmail(username)) {
                Toast.makeText(this, "账号格式不正确", Toast.LENGTH_SHORT).show();
            } else {
                getVerificationCode(username);
                // The username is locked so the code and the reset go to the same account. It is
                // unlocked by END_COUNTDOWN or by NO_SUCH_ACCOUNT.
                editTextUsername.setEnabled(false);
            }
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * 获取验证码
     *
     * @param username 用户名
     */
    private void getVerificationCode(String username) {

        // 显示进度对话框，然后发送获取验证码请求
        Message msg = new Message();
        // SHOW_DIALOG shows the progress dialog with the text stored under "warnInfo".
        msg.what = RegisterActivity.SHOW_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("warnInfo", "正在获取验证码，请稍候");
        msg.setData(bundle);
        // Going through uiHandler queues the show on the main looper, after any message already
        // waiting there.
        msg.setTarget(uiHandler);
        msg.sendToTarget();

        VerificationCodeSync verificationCodeSync = new VerificationCodeSync(this);
        // The second argument 0 is passed as given; the result of the request comes back through
        // the VerificationCodeInterface methods this activity implements.
        JsonObjectRequest verificationCodeRequest = verificationCodeSync.getVerificationCodeModel(username, 0);
        MyApp.get().getRequestQueue().add(verificationCodeRequest);
    }

    /**
     * 尝试进行密码重设
     */
    private void tryResetPassword() {
        // 获取界面上输入的用户名、密码和验证码
        String username = editTextUsername.getText().toString();
        String password = editTextPassword.getText().toString();
        String verificationCode = editTextVerificationCode.getText().toString();
        // Only the password is checked here; the username and code go to the server as typed, and
        // an invalid password shows a toast without opening the dialog.
        if (Httpcode.isPasswordValid(password)) {
            // 显示正在修改密码的对话框
            Message msg = new Message();
            msg.what = RegisterActivity.SHOW_DIALOG;
            Bundle bundle = new Bundle();
            bundle.putString("warnInfo", "正在修改密码，请稍候");
            msg.setData(bundle);
            msg.setTarget(uiHandler);
            msg.sendToTarget();
            doResetPassword(username, password, verificationCode);
        } else {
            Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送重设密码请求
     *
     * @param username         用户名，邮箱或者手机
     * @param password         密码
     * @param verificationCode 验证码
     */
    private void doResetPassword(String username, String password, String verificationCode) {
        // The outcome arrives in onResetPasswordFinished.
        ResetPasswordSync resetPasswordSync = new ResetPasswordSync(this);
        CookieRequest resetPasswordRequest = resetPasswordSync.getResetPasswordModel(username, password, verificationCode);
        MyApp.get().getRequestQueue().add(resetPasswordRequest);
    }

    /**
     * UI线程处理UI界面信息的Handler，负责更新界面
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Null for messages without that key; only SHOW_DIALOG uses it.
            String warnInfo = msg.getData().getString("warnInfo");
            switch (msg.what) {
                case RegisterActivity.SHOW_DIALOG:
                    // 显示进度对话框
                    dialog.setMessage(warnInfo);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                case RegisterActivity.DISMISS_DIALOG:
                    // 关闭进度对话框
                    dialog.dismiss();
                    break;
                case RegisterActivity.SET_COUNTDOWN_TEXT:
                    // 倒计时中，显示剩余秒数
                    getVerificationCodeButton.setText(msg.arg1 + "");
                    break;
                case RegisterActivity.END_COUNTDOWN:
                    // 验证码倒计时已完毕
                    if (countdownRunnable != null) {
                        countdownRunnable.stopThread();
                        countdownHandler.removeCallbacks(countdownRunnable);
                    }
                    getVerificationCodeButton.setText("获取验证码");
                    getVerificationCodeButton.setEnabled(true);
                    editTextUsername.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void sendMessage(Message message) {
        // Lets callers on any thread, such as the countdown's HandlerThread, have the views
        // changed on the main thread instead of touching them directly.
        uiHandler.sendMessage(message);
    }

    @Override
    public void startCountdown() {
        // A countdown already running is stopped and unqueued first, so a repeated code request
        // starts a fresh countdown instead of adding a second one.
        if (countdownRunnable != null) {
            countdownRunnable.stopThread();
            countdownHandler.removeCallbacks(countdownRunnable);
        }
        countdownRunnable = new CountdownRunnable(this);
        countdownHandler.post(countdownRunnable);
        // Disabling the code button is what lets taps on the reset button reach tryResetPassword.
        getVerificationCodeButton.setEnabled(false);
    }

    @Override
    public void onResetPasswordFinished(int errorCode, String warnInfo) {
        // Both results are handled the same way: a centred toast, the dialog dismissed, and the
        // username unlocked only for NO_SUCH_ACCOUNT.
        onGetVerificationCodeFinished(errorCode, warnInfo);
    }

    @Override
    public void onGetVerificationCodeFinished(int errorCode, String warnInfo) {
        // toast消息显示在屏幕正中间
        Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // 关闭进度对话框
        Message message = new Message();
        // The dismiss is sent to uiHandler as a message, so it is queued behind the SHOW_DIALOG
        // message sent when the request started.
        message.what = RegisterActivity.DISMISS_DIALOG;
        uiHandler.sendMessage(message);

        // Only NO_SUCH_ACCOUNT unlocks the username. Any other result keeps it locked until the
        // countdown ends.
        if (errorCode == Httpcode.NO_SUCH_ACCOUNT) {
            editTextUsername.setEnabled(true);
        }
    }
}
