/*
 * Collects an account and password, checks them locally, and sends a login request through the
 * app's shared request queue. tryLogin runs its checks in order and shows a toast for the first
 * one that fails. Only when every check passes does it queue a non-cancelable progress dialog and
 * call doLogin. LoginSync is built with this activity as its callback, so the outcome comes back
 * through loginToMain, dataLogin and onLoginFinished, and onLoginFinished dismisses the dialog.
 * loginToMain sets WELCOME_TO_MAIN, which makes GuideActivity finish as well.
 */
package com.eldevik.library.login.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.login.forgetpassword.ForgetPasswordActivity;
import com.eldevik.library.login.guide.GuideActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.LoginSync;
import com.eldevik.library.sync.MyApp;

public class LoginActivity extends Activity implements View.OnClickListener
    , LoginSync.LoginModelInterface {
    /**
     * Message codes for handler; it is created on the main thread with the no-argument
     * constructor, so both are handled on the main looper.
     */
    private static final int SHOW_DIALOG = 3001;
    private static final int DISMISS_DIALOG = 3002;

    private EditText loginEditTextUsername;
    private EditText loginEditTextPassword;
    private ProgressDialog loggingInDialog;

    /**
     * The progress dialog is shown and dismissed only through this handler, so the login callbacks
     * post here instead of touching it directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case SHOW_DIALOG:
                    loggingInDialog.setMessage("正在登录");
                    loggingInDialog.setCancelable(false);
                    loggingInDialog.show();
                    break;
                case DISMISS_DIALOG:
                    loggingInDialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_login);

        Button loginButton = (Button) findViewById(R.id.loginButton);
        TextView forgetPasswordButton = (TextView) findViewById(R.id.forgetPasswordButton);
        ImageView back = (ImageView) findViewById(R.id.back);
        loginButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        back.setOnClickListener(this);

        loginEditTextUsername = (EditText) findViewById(R.id.loginEditTextUsername);
        loginEditTextPassword = (EditText) findViewById(R.id.loginEditTextPassword);

        loginEditTextUsername.setCursorVisible(true);
        loginEditTextPassword.setCursorVisible(true);

        // Created once and reused for every attempt; the handler needs it set before any message
        // arrives.
        loggingInDialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forgetPasswordButton) {
            Intent intent = new  Intent(this, ForgetPasswordActivity.class);
            startActivity(intent);
        }
        else if (v.getId() == R.id.loginButton) {
            String username = loginEditTextUsername.getText().toString();
            String password = loginEditTextPassword.getText().toString();
            tryLogin(username, password);
        }
        else if (v.getId() == R.id.back) {
            finish();
        }
    }

        /**
         * Checks run in order: empty account, empty password, account neither email nor phone
         * number, then password format. For example, account "abc" with password "123456" stops at
         * the third check.
         */
        private void tryLogin(String username, String password) {
            String warnInfo;
            if (username.length() == 0) {
                warnInfo = "请输入账号";
                Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
            }
            else if (password.length() == 0) {
                warnInfo = "请输入密码";
                Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
            }
            else if (!(Httpcode.isEmail(username) || Httpcode.isCellPhoneNumber(username))) { 
                warnInfo = "账号格式错误";
                Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
            }
            else if (!Httpcode.isPasswordValid(password)) {
                warnInfo = "请输入六到二十个字母或数字";
                Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT).show();
            }
            else {

                // The message is queued, so the dialog appears on a later pass of the main loop,
                // after doLogin has already queued the request.
                Message message = new Message();
                message.what = SHOW_DIALOG;
                handler.sendMessage(message);

                doLogin(username, password);
            }
        }

    private void doLogin(String username, String password) {
        // A new LoginSync is built for each attempt and holds this activity as its callback.
        LoginSync loginSync = new LoginSync(this);
        CookieRequest request = loginSync.getLoginModel(username, password);
        MyApp.get().getRequestQueue().add(request);
    }

    @Override
    public void loginToMain() {
        // GuideActivity forwards this code to its own caller and then finishes.
        setResult(GuideActivity.WELCOME_TO_MAIN);
        finish();
    }

    @Override
    public void dataLogin(String username) {
        // Records the account on the shared UserInfo and calls commit on it.
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfo.setAccount(username);
        userInfo.commit();
    }

    @Override
    public void onLoginFinished(int code, String warnInfo) {

        Toast toast = Toast.makeText(this, 
                warnInfo, 
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        Message msg = new Message();
        msg.what = DISMISS_DIALOG;
        msg.setTarget(handler);
        msg.sendToTarget();
    }
}
