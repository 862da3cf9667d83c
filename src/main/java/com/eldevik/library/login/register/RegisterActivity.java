/*
 * Registers an account from a phone number, a password and a verification code. The code button
 * checks network and phone format, shows a progress dialog and queues a VerificationCodeSync
 * request. Its callbacks start a 60-second countdown on a background HandlerThread and dismiss the
 * dialog. The register button checks the password, shows the dialog and queues a RegisterSync
 * request; registerToMain sets WELCOME_TO_SET_INFORMATION for GuideActivity. All UI changes pass
 * through uiHandler, including the countdown ticks that CountdownRunnable sends back via
 * sendMessage.
 */
package com.eldevik.library.login.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.RegisterSync;
import com.eldevik.library.sync.VerificationCodeSync;

public class RegisterActivity extends Activity implements View.OnClickListener
                                            , RegisterSync.RegisterInterface
                                            , VerificationCodeSync.VerificationCodeInterface
                                            , CountdownRunnable.CountdownInterface{
    /**
     * Message codes for uiHandler, public so that CountdownRunnable can build them.
     */
    public static final int SHOW_DIALOG = 4001;
    public static final int DISMISS_DIALOG = 4002;
    public static final int SET_COUNTDOWN_TEXT = 4003;
    public static final int END_COUNTDOWN = 4004;

    private EditText registerEditTextUsername;
    private EditText registerEditTextPassword;
    private EditText registerEditTextVerificationCode;
    private Button getVerificationCodeButton;
    private Button registerButtonRegister;
    private ProgressDialog dialog;

    private CountdownRunnable countdownRunnable;
    /**
     * Bound to a HandlerThread's looper, so the countdown's sleeping loop runs off the main
     * thread; onDestroy quits that looper.
     */
    private Handler countdownHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_register);

        setWidgets();

        dialog = new ProgressDialog(this);

        // The thread is started before getLooper is called, so a looper exists to build the
        // handler on.
        HandlerThread handlerThread = new HandlerThread("RegisterHandlerThread");
        handlerThread.start();
        countdownHandler = new Handler(handlerThread.getLooper());
    }

    private void setWidgets() {
        getVerificationCodeButton = (Button) findViewById(R.id.getVerificationCodeButton);
        getVerificationCodeButton.setOnClickListener(this);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

        registerButtonRegister = (Button) findViewById(R.id.registerButtonRegister);
        registerButtonRegister.setOnClickListener(this);

        registerEditTextUsername = (EditText) findViewById(R.id.registerEditTextUsername);
        // A phone keypad for the account, since codes are requested only for phone numbers.
        registerEditTextUsername.setInputType(InputType.TYPE_CLASS_PHONE);
        registerEditTextPassword = (EditText) findViewById(R.id.registerEditTextPassword);
        registerEditTextVerificationCode = (EditText) findViewById(R.id.registerEditTextVerificationCode);
        registerEditTextVerificationCode.setInputType(InputType.TYPE_CLASS_PHONE);

        registerEditTextVerificationCode.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                String verificationCode = registerEditTextVerificationCode.getText().toString();
                // The register button is made clickable or not clickable as the code field becomes
                // non-empty or empty.
                if (verificationCode.length() > 0) {
                    registerButtonRegister.setClickable(true);
                }
                else {
                    registerButtonRegister.setClickable(false);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    @Override
        public void onDestroy() {
            super.onDestroy();
            // Stops a running loop and drops it if it is still queued, before the looper is quit
            // below.
            if (countdownRunnable != null) {
                countdownRunnable.stopThread();
                countdownHandler.removeCallbacks(countdownRunnable);  // Cancel countdown
            }
            // The background thread ends once the running loop, if any, has stopped.
            countdownHandler.getLooper().quit();
        }

    @Override
    public void onClick(View v) {
        // Read on every click, but used only by the register and code branches.
        String username = registerEditTextUsername.getText().toString();
        String password = registerEditTextPassword.getText().toString();
        if (v.getId() == R.id.registerButtonRegister) {
            tryRegister(username, password);

        }
        else if (v.getId() == R.id.getVerificationCodeButton) {
            // Network is checked first, then the phone format, and each failure gets its own
            // toast.
            if (NetworkUtils.isConnected(this)) {
                if (Httpcode.isCellPhoneNumber(username)) {
                    getVerificationCode(username);
                }
                else {
                    Toast.makeText(this, "账号格式不正确", Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText(this, "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();
            }
        }
        else if (v.getId() == R.id.back) {
            finish();
        }

    }

    private void getVerificationCode(String username) {
        Message msg = new Message();
        msg.what = SHOW_DIALOG;
        Bundle bundle = new Bundle();
        bundle.putString("warnInfo", "正在获取验证码，请稍候");
        msg.setData(bundle);
        msg.setTarget(uiHandler);
        msg.sendToTarget();

        VerificationCodeSync verificationCodeSync = new VerificationCodeSync(this);

        // Passed unchanged to the request builder as its type argument.
        int verificationCodeType = 1;
        JsonObjectRequest jsonObjectRequest;
        jsonObjectRequest = verificationCodeSync.getVerificationCodeModel(username, verificationCodeType);
        MyApp.get().getRequestQueue().add(jsonObjectRequest);
    }

    private void tryRegister(String username, String password) {
        // Only the password is checked here; the account and code are sent as entered.
        if (Httpcode.isPasswordValid(password)) {

            Message msg = new Message();
            msg.what = SHOW_DIALOG;
            Bundle bundle = new Bundle();
            bundle.putString("warnInfo", "正在注册，请稍候");
            msg.setData(bundle);
            msg.setTarget(uiHandler);
            msg.sendToTarget();

            String verificationCode = registerEditTextVerificationCode.getText().toString();
            doRegister(username, password, verificationCode);
        }
        else {
            Toast.makeText(this, "密码格式不正确", Toast.LENGTH_SHORT).show();
        }
    }

    private void doRegister(String username, String password, String verificationCode) {
        // A new RegisterSync is built for each attempt and holds this activity as its callback.
        RegisterSync registerSync = new RegisterSync(this);
        CookieRequest cookieRequest;
        cookieRequest = registerSync.getRegisterModel(username, password, verificationCode);
        MyApp.get().getRequestQueue().add(cookieRequest);
    }

    @Override
    public void registerToMain() {
        // GuideActivity forwards this code to its own caller and then finishes.
        setResult(GuideActivity.WELCOME_TO_SET_INFORMATION);
        finish();
    }

    @Override
    public void dataRegister(String username) {
        // Records the account on the shared UserInfo and calls commit on it.
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setAccount(username);
        userInfo.commit();
    }

    @Override
    public void startCountdown() {
        // The handler runs one runnable at a time, so a new countdown starts only after the old loop
        // returns, up to one second later. removeCallbacks drops the old one if it never started.
        if (countdownRunnable != null) {
            countdownRunnable.stopThread();
            countdownHandler.removeCallbacks(countdownRunnable);   //Force to cancel last-time countdown
        }

        // Each countdown gets a fresh runnable, since a runnable's count is never reset.
        countdownRunnable = new CountdownRunnable(this);
        // Queued on the background looper; run() then blocks that thread for up to 60 seconds.
        countdownHandler.post(countdownRunnable);

            // Block the button and the EditTextView while counting down
        getVerificationCodeButton.setEnabled(false);
        // Locking the account field keeps it the number the code was sent to, until END_COUNTDOWN
        // unlocks it.
        registerEditTextUsername.setEnabled(false);
    }

    @Override
    public void sendMessage(Message msg) {
        // Hands countdown and dismiss messages to the main-thread handler, whichever thread calls
        // this.
        uiHandler.sendMessage(msg);
    }

    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // warnInfo is null for messages sent without a bundle; only SHOW_DIALOG reads it, and
            // both senders of SHOW_DIALOG set it.
            Bundle bundle = msg.getData();
            String warnInfo = bundle.getString("warnInfo");
            switch (msg.what) {
                case SHOW_DIALOG:
                    dialog.setMessage(warnInfo);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                case DISMISS_DIALOG:
                    dialog.dismiss();
                    break;
                case SET_COUNTDOWN_TEXT:
                    // Concatenating with "" turns the int into text; for example, an arg1 of 59
                    // shows "59".
                    getVerificationCodeButton.setText("" + msg.arg1);  // arg1 carries the remaining seconds
                    break;
                case END_COUNTDOWN:
                    // Clears the finished runnable, then restores the button text and unlocks both
                    // controls.
                    if (countdownRunnable != null) {
                        countdownRunnable.stopThread();
                        countdownHandler.removeCallbacks(countdownRunnable);
                    }
                    getVerificationCodeButton.setText("获取验证码");

                    // Release the two components
                    getVerificationCodeButton.setEnabled(true);
                    registerEditTextUsername.setEnabled(true);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRegisterFinished(int code, String warnInfo) {
        Toast toast = Toast.makeText(this, 
                warnInfo, 
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Message message = new Message();
        message.what = RegisterActivity.DISMISS_DIALOG;
        this.sendMessage(message);
    }

    @Override
    public void onGetVerificationCodeFinished(int code, String warnInfo) {
        // The code request ends the same way as registration, with a centered toast and a
        // dismissed dialog.
        onRegisterFinished(code, warnInfo);
    }
}
