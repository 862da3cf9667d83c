/*
 * Backs a settings screen where the user edits profile fields (nickname, gender, height, weight,
 * birthday) through dialogs, toggles device binding, logs out, and opens other pages. Each
 * accepted edit writes the shared UserInfo object, commits it and queues an upload request on the
 * app's request queue, and onPause tries the upload again. onResume sets the bind views from the
 * stored bind MAC, may fetch user info once, and on an expired-session flag wipes local data and
 * hands off to the subclass's toWelcomeActivity. Network results come back through the three sync
 * callback interfaces it implements, and bind changes arrive as BindEvent through the default
 * EventBus, registered in onCreate and unregistered in onDestroy.
 */
package com.eldevik.library.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.BaseActivity;
import com.eldevik.library.DoubleClickToExitActivity;
import com.eldevik.library.ble.OnBindSuccessListenerImpl;
import com.eldevik.library.data.Cursor;
import com.eldevik.library.data.RecordPackage;
import com.eldevik.library.data.UserInfo;
import com.eldevik.library.event.BindEvent;
import com.eldevik.library.offlinemap.OfflineMapActivity;
import com.eldevik.library.offlinemap.R;
import com.eldevik.library.setting.about.AboutActivity;
import com.eldevik.run.RunLog;
import com.eldevik.library.sdk.ble.BindWeCoachDevice;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sdk.utils.FileUtils;
import com.eldevik.library.sdk.utils.HeightUtils;
import com.eldevik.library.sdk.utils.NetworkUtils;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.GetUserInfoSync;
import com.eldevik.library.sync.LogoutSync;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.SetUserInfoSync;
import com.eldevik.library.ui.PickerView;
import com.ypy.eventbus.EventBus;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置界面
 */
