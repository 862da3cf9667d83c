/*
 * Lets a signed-in user change their password: both fields are checked locally, then a
 * ChangePasswordSync request is started with this activity as its callback. A non-cancellable
 * progress dialog is shown while the request runs and is dismissed on either callback, with a
 * centred toast showing success or the error text from the request. Showing and dismissing the
 * dialog go through uiHandler as SHOW_DIALOG and DISMISS_DIALOG messages.
 */
package com.eldevik.library.setting.changepassword;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.eldevik.library.sdk.http.CommonResult;
import com.eldevik.library.sdk.http.RequestCallback;
import com.eldevik.library.sdk.http.sync.ChangePasswordSync;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.setting.R;
import com.eldevik.runsdk.ui.TopBar;

@SuppressLint("unused")
public class ChangePasswordActivity extends Activity implements View.OnClickListener,
        RequestCallback<CommonResult> {
    private static final int SHOW_DIALOG = 42001;
    private static final int DISMISS_DIALOG = 42002;
    private EditText newPasswordEditText;
    private EditText oldPasswordEditText;
    private ProgressDialog dialog;

    /**
     * Created while the activity is constructed, so it is bound to the main looper and applies
     * dialog changes on the UI thread whichever thread sends the message.
     */
    private final Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what){
                case SHOW_DIALOG:
                    // dialog is created in onCreate, so these messages must not be sent before
                    // onCreate has run.
                    dialog.setMessage(getString(R.string.changing_password));
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                case DISMISS_DIALOG:
                    dialog.dismiss();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        Button changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.modify_password));
        changePasswordButton.setOnClickListener(this);
        // The dialog is made once here and reused for every change attempt.
        dialog = new ProgressDialog(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.changePasswordButton){
            String oldPassword = oldPasswordEditText.getText().toString();
            String newPassword = newPasswordEditText.getText().toString();
            // Both the old and the new password must pass isPasswordValid; if either fails, only a
            // toast is shown and no request is sent.
            if(Httpcode.isPasswordValid(oldPassword) && Httpcode.isPasswordValid(newPassword)){
                uiHandler.sendEmptyMessage(SHOW_DIALOG);
                ChangePasswordSync aChangePasswordModel = new ChangePasswordSync(oldPassword, newPassword);
                // Passing this makes onSuccessResponse or onErrorResponse the point where the
                // progress dialog goes away.
                aChangePasswordModel.start(this);
            } else {
                Toast.makeText(this, getString(R.string.wrong_password_format), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSuccessResponse(CommonResult result) {
        Toast toast = Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Message message = new Message();
        message.what = DISMISS_DIALOG;
        uiHandler.sendMessage(message);
    }

    @Override
    public void onErrorResponse(int code, String warnInfo) {
        // warnInfo comes straight from the request's error callback and is shown as is; code is
        // not inspected.
        Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        Message message = new Message();
        message.what = DISMISS_DIALOG;
        uiHandler.sendMessage(message);
    }
}
