/*
 * Screen for changing the password: it reads the old and new password, and both must pass
 * Httpcode.isPasswordValid or only a toast appears. If they pass, a progress dialog is requested
 * through uiHandler, and ChangePasswordSync builds a Volley JsonObjectRequest. That request goes
 * onto the shared queue from MyApp. The activity hands itself to ChangePasswordSync as its
 * ChangePasswordInterface. onChangePasswordFinished shows the result text and posts
 * DISMISS_DIALOG. Showing and hiding the one ProgressDialog both go through uiHandler.
 */
package com.eldevik.library.setting;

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
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sync.ChangePasswordSync;
import com.eldevik.library.sync.MyApp;

/**
 * 修改密码的Activity
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener, ChangePasswordSync.ChangePasswordInterface {
    private EditText oldPasswordEditText;//原密码输入框
    private EditText newPasswordEditText;//新密码输入框
    /**
     * These what-codes are the only two cases uiHandler acts on. Any other message falls through
     * to default and does nothing.
     */
    private final static int SHOW_DIALOG = 42001;
    private final static int DISMISS_DIALOG = 42002;
    /**
     * Created once in onCreate and reused for every attempt. Only uiHandler shows or dismisses it.
     */
    private ProgressDialog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must be called before setContentView, because window features
        // cannot be requested once content has been set.
        setContentView(R.layout.activity_change_password);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        Button changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
        //返回按钮
        ImageView back = (ImageView)findViewById(R.id.back_Button);
        back.setOnClickListener(this);

        changePasswordButton.setOnClickListener(this);
        dialog = new ProgressDialog(this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changePasswordButton) {
            String oldPassword = oldPasswordEditText.getText().toString();
            String newPassword = newPasswordEditText.getText().toString();
            // Both fields must pass. If either fails, no dialog appears and no request is sent.
            if (Httpcode.isPasswordValid(oldPassword) && Httpcode.isPasswordValid(newPassword)) {
                // The show goes through uiHandler rather than calling dialog.show() here. It runs
                // on a later pass of the message loop, after the request below has been queued.
                Message msg = new Message();
                msg.what = SHOW_DIALOG;
                Bundle bundle = new Bundle();
                bundle.putString("warnInfo", "正在修改密码，请稍候");
                msg.setData(bundle);
                msg.setTarget(uiHandler);
                msg.sendToTarget();
                // The activity is passed in as the callback that later receives
                // onChangePasswordFinished.
                ChangePasswordSync aChangePasswordModel = new ChangePasswordSync(this);
                JsonObjectRequest jsonObjectRequest = aChangePasswordModel.getChangePasswordModel(oldPassword, newPassword);
                // Adding the request to the shared queue is what sends it.
                MyApp.get().getRequestQueue().add(jsonObjectRequest);
            }else{
                Toast.makeText(this,"密码格式错误",Toast.LENGTH_SHORT).show();
            }
        } else if(v.getId()==R.id.back_Button){
            finish();
        }
    }

    @Override
    public void onChangePasswordFinished(int code, String warnInfo) {
        // The toast is centred so the result text is not hidden by the progress dialog.
        Toast toast = Toast.makeText(this, warnInfo, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // This message carries no Bundle, so handleMessage reads a null warnInfo for it, and the
        // DISMISS_DIALOG case does not use it.
        Message message = new Message();
        message.what = DISMISS_DIALOG;
        uiHandler.sendMessage(message);
    }

    /**消息句柄*/
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message.getData() creates an empty Bundle when none was set, so this line is read
            // for every message. The value is null for DISMISS_DIALOG.
            String warnInfo = msg.getData().getString("warnInfo");
            switch (msg.what) {
                case SHOW_DIALOG:
                    dialog.setMessage(warnInfo);
                    dialog.setCancelable(false);
                    dialog.show();
                    break;
                case DISMISS_DIALOG:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