public abstract class SettingActivity extends DoubleClickToExitActivity
        implements android.view.View.OnClickListener, SetUserInfoSync.SetUserInfoInterface, LogoutSync.LogoutModelInterface,
        GetUserInfoSync.GetUserInfoInterface {

    // 用户信息列表
    private SettingAdapter userInfoAdapter;
    // 设置用户信息dialog构建器
    private AlertDialog.Builder setUserInfoBuilder;
    // 设置用户信息dialog
    private AlertDialog setUserInfoDialog;

    // 用户信息对话框类型
    private static final int NICKNAME = 1;
    private static final int SEX = 2;
    private static final int HEIGHT = 3;
    private static final int WEIGHT = 4;
    private static final int BIRTHDAY = 5;

    /**
     * Created only in onResume when a user-info fetch starts; onGetUserInfoFinished checks whether
     * it is still showing to decide whether to refresh the list.
     */
    private ProgressDialog getUserInfoDialog;
    // 等待弹框
    private ProgressDialog loggingOutDialog;

    // 未绑定状态图标
    private ImageView bindImageView;
    // 已绑定状态图标
    private ImageView unbindImageView;

    // 未绑定状态文字
    private TextView bindTextView;
    // 已绑定状态文字
    private TextView unbindTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting);

        // ------------------个人信息ListView-------------------//
        // 用户信息listview
        ListView contentListView = (ListView) findViewById(R.id.contentListView);
        // 用户信息数据
        userInfoAdapter = new SettingAdapter(this);
        contentListView.setAdapter(userInfoAdapter);
        // Positions 0 to 4 open the nickname, gender, height, weight and birthday dialogs in that
        // order; any other position does nothing.
        contentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        // 昵称
                        showUsernameDialog();
                        break;
                    case 1:
                        // 性别
                        showSexPickerViewDialog();
                        break;
                    case 2:
                        // 身高
                        showHeightPickerViewDialog();
                        break;
                    case 3:
                        // 体重
                        showWeightPickerViewDialog();
                        break;
                    case 4:
                        // 生日
                        showTimePickerViewDialog();
                        break;
                    default:
                        break;
                }
            }
        });
        // Called after setAdapter, since the height is computed from the adapter's children.
        HeightUtils.setListViewHeightBasedOnChildren(contentListView);

        // ------------------其他功能按钮-------------------//
        // 修改密码按钮
        RelativeLayout modifyPasswordButton = (RelativeLayout) findViewById(R.id.modifyPasswordLayout);
        // 退出登录按钮
        RelativeLayout logoutButton = (RelativeLayout) findViewById(R.id.logoutLayout);
        // 绑定设备按钮
        RelativeLayout bindAccessoriesButton = (RelativeLayout) findViewById(R.id.bindLayout);
        // 离线地图按钮
        RelativeLayout offlineMapButton = (RelativeLayout) findViewById(R.id.offlineMapLayout);
        // 关于按钮
        RelativeLayout aboutButton = (RelativeLayout) findViewById(R.id.aboutLayout);
        // 帮助中心
        RelativeLayout helpCenterButton = (RelativeLayout) findViewById(R.id.helpCenterLayout);


        // 已绑定文字
        unbindTextView = (TextView) findViewById(R.id.unbindTextView);
        // 未绑定文字
        bindTextView = (TextView) findViewById(R.id.bindTextView);

        // 添加监听
        modifyPasswordButton.setOnClickListener(this);
        bindAccessoriesButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        offlineMapButton.setOnClickListener(this);
        aboutButton.setOnClickListener(this);
        helpCenterButton.setOnClickListener(this);

        // The bind and unbind icon and text pairs are toggled together, so after onResume exactly
        // one pair is visible.
        bindImageView = (ImageView) findViewById(R.id.bindImageView);
        unbindImageView = (ImageView) findViewById(R.id.unbindImageView);

        // One builder is reused for every edit dialog; each show method sets its view on it and
        // creates a fresh AlertDialog into setUserInfoDialog.
        setUserInfoBuilder = new AlertDialog.Builder(this);

        // Registration makes onEvent(BindEvent) receive posted bind events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        // Assigned before super.onStart() so any use of activityType in the inherited onStart
        // already sees this value.
        activityType = 2;
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UserInfo userInfo = UserInfo.getUserInfo();

        // An empty bind MAC means no device is bound, so the bind views show and the unbind views
        // hide; otherwise the reverse. onClick later reads unbindTextView's visibility as the bind
        // state, so these views must stay consistent with the stored MAC.
        if (userInfo.getBindMac().equals("")) {
            bindTextView.setVisibility(View.VISIBLE);
            bindImageView.setVisibility(View.VISIBLE);
            unbindTextView.setVisibility(View.INVISIBLE);
            unbindImageView.setVisibility(View.INVISIBLE);
        } else {
            bindTextView.setVisibility(View.INVISIBLE);
            bindImageView.setVisibility(View.INVISIBLE);
            unbindTextView.setVisibility(View.VISIBLE);
            unbindImageView.setVisibility(View.VISIBLE);
        }

        SharedPreferences sharedPreferences = getSharedPreferences("SyncTimePref", Context.MODE_PRIVATE);
        // Defaults to 0 when the key is absent; 0 lets the sync below run, and 1 triggers the
        // reset further down.
        int isSessionExpired = sharedPreferences.getInt("is_session_expired", 0);

        // Static flag shared across activities; clearing it here means the fetch runs at most once
        // until something sets it true again. It is cleared even when the network is down or the
        // session has expired, so the next resume does not try again.
        if (BaseActivity.isSettingFirstInOrFromBackground) {
            // 如果是用户第一次进入，则同步数据
            BaseActivity.isSettingFirstInOrFromBackground = false;
            if (NetworkUtils.isConnected(this)) {
                // 网络可用，如果session过期则不会同步
                if (isSessionExpired == 0) {
                    // The progress dialog is shown before the request is queued;
                    // onGetUserInfoFinished refreshes the list only while this dialog is still
                    // showing.
                    getUserInfoDialog = new ProgressDialog(this);
                    getUserInfoDialog.setMessage("正在同步用户信息");
                    getUserInfoDialog.show();
                    GetUserInfoSync getUserInfoSync = new GetUserInfoSync(this);
                    CookieRequest getUserInfoRequest = getUserInfoSync.getGetUserInfoModel(this);
                    MyApp.get().getRequestQueue().add(getUserInfoRequest);
                }
            }
        }
        // Checked on every resume, not only on first entry. The flag is written back to 0 with
        // commit before clearLocalData, which also clears the whole SyncTimePref file; then the
        // subclass opens the welcome page and this activity finishes.
        if (isSessionExpired == 1) {
            Toast.makeText(this, "登录信息已过期，请重新登录", Toast.LENGTH_SHORT).show();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            RunLog.i("SettingActivity", "write is_session_expired!");
            editor.putInt("is_session_expired", 0);
            editor.commit();

            // 清除本地数据，给出提示信息
            clearLocalData();
            toWelcomeActivity();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Queues an upload on every pause; tryUploadUserInfo skips queuing when the sync object
        // returns no request.
        tryUploadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so the bus stops delivering events to this activity
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id: each of the six rows registered in onCreate has one branch, and any
        // other id does nothing.
        if (v.getId() == R.id.modifyPasswordLayout) {
            // 跳转到修改密码页
            Intent intent = new Intent(this, ChangePasswordActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.logoutLayout) {
            // 退出登录
            View.OnClickListener cancelListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // nothing to do
                }
            };
            // Local data is cleared before the logout request is sent, so the wipe happens
            // whatever the server answers; the non-cancelable dialog stays until onLogoutFinished
            // dismisses it.
            View.OnClickListener okListener = new View.OnClickListener() {
                public void onClick(View v) {
                    // 清除本地数据
                    clearLocalData();

                    // 发送到服务器
                    loggingOutDialog = new ProgressDialog(SettingActivity.this);
                    loggingOutDialog.setMessage("正在退出登录");
                    loggingOutDialog.setCancelable(false);
                    loggingOutDialog.show();
                    LogoutSync logoutSync = new LogoutSync(SettingActivity.this);
                    MyApp.get().getRequestQueue().add(logoutSync.getLogoutModel());
                }
            };
            DialogUtil.getSingleTextViewDialog(this, "退出登录", "是否退出登录？", okListener, cancelListener).show();

        } else if (v.getId() == R.id.bindLayout) {
            // 已绑定则解除绑定，未绑定则绑定设备
            if (unbindTextView.getVisibility() == View.VISIBLE) {
                showUnbindDialog();
            } else {
                showBindDialog();
            }
        } else if (v.getId() == R.id.offlineMapLayout) {
            // 跳转到离线地图页
            Intent intent = new Intent(this, OfflineMapActivity.class);
            intent.putExtra("from", 2);
            startActivity(intent);
        } else if (v.getId() == R.id.aboutLayout) {
            // 跳转到关于页面
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.helpCenterLayout) {
            // 跳转到帮助中心
            Intent intent = new Intent(this, HelpCenterActivity.class);
            startActivity(intent);
        }
    }

    /**
     * EventBus subscriber reached through the registration in onCreate; it switches to the bound
     * view set without reading the event's content or UserInfo.
     */
    public void onEvent(BindEvent bindEvent) {
        bindTextView.setVisibility(View.INVISIBLE);
        bindImageView.setVisibility(View.INVISIBLE);
        unbindTextView.setVisibility(View.VISIBLE);
        unbindImageView.setVisibility(View.VISIBLE);
    }

    private void showBindDialog() {
        // 判断是否打开蓝牙，若未开启须先打开
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Binding only starts with Bluetooth enabled. Otherwise, or without Bluetooth, the user is
        // only asked to turn it on.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            BindWeCoachDevice bindWecoachService = new BindWeCoachDevice(SettingActivity.this,
                    new OnBindSuccessListenerImpl());
            bindWecoachService.showDialog();

        } else {
            Toast.makeText(SettingActivity.this, "请打开蓝牙", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 弹出对话框提示解除绑定，确定后清空绑定mac地址并同步到网络
     */
    private void showUnbindDialog() {
        // Confirming stores an empty MAC, the same value onResume treats as unbound, then queues
        // an upload and flips the views at once instead of waiting for the next resume.
        View.OnClickListener okListener = new View.OnClickListener() {
            public void onClick(View v) {
                UserInfo userInfo = UserInfo.getUserInfo();
                // 将绑定mac清空
                userInfo.setBindMac("");
                userInfo.setIsupload(0);
                userInfo.commit();
                tryUploadUserInfo();

                // 切换为未绑定视图
                unbindTextView.setVisibility(View.INVISIBLE);
                unbindImageView.setVisibility(View.INVISIBLE);
                bindTextView.setVisibility(View.VISIBLE);
                bindImageView.setVisibility(View.VISIBLE);

            }
        };
        View.OnClickListener cancelListener = new View.OnClickListener() {
            public void onClick(View v) {
                // nothing to do
            }
        };
        DialogUtil.getSingleTextViewDialog(this, "解除绑定", "是否解除绑定？", okListener,
                cancelListener).show();
    }

    /**
     * 清除本地数据
     */
    private void clearLocalData() {
        // Order: database rows, files, four preference files, the in-memory UserInfo, then
        // BaseActivity.isActive set to 0. Used by both logout and session expiry.
        clearDatabase();
        clearFiles();
        clearSharedPreferences();
        UserInfo.clearUserInfo();
        BaseActivity.isActive = 0;
    }

    /**
     * 清除SharedPreferences
     */
    private void clearSharedPreferences() {
        // commit() writes synchronously, so each preference file is empty before the caller goes
        // on to toWelcomeActivity.
        SharedPreferences syncTimePref = this.getSharedPreferences("SyncTimePref",
                MODE_PRIVATE);
        syncTimePref.edit().clear().commit();
        SharedPreferences customizedActionPref = this.getSharedPreferences("CustomizedActionPref",
                MODE_PRIVATE);
        customizedActionPref.edit().clear().commit();
        SharedPreferences userInfoPref = this.getSharedPreferences("UserinfoPref",
                MODE_PRIVATE);
        userInfoPref.edit().clear().commit();
        SharedPreferences accountPref = this.getSharedPreferences("AccountPref",
                MODE_PRIVATE);
        accountPref.edit().clear().commit();
    }

    /**
     * 清除文件
     */
    private void clearFiles() {
        FileUtils.deleteAllFiles(SettingActivity.this);
    }

    /**
     * 清除数据库
     */
    private void clearDatabase() {
        Cursor.deleteAllCursors();
        RecordPackage.deleteAllRecordPackages();
    }

    /**
     * 设置adapter
     */
    private void resetAdapter() {
        // Re-reads UserInfo each time so the list shows whatever was just committed or fetched.
        UserInfo userInfo = UserInfo.getUserInfo();
        userInfoAdapter.refreshData(userInfo);
        userInfoAdapter.notifyDataSetChanged();
    }

    private void tryUploadUserInfo() {
        // getSetUserInfoModel may return null, in which case nothing is queued; the method runs
        // after every accepted edit and on every pause.
        SetUserInfoSync setUserInfoSync = new SetUserInfoSync(this);
        CookieRequest setUserInfoRequest = setUserInfoSync.getSetUserInfoModel(this);
        if (setUserInfoRequest != null) {
            MyApp.get().getRequestQueue().add(setUserInfoRequest);
        }
    }

    /**
     * 初始化dialog
     */
    @SuppressLint("InflateParams")
    private View setDialogView(int userInfoIndex) {
        // Callers pass only the five type constants; each picks a title and layout, and HEIGHT and
        // WEIGHT share the single-picker layout.
        int layoutId = 0;
        String titleString = "";
        switch (userInfoIndex) {
            case NICKNAME:
                //昵称
                titleString = "修改昵称";
                layoutId = R.layout.dialog_nick;
                break;
            case SEX:
                //性别
                titleString = "性别";
                layoutId = R.layout.dialog_sexpickerview;
                break;
            case HEIGHT:
                //身高
                titleString = "身高";
                layoutId = R.layout.dialog_pickerview;
                break;
            case WEIGHT:
                //体重
                titleString = "体重";
                layoutId = R.layout.dialog_pickerview;
                break;
            case BIRTHDAY:
                //生日
                titleString = "生日";
                layoutId = R.layout.dialog_three_pickerview;
                break;
            default:
                break;
        }
        // Inflated with a null parent because the view is handed to an AlertDialog builder, which
        // the lint suppression above covers.
        View view = getLayoutInflater().inflate(layoutId, null);
        view.setBackgroundColor(Color.WHITE);
        TextView title = (TextView) view.findViewById(R.id.titleTextView);
        title.setText(titleString);

        Button cancelBtn = (Button) view.findViewById(R.id.ButtonCancel);
        // The handler reads setUserInfoDialog at click time, which works because each caller
        // assigns the newly created dialog before showing it.
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setUserInfoDialog.dismiss();
            }
        });
        return view;
    }

    /**
     * 展示昵称窗口
     */
    @SuppressLint("InflateParams")
    private void showUsernameDialog() {
        View view = setDialogView(NICKNAME);

        final EditText edit = (EditText) view.findViewById(R.id.edittext);

        Button okayBtn = (Button) view.findViewById(R.id.ButtonOkay);

        // 点击确定后保存修改并上传，重置adapter
        okayBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String username = edit.getText().toString();
                // Checks run in order: empty, rejected by Httpcode.isUserNameValid, longer than 20
                // characters; any failure shows a toast and leaves the dialog open.
                if (username.equals("")) {
                    Toast.makeText(SettingActivity.this, "昵称不能为空", Toast.LENGTH_SHORT)
                            .show();
                } else if (!Httpcode.isUserNameValid(username)) {
                    Toast.makeText(SettingActivity.this, "昵称只能含有中文、数字、英文字母或下划线"
                            , Toast.LENGTH_SHORT).show();
                } else if (username.length() > 20) {
                    Toast.makeText(SettingActivity.this, "昵称过长", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Every accepted edit in this class follows the same steps: set the field, set
                    // the upload flag to 0, commit, queue an upload, refresh the list, close the
                    // dialog.
                    UserInfo userInfo = UserInfo.getUserInfo();
                    userInfo.setNickname(username);
                    userInfo.setIsupload(0);
                    userInfo.commit();
                    tryUploadUserInfo();
                    resetAdapter();
                    setUserInfoDialog.dismiss();
                }
            }

        });
        setUserInfoBuilder.setView(view);
        setUserInfoDialog = setUserInfoBuilder.create();
        setUserInfoDialog.show();

    }

    /**
     * 展示性别弹窗
     */
    @SuppressLint("InflateParams")
    private void showSexPickerViewDialog() {
        final UserInfo userInfo = UserInfo.getUserInfo();
        int sex = userInfo.getGender();

        View sexPickerView = setDialogView(SEX);

        final PickerView firstPicker = (PickerView) sexPickerView.findViewById(R.id.firstPicker);

        List<String> sexList = new ArrayList<String>();
        // List index equals the stored gender value, index 0 is "女" and index 1 is "男", so the
        // current gender selects its row directly.
        sexList.add("女");
        sexList.add("男");

        firstPicker.setData(sexList);
        firstPicker.setmCurrentSelected(sex);
        firstPicker.setIsSexPickerView(true);
        firstPicker.invalidate();

        Button okayBtn = (Button) sexPickerView.findViewById(R.id.ButtonOkay);
        okayBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Mapped back by label: "女" gives 0 and any other label gives 1, matching the list
                // order above.
                int currentPos = firstPicker.getLastSelect().equals("女") ? 0 : 1;

                userInfo.setGender(currentPos);
                userInfo.setIsupload(0);
                userInfo.commit();
                tryUploadUserInfo();
                resetAdapter();
                setUserInfoDialog.dismiss();
            }
        });
        setUserInfoBuilder.setView(sexPickerView);
        setUserInfoDialog = setUserInfoBuilder.create();
        setUserInfoDialog.show();

    }

    /**
     * 展示身高弹窗
     */
    @SuppressLint("InflateParams")
    private void showHeightPickerViewDialog() {

        final UserInfo userInfo = UserInfo.getUserInfo();
        int height = userInfo.getHeight();
        View heightPickerView = setDialogView(HEIGHT);

        final PickerView firstPicker = (PickerView) heightPickerView.findViewById(R.id.firstPicker);

        List<String> heightList = new ArrayList<String>();
        // 180 entries labelled 50 through 229. The stored height becomes an index by subtracting
        // 50, so 170 selects index 120, whose label is "170".
        for (int i = 0; i <= 179; i++) {
            heightList.add("" + (i + 50));
        }

        firstPicker.setData(heightList);
        firstPicker.setmCurrentSelected(height - 50);

        Button okayBtn = (Button) heightPickerView.findViewById(R.id.ButtonOkay);
        okayBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int selectedHeight;
                // The label is the height itself, so it parses straight to the value that is
                // stored.
                selectedHeight = Integer.valueOf(firstPicker.getLastSelect());

                userInfo.setHeight(selectedHeight);
                userInfo.setIsupload(0);
                userInfo.commit();
                tryUploadUserInfo();
                resetAdapter();
                setUserInfoDialog.dismiss();
            }
        });
        setUserInfoBuilder.setView(heightPickerView);
        setUserInfoDialog = setUserInfoBuilder.create();
        setUserInfoDialog.show();

    }

    /**
     * 展示体重弹窗
     */
    @SuppressLint("InflateParams")
    private void showWeightPickerViewDialog() {

        final UserInfo userInfo = UserInfo.getUserInfo();
        int weight = userInfo.getWeight();

        View weightPickerView = setDialogView(WEIGHT);

        final PickerView firstPicker = (PickerView) weightPickerView
                .findViewById(R.id.firstPicker);

        List<String> weightList = new ArrayList<String>();
        // 210 entries labelled 20 through 229; the stored weight minus 20 is the index, so 65
        // selects index 45.
        for (int i = 0; i <= 209; i++) {
            weightList.add("" + (i + 20));
        }

        firstPicker.setData(weightList);
        firstPicker.setmCurrentSelected(weight - 20);

        Button okayBtn = (Button) weightPickerView.findViewById(R.id.ButtonOkay);
        okayBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int selectedWeight;
                selectedWeight = Integer.valueOf(firstPicker.getLastSelect());

                userInfo.setWeight(selectedWeight);
                userInfo.setIsupload(0);
                userInfo.commit();
                tryUploadUserInfo();
                resetAdapter();
                setUserInfoDialog.dismiss();
            }
        });
        setUserInfoBuilder.setView(weightPickerView);
        setUserInfoDialog = setUserInfoBuilder.create();
        setUserInfoDialog.show();

    }

    /**
     * 展示生日弹窗
     */
    @SuppressLint("InflateParams")
    private void showTimePickerViewDialog() {
        final UserInfo userInfo = UserInfo.getUserInfo();
        // The birthday is expected as year-month-day with three numeric parts; month and day are
        // 1-based and become picker indices by subtracting 1.
        String[] birth_date = userInfo.getBirthday().split("-");
        final int birth_year = Integer.parseInt(birth_date[0]);
        final int birth_month = Integer.parseInt(birth_date[1]);
        final int birth_day = Integer.parseInt(birth_date[2]);

        View BirthPickerView = setDialogView(BIRTHDAY);

        final PickerView yearPicker = (PickerView) BirthPickerView.findViewById(R.id.firstPicker);
        final PickerView monthPicker = (PickerView) BirthPickerView
                .findViewById(R.id.secondPicker);
        final PickerView dayPicker = (PickerView) BirthPickerView.findViewById(R.id.thirdPicker);

        // 根据所选年月更新日列表
        PickerView.onSelectListener timeControl = new PickerView.onSelectListener() {

            // Shared by the year and month pickers and called once by hand below; the text
            // argument is not used. It rebuilds the day list for the selected year and month and
            // keeps the previous day when it still fits.
            public void onSelect(String text) {
                // 记录上一次选择的年、月、日
                int year = Integer.parseInt(yearPicker.getLastSelect());
                int month = Integer.parseInt(monthPicker.getLastSelect());
                // Falls back to 1 when the day picker has no data yet, as on the first manual
                // call.
                int day = 1;
                if (dayPicker.getmDataList() != null
                        && dayPicker.getmDataList().size() > 0) {
                    day = Integer.parseInt(dayPicker.getLastSelect());
                }

                Calendar cal = Calendar.getInstance();
                // Calendar months are 0-based, so month 2 is passed as 1; day 1 avoids rolling
                // into the next month. getActualMaximum then gives the month's length, for example
                // 29 for month 2 of a leap year or 30 for month 4.
                cal.set(year, month - 1, 1);
                int numberOfDays = cal.getActualMaximum(Calendar.DATE);
                List<String> dayList = new ArrayList<>();
                for (int j = 1; j <= numberOfDays; j++) {
                    dayList.add("" + j);
                }
                dayPicker.setData(dayList);
                // If the old day exceeds the new month's length, such as day 31 when switching to
                // month 4, setSelected is skipped and the picker keeps whatever selection setData
                // left.
                if (day <= numberOfDays) {
                    dayPicker.setSelected(day - 1);
                }
            }

        };
        // 获取当前年份
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        List<String> yearList = new ArrayList<>();
        // Years run from 1900 to the current year inclusive, so a year's index is year minus 1900;
        // 1990 is index 90.
        for (int i = 1900; i <= cal.get(Calendar.YEAR); i++) {
            yearList.add("" + i);
        }
        yearPicker.setData(yearList);
        yearPicker.setmCurrentSelected(birth_year - 1900);
        yearPicker.setOnSelectListener(timeControl);

        List<String> monthList = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            monthList.add("" + i);
        }

        monthPicker.setData(monthList);
        monthPicker.setmCurrentSelected(birth_month - 1);
        monthPicker.setOnSelectListener(timeControl);
        //设置日期
        timeControl.onSelect("");
        // Selecting the stored day only works after the manual onSelect call above has filled the
        // day list from the year and month selections.
        dayPicker.setmCurrentSelected(birth_day - 1);

        Button okayBtn = (Button) BirthPickerView.findViewById(R.id.ButtonOkay);
        okayBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int currentYear;
                int currentMonth;
                int currentDay;
                currentYear = Integer.valueOf(yearPicker.getLastSelect());
                currentMonth = Integer.valueOf(monthPicker.getLastSelect());
                currentDay = Integer.valueOf(dayPicker.getLastSelect());
                // A future date is refused with a toast and the dialog stays open.
                if (hasExceededToday(currentYear, currentMonth, currentDay)) {
                    Toast.makeText(SettingActivity.this, "请保证生日早于当前日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Two integer digits pad month and day, so month 3 and day 7 of year Y give
                // "Y-03-07", the same shape that is split apart when the dialog opens.
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setMaximumIntegerDigits(2);
                numberFormat.setMinimumIntegerDigits(2);
                String currentString = currentYear + "-" + numberFormat.format(currentMonth) + "-"
                        + numberFormat.format(currentDay);

                userInfo.setBirthday(currentString);
                userInfo.setIsupload(0);
                userInfo.commit();
                tryUploadUserInfo();
                resetAdapter();
                setUserInfoDialog.dismiss();
            }
        });
        setUserInfoBuilder.setView(BirthPickerView);
        setUserInfoDialog = setUserInfoBuilder.create();
        setUserInfoDialog.show();
    }

    /**
     * 比较当前日期和指定的日期
     *
     * @param currentYear  指定年
     * @param currentMonth 指定月
     * @param currentDay   指定日
     * @return true :超过当前日期；false：未超过当前日期
     */
    private boolean hasExceededToday(int currentYear, int currentMonth, int currentDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        int nowDate = cal.get(Calendar.DATE);
        // Compares year first, then month (Calendar's month shifted to 1-based), then day; today
        // itself returns false. With today at month 5, day 10 of year Y: Y-5-11 gives true, while
        // Y-5-10 and Y-4-30 give false.
        return nowYear < currentYear
                || (nowYear == currentYear && (currentMonth > nowMonth || (currentMonth == nowMonth && currentDay > nowDate)));
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the back key is handled and it is always consumed; any other key returns false
        // without calling super.
        boolean isKeyConsumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            isKeyConsumed = true;
        }
        return isKeyConsumed;
    }

    /**
     * Static, so the pending-exit state is shared by every instance; a Timer resets it 2000 ms
     * after the first press.
     */
    private static Boolean isExit = false;

    private void exitBy2Click() {
        Timer tExit;
        // The first press sets the flag and shows a toast; a second press within the 2000 ms
        // window starts the home-screen intent, which moves the app to the background without
        // finishing this activity.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            };
            tExit.schedule(task, 2000);

        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        }
    }

    /**
     * Subclasses decide where to go after logout or session expiry; both callers follow it with
     * finish().
     */
    public abstract void toWelcomeActivity();

    /**
     * Upload results are ignored here; the next edit or pause queues another upload through
     * tryUploadUserInfo.
     */
    @Override
    public void onSetUserInfoFinished(int code, String warnInfo) {
        // nothing to do
    }

    //注销成功
    @Override
    public void onLogoutFinished(int code, String warnInfo) {
        // Runs for any result code: the dialog closes and the welcome screen opens even if the
        // server rejected the logout, since local data was already cleared.
        loggingOutDialog.dismiss();
        toWelcomeActivity();
        finish();
    }

    @Override
    public void onGetUserInfoFinished(int code, String warnInfo) {
        // The list is refreshed only while the fetch dialog is still showing; if it was dismissed
        // first, the fetched data appears at the next list refresh.
        if (getUserInfoDialog.isShowing()) {
            resetAdapter();
            getUserInfoDialog.dismiss();
        }

    }
}
