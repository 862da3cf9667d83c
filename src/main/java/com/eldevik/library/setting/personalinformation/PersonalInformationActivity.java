/*
 * Personal information screen: it shows the account with a phone or email icon, the editable
 * profile rows inherited from BaseInformationActivity, and entries for changing the password and
 * logging out. Logout asks for confirmation first; when online it starts LogoutSync behind a
 * non-cancellable progress dialog that either callback dismisses. Every logout path ends with
 * result code LOGOUT and finish, so the caller learns of the logout even when the request fails or
 * the device is offline.
 */
package com.eldevik.library.setting.personalinformation;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.http.CommonResult;
import com.eldevik.library.sdk.http.RequestCallback;
import com.eldevik.library.sdk.http.sync.LogoutSync;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.setting.R;
import com.eldevik.library.setting.changepassword.ChangePasswordActivity;
import com.eldevik.library.setting.util.SettingDialogUtils;
import com.eldevik.runsdk.ui.TopBar;

public class PersonalInformationActivity extends BaseInformationActivity implements
        RequestCallback<CommonResult>, View.OnClickListener, SettingDialogUtils.SettingDialogInterface {
    /**
     * Result code handed back to the starting activity when the user logs out.
     */
    public static final int LOGOUT = 42;
    private PersonalInformationAdapter userInfoAdapter;
    private ProgressDialog loggingOutDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and initListView needs the
        // inflated layout to find its list.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personal_information);
        userInfoAdapter = new PersonalInformationAdapter(this);
        initListView(userInfoAdapter);
        initAccount();
        initLayouts();
        initTopBar();
        // Assigned here because the base class builds every edit dialog from this builder; rows
        // cannot be tapped before onCreate returns.
        setUserInfoBuilder = new AlertDialog.Builder(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logoutLayout) {
            View.OnClickListener okListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When offline, the server call is skipped and the screen closes at once with
                    // LOGOUT.
                    if (NetworkUtils.isConnected(PersonalInformationActivity.this)) {
                        // loggingOutDialog exists only on this path, which is also the only path
                        // that starts a request whose callbacks dismiss it.
                        loggingOutDialog = new ProgressDialog(PersonalInformationActivity.this);
                        loggingOutDialog.setMessage(getString(R.string.logging_out));
                        loggingOutDialog.setCancelable(false);
                        loggingOutDialog.show();
                        LogoutSync logoutSync = new LogoutSync();
                        logoutSync.start(PersonalInformationActivity.this);
                    } else {
                        setResult(LOGOUT);
                        finish();
                    }
                }
            };
            DialogUtil.getSingleTextViewDialog(this,
                    getString(R.string.logout), getString(R.string.confirm_logout), okListener, null).show();
        } else if (v.getId() == R.id.modifyPasswordLayout) {
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyConsumed = false;
        // Back finishes without setting a result code; other keys return false and are not passed
        // on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            isKeyConsumed = true;
        }
        return isKeyConsumed;
    }

    @Override
    protected void resetAdapter(int itemType) {
        // itemType is not used: every row is refreshed from the current UserInfo, then the list is
        // told to redraw.
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfoAdapter.refreshData(userInfo);
        userInfoAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSuccessResponse(CommonResult result) {
        loggingOutDialog.dismiss();
        setResult(LOGOUT);
        finish();
    }

    @Override
    public void onErrorResponse(int errorCode, String errorInfo) {
        // A failed logout request is handled like a successful one, so the screen still returns
        // LOGOUT.
        loggingOutDialog.dismiss();
        setResult(LOGOUT);
        finish();
    }

    private void initAccount() {
        TextView accountTextView = (TextView) findViewById(R.id.accountTextView);
        UserInfo userInfo = UserInfo.getUserInfo();
        accountTextView.setText(userInfo.getAccount());
        ImageView accountImageView = (ImageView) findViewById(R.id.accountImageView);
        // Accounts that Httpcode.isCellPhoneNumber accepts get the phone icon; every other account
        // gets the email icon.
        if (Httpcode.isCellPhoneNumber(userInfo.getAccount())) {
            accountImageView.setBackgroundResource(R.drawable.user_cellphone);
        } else {
            accountImageView.setBackgroundResource(R.drawable.user_email);
        }
    }

    private void initLayouts() {
        RelativeLayout logoutLayout = (RelativeLayout) findViewById(R.id.logoutLayout);
        RelativeLayout modifyPasswordLayout = (RelativeLayout) findViewById(R.id.modifyPasswordLayout);
        logoutLayout.setOnClickListener(this);
        modifyPasswordLayout.setOnClickListener(this);
    }

    private void initTopBar() {
        TopBar topBar = new TopBar(this);
        topBar.setTitle(getString(R.string.personal_information));
    }
}
