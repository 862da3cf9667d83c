/*
 * Lets the user edit five profile fields (nickname, sex, height, weight and birthday), which
 * SettingAdapter shows as rows. Tapping a row opens a dialog whose body setDialogView inflates;
 * one shared builder builds every dialog, and the single setUserinfoDialog field holds it, which
 * the Cancel and confirm handlers dismiss. Confirming writes the value to the UserInfo singleton,
 * marks it not uploaded, commits it, queues an upload request and refreshes that row, and onPause
 * queues another upload attempt. Back needs two presses within two seconds and then goes to the
 * home screen, while the finish button opens MainActivity and closes this screen.
 */
package com.eldevik.process0login.page6setinformation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.sync.CookieRequest;
import com.eldevik.library.sync.MyApp;
import com.eldevik.library.sync.SetUserInfoSync;
import com.eldevik.library.ui.PickerView;
import com.eldevik.run.BaseActivity;
import com.eldevik.run.MainActivity;
import com.eldevik.run.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SetInformationActivity extends BaseActivity implements
        SetUserInfoSync.SetUserInfoInterface
{

    /**
     * 修改昵称的下标常数
     */
    private final static int NICKNAME = 1;

    /**
     * 修改性别的下标常数
     */
    private final static int SEX = 2;

    /**
     * 修改身高的下标常数
     */
    private final static int HEIGHT = 3;

    /**
     * 修改体重的下标常数
     */
    private final static int WEIGHT = 4;

    /**
     * 修改生日的下标常数
     */
    private final static int BIRTHDAY = 5;

    /**
     * 是否退出程序
     */
    private static Boolean isExit = false;

    /**
     * 展示用户信息的ListView
     */
    private ListView userinfoListView;
    /**
     * 用户信息的适配器
     */
    private SettingAdapter userinfoAdapter;
    /**
     * 修改用户信息的AlertDialog
     */
    private AlertDialog setUserinfoDialog;
    /**
     * 修改用户信息的AlertDialog Builder
     */
    private AlertDialog.Builder setUserinfoBuilder;

    /**
     * The result code and warning text are not used here; every edit has already been committed
     * locally with isupload set to 0 before a request is queued.
     */
    @Override
    public void onSetUserInfoFinished(int res, String warninfo)
    {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_set_information);

        // 设置userinfoListView
        userinfoListView
                = (ListView) findViewById(R.id.contentListView);

        // 设置适配器
        userinfoAdapter = new SettingAdapter(this);

        userinfoListView.setAdapter(userinfoAdapter);

        // 设置点击后的回调函数
        userinfoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions 0 to 4 follow the row order built by SettingDataModel; they are
                // one less than the NICKNAME to BIRTHDAY dialog constants, and each handler passes
                // the same 0 to 4 value to resetAdapter.
                switch (position)
                {
                    case 0: // "昵称"
                        showUsernameDialog();
                        break;
                    case 1: // "性别"
                        showSexPickerViewDialog();
                        break;
                    case 2: // "身高"
                        showHeightPickerViewDialog();
                        break;
                    case 3: // "体重"
                        showWeightPickerViewDialog();
                        break;
                    case 4: // "生日"
                        showTimePickerViewDialog();
                        break;
                }
            }
        });

        // “完成”按钮：进入主界面
        TextView finishbutton = (TextView) findViewById(R.id.finishButton);
        finishbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() removes this screen, so Back from MainActivity does not lead back to
                // it.
                startActivity(new Intent(SetInformationActivity.this, MainActivity.class));
                finish();
            }
        });

        // One builder serves every dialog: each show method sets a new view on it and replaces
        // setUserinfoDialog with the result of create().
        setUserinfoBuilder = new AlertDialog.Builder(this);
    }

    @Override
    protected void onStart() {
        // Set before super.onStart() so the inherited onStart already sees this screen's value.
        activityType = 2;
        super.onStart();
    }

    /**
     * 进入到了后台
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Gives edits another upload attempt whenever the screen leaves the foreground;
        // tryUploadUserInfo queues nothing when no request is built.
        tryUploadUserInfo();
    }

    /**
     * 重置适配器，修改其中一个view的内容
     */
    private void resetAdapter(int changedPosition) {
        // All five row texts are rewritten from the current profile and only changedPosition is
        // flagged; notifyDataSetChanged then makes the list call getView again.
        UserInfo userInfo = UserInfo.getUserInfo();
        userinfoAdapter.refreshData(userInfo, changedPosition);
        userinfoAdapter.notifyDataSetChanged();
    }

    /**
     * 尝试上传用户个人信息
     */
    private void tryUploadUserInfo() {
        SetUserInfoSync setUserInfoSync = new SetUserInfoSync(this);
        CookieRequest request =
                setUserInfoSync.getSetUserInfoModel(this);
        // A null request means SetUserInfoSync built nothing to send, so only non-null requests
        // reach the app's shared request queue.
        if (request != null) {
            MyApp.get().getRequestQueue().add(request);
        }
    }

    /**
     * 设置对话框的相关View
     * @param type 对话框的类型
     * @return 设置好的View
     */
    @SuppressLint("InflateParams")
    private View setDialogView(int type) {
        // Every caller passes one of the five constants, so the switch always replaces these
        // defaults.
        int dialogLayout = 0;
        String title = "";

        // dialog样式
        switch (type)
        {
            case NICKNAME:
                title = "修改昵称";
                dialogLayout = R.layout.dialog_nick;
                break;
            case SEX:
                title = "性别";
                dialogLayout = R.layout.dialog_sexpickerview;
                break;
            // Height and weight share the single-picker layout; only the title differs.
            case HEIGHT:
                title = "身高(cm)";
                dialogLayout = R.layout.dialog_pickerview;
                break;
            case WEIGHT:
                title = "体重(kg)";
                dialogLayout = R.layout.dialog_pickerview;
                break;
            case BIRTHDAY:
                title = "生日";
                dialogLayout = R.layout.dialog_three_pickerview;
                break;
        }
        // Inflated without a parent because the view becomes a dialog's content, which is why the
        // InflateParams lint warning is suppressed.
        View userView = getLayoutInflater().inflate(dialogLayout, null);
        userView.setBackgroundColor(Color.WHITE);

        TextView titleTextView = (TextView) userView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        Button Cancel = (Button) userView.findViewById(R.id.ButtonCancel);
        // The handler reads setUserinfoDialog when clicked, so it dismisses the dialog the caller
        // creates from this view after this method returns.
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setUserinfoDialog.dismiss();
            }
        });

        return userView;
    }

    /**
     * 显示设置用户昵称的对话框
     */
    @SuppressLint("InflateParams")
    private void showUsernameDialog() {
        View userView = setDialogView(NICKNAME);

        final EditText edit = (EditText) userView.findViewById(R.id.edittext);

        Button Okay = (Button) userView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickname = edit.getText().toString();
                // Checks run in this order, so an empty name gets its own message before the
                // character check, and the 20-character limit applies only to names that pass
                // isUserNameValid.
                if (nickname.equals("")) {
                    Toast.makeText(SetInformationActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else if (!Httpcode.isUserNameValid(nickname)) {
                    Toast.makeText(SetInformationActivity.this, "昵称只能含有中文、数字、英文字母或下划线", Toast.LENGTH_SHORT).show();
                } else if (nickname.length() > 20) {
                    Toast.makeText(SetInformationActivity.this, "昵称过长", Toast.LENGTH_SHORT).show();
                } else {
                    String newname = edit.getText().toString();
                    UserInfo userInfo = UserInfo.getUserInfo();
                    userInfo.setNickname(newname);
                    // isupload is cleared before commit so the stored profile is marked as not yet
                    // sent; the upload attempt follows the commit.
                    userInfo.setIsupload(0);
                    userInfo.commit();
                    tryUploadUserInfo();

                    resetAdapter(0);

                    // Only the accepted branch dismisses, so a rejected name leaves the dialog
                    // open with its text for correction.
                    setUserinfoDialog.dismiss();
                }
            }
        });

        setUserinfoBuilder.setView(userView);

        setUserinfoDialog = setUserinfoBuilder.create();

        setUserinfoDialog.show();
    }

    /**
     * 显示设置用户性别的对话框
     */
    @SuppressLint("InflateParams")
    private void showSexPickerViewDialog() {
        UserInfo userInfo = UserInfo.getUserInfo();
        // The stored gender is used directly as the picker index, matching the data order below: 0
        // is 女 and 1 is 男.
        final int initPosition = userInfo.getGender();

        View sexPickerView = setDialogView(SEX);
        final PickerView sexPicker = (PickerView) sexPickerView.findViewById(R.id.firstPicker);
        List<String> data = new ArrayList<>();
        data.add("女");
        data.add("男");

        sexPicker.setData(data);
        sexPicker.setmCurrentSelected(initPosition);
        sexPicker.setIsSexPickerView(true);
        sexPicker.invalidate();

        Button Okay = (Button) sexPickerView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int gender; // 选择的性别项
                // The stored value comes from the selected text: 女 gives 0 and any other text
                // gives 1.
                if("女".equals(sexPicker.getLastSelect())){
                    gender = 0;
                }
                else{
                    gender = 1;
                }

                userInfo.setGender(gender);
                userInfo.setIsupload(0);
                userInfo.commit();
                SetInformationActivity.this.tryUploadUserInfo();

                // Row 1 is the sex row.
                resetAdapter(1);

                setUserinfoDialog.dismiss();
            }
        });

        setUserinfoBuilder.setView(sexPickerView);

        setUserinfoDialog = setUserinfoBuilder.create();

        setUserinfoDialog.show();
    }

    /**
     * 显示设置用户身高的对话框
     */
    @SuppressLint("InflateParams")
    private void showHeightPickerViewDialog() {
        UserInfo userInfo = UserInfo.getUserInfo();
        final int initPosition = userInfo.getHeight();

        View heightPickerView = setDialogView(HEIGHT);
        final PickerView heightPicker = (PickerView) heightPickerView.findViewById(R.id.firstPicker);
        List<String> data = new ArrayList<>();
        // 180 entries, 50 to 229 cm; a stored height h sits at index h - 50, so 170 cm is index
        // 120.
        for (int i=0;i<=179;i++){
            data.add("" + (i + 50));
        }

        heightPicker.setData(data);
        heightPicker.setmCurrentSelected(initPosition - 50);

        Button Okay = (Button) heightPickerView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected text is one of the numeric strings above, so it parses back to the
                // height in cm; row 2 is refreshed below.
                int newheight = Integer.valueOf(heightPicker.getLastSelect());
                userInfo.setHeight(newheight);
                userInfo.setIsupload(0);
                userInfo.commit();
                tryUploadUserInfo();

                resetAdapter(2);

                setUserinfoDialog.dismiss();
            }
        });

        setUserinfoBuilder.setView(heightPickerView);

        setUserinfoDialog = setUserinfoBuilder.create();

        setUserinfoDialog.show();
    }

    /**
     * 显示设置用户体重的对话框
     */
    @SuppressLint("InflateParams")
    private void showWeightPickerViewDialog() {
        UserInfo userInfo = UserInfo.getUserInfo();
        final int initPosition = userInfo.getWeight();

        View weightPickerView = setDialogView(WEIGHT);
        final PickerView weightPicker = (PickerView) weightPickerView.findViewById(R.id.firstPicker);
        List<String> data = new ArrayList<>();
        // 210 entries, 20 to 229 kg; a stored weight w sits at index w - 20, so 65 kg is index 45.
        for (int i=0;i<=209;i++){
            data.add("" + (i + 20));
        }

        weightPicker.setData(data);
        weightPicker.setmCurrentSelected(initPosition - 20);

        Button Okay = (Button) weightPickerView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int newweight = Integer.valueOf(weightPicker.getLastSelect());
                userInfo.setWeight(newweight);
                userInfo.setIsupload(0);
                userInfo.commit();
                tryUploadUserInfo();

                // Row 3 is the weight row.
                resetAdapter(3);

                setUserinfoDialog.dismiss();
            }
        });

        setUserinfoBuilder.setView(weightPickerView);

        setUserinfoDialog = setUserinfoBuilder.create();

        setUserinfoDialog.show();
    }

    /**
     * 设置用户生日的对话框
     */
    @SuppressLint("InflateParams")
    private void showTimePickerViewDialog() {
        UserInfo userInfo = UserInfo.getUserInfo();
        // The birthday is read as yyyy-MM-dd by fixed character positions, the same shape written
        // on confirm: characters 0-3 give the year, 5-6 the month and 8-9 the day.
        final int year = Integer.parseInt(userInfo.getBirthday().substring(0,4));
        final int month = Integer.parseInt(userInfo.getBirthday().substring(5,7));
        final int day = Integer.parseInt(userInfo.getBirthday().substring(8,10));

        View BirthPickerView = setDialogView(BIRTHDAY);
        final PickerView yearPicker = (PickerView) BirthPickerView.findViewById(R.id.firstPicker);
        final PickerView monthPicker = (PickerView) BirthPickerView.findViewById(R.id.secondPicker);
        final PickerView dayPicker = (PickerView) BirthPickerView.findViewById(R.id.thirdPicker);

        // Rebuilds the day list whenever year or month changes so the choices match that month's
        // length, and restores the previously chosen day when it still exists.
        final PickerView.onSelectListener listener = new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text)
            {
                int lastyear = Integer.parseInt(yearPicker.getLastSelect());
                int lastmonth = Integer.parseInt(monthPicker.getLastSelect());
                int lastday = 1;
                // On the first call the day picker has no data yet, so day 1 is assumed.
                if (dayPicker.getmDataList() != null && dayPicker.getmDataList().size() > 0)
                {
                    lastday = Integer.parseInt(dayPicker.getLastSelect());
                }

                Calendar cal=Calendar.getInstance();
                // Calendar months are zero-based, hence month - 1; day 1 is used because a lenient
                // Calendar given day 31 for a 30-day month rolls into the next month, and
                // getActualMaximum would then report that month's length.
                cal.set(lastyear,lastmonth - 1,1);
                int lastmaxday = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

                List<String> data = new ArrayList<>();
                for (int i=1;i<=lastmaxday;i++){
                    data.add("" + i);
                }
                dayPicker.setData(data);
                // If the old day is past the new month's end, for example 31 after switching to a
                // 30-day month, no selection is restored here.
                if(lastday <= lastmaxday){
                    dayPicker.setSelected(lastday - 1);
                }
            }
        };

        Calendar cal=Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        List<String> data = new ArrayList<>();
        // Years run from 1900 to the current year, so a stored year y is at index y - 1900.
        for (int i=1900;i<=cal.get(Calendar.YEAR);i++){
            data.add("" + i);
        }
        yearPicker.setData(data);
        yearPicker.setmCurrentSelected(year - 1900);
        yearPicker.setOnSelectListener(listener);

        List<String> data2 = new ArrayList<>();
        for (int i=1;i<=12;i++){
            data2.add("" + i);
        }
        monthPicker.setData(data2);
        // Month m, 1 to 12, sits at index m - 1.
        monthPicker.setmCurrentSelected(month - 1);
        monthPicker.setOnSelectListener(listener);

        // Called once after year and month are set, to fill the day picker for the stored year and
        // month; it must precede setmCurrentSelected below, which indexes into that list.
        listener.onSelect("");

        // Day d is at index d - 1 of the list just built.
        dayPicker.setmCurrentSelected(day - 1);

        Button Okay = (Button) BirthPickerView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int lastyear = Integer.valueOf(yearPicker.getLastSelect());
                int lastmonth = Integer.valueOf(monthPicker.getLastSelect());
                int lastday = Integer.valueOf(dayPicker.getLastSelect());

                // Future dates are rejected and the dialog stays open; today itself is accepted.
                if (hasExceededToday(lastyear, lastmonth, lastday)) {
                    Toast.makeText(SetInformationActivity.this, "请保证生日早于当前日期", Toast.LENGTH_SHORT).show();
                } else {
                    // Month and day are padded to exactly two digits so the stored text keeps the
                    // yyyy-MM-dd positions this dialog parses when opened; month 3 and day 7
                    // become 03 and 07, while the year is appended unformatted.
                    NumberFormat format = NumberFormat.getInstance();
                    format.setMaximumIntegerDigits(2);
                    format.setMinimumIntegerDigits(2);

                    String newbirthday = "" + lastyear + "-" + format.format(lastmonth) + "-" +
                            format.format(lastday);
                    userInfo.setBirthday(newbirthday);
                    userInfo.setIsupload(0);
                    userInfo.commit();
                    tryUploadUserInfo();

                    // Row 4 is the birthday row.
                    resetAdapter(4);

                    setUserinfoDialog.dismiss();
                }
            }
        });

        setUserinfoBuilder.setView(BirthPickerView);

        setUserinfoDialog = setUserinfoBuilder.create();

        setUserinfoDialog.show();
    }

    /**
     * 生日日期判断
     * @param lastYear 最后一次选中的年
     * @param lastMonth 最后一次选中的月
     * @param lastDay 最后一次选中的日
     * @return 是否生日晚于今天
     */
    private boolean hasExceededToday(int lastYear, int lastMonth, int lastDay) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        int curryear = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based; adding 1 matches the 1 to 12 values from the month picker.
        int currmonth = cal.get(Calendar.MONTH) + 1;
        int currdate = cal.get(Calendar.DAY_OF_MONTH);
        // Compares year, then month, then day: a later year, the same year with a later month, or
        // the same year and month with a later day counts as after today, so a date one day past
        // today returns true and today returns false.
        return curryear < lastYear ||
                curryear == lastYear && (lastMonth > currmonth ||
                lastMonth == currmonth && lastDay > currdate);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the default Back handling never closes this screen; the
        // press goes to the double-press check instead.
        boolean consumed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            exitBy2Click();
            consumed = true;
        }
        return consumed;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // isExit is static, so the armed state is shared by all instances of this activity; the
        // first press arms it and shows the hint, and the timer disarms it 2000 ms later.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            final Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer's own thread about two seconds after the first press,
                    // and then ends that thread.
                    isExit = false; // 取消退出
                    tExit.cancel();
                }
            }, 2000); // 2秒后重置退出标志
        } else { // 回到桌面
            // A second press within that window opens the home screen through ACTION_MAIN with
            // CATEGORY_HOME; this activity is not finished, only covered.
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }
}
