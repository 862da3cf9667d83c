/*
 * Builds the birthday picker dialog from three PickerViews for year, month and day, filled from
 * the stored birthday. The day list is rebuilt whenever any picker changes, so it matches the
 * chosen month's length. The OK button rejects a date after today with a toast; otherwise it
 * writes the date back to UserInfo as yyyy-MM-dd and reports dialog type 5 to the callback. The
 * call order in getBirthdayDialog matters: the views must exist before data fills them, and the
 * listeners come last.
 */
package com.eldevik.library.setting.util;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.ui.PickerView;
import com.eldevik.library.setting.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class BirthdayDialogGenerator {

    /**
     * These fields hold the inflated dialog and its three pickers, so the listeners and helpers
     * can read the current selections.
     */
    private View birthPickerView;
    private PickerView yearPicker;
    private PickerView monthPicker;
    private PickerView dayPicker;

    public View getBirthdayDialog(final Activity activity, final SettingDialogUtils.SettingDialogInterface callback) {

        // Passing 5 makes getDialogView pick the three-picker layout and the birthday title.
        initViews(activity, callback);

        initData();

        initOnSelectListener();

        return birthPickerView;

    }


    private void initViews(final Activity activity, final SettingDialogUtils.SettingDialogInterface callback) {

        // 5: birthday dialog
        birthPickerView = SettingDialogUtils.getDialogView(activity, callback, 5);
        yearPicker = (PickerView)birthPickerView.findViewById(R.id.firstPicker);
        monthPicker = (PickerView)birthPickerView.findViewById(R.id.secondPicker);
        dayPicker = (PickerView)birthPickerView.findViewById(R.id.thirdPicker);

        Button Okay = (Button) birthPickerView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int year = Integer.valueOf(yearPicker.getLastSelect());
                int month = Integer.valueOf(monthPicker.getLastSelect());
                int day = Integer.valueOf(dayPicker.getLastSelect());

                // A future date only shows a toast: nothing is saved and the callback is not
                // called.
                if (hasExceededToday(year, month, day)) {
                    Toast.makeText(activity, activity.getString(R.string.birthday_too_late), Toast.LENGTH_SHORT).show();
                } else {
                    saveBirthday(year, month, day);
                    callback.onOKButtonClickFinish(5);
                }
            }
        });

    }

    private void initOnSelectListener() {

        PickerView.onSelectListener onSelectListener = new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                refreshDayPicker();
            }
        };

        // All three pickers share one listener, so any change rebuilds the day list.
        yearPicker.setOnSelectListener(onSelectListener);
        monthPicker.setOnSelectListener(onSelectListener);
        dayPicker.setOnSelectListener(onSelectListener);

        // Runs the refresh once by hand, so the day list is checked against the initial year and
        // month before the user touches anything.
        onSelectListener.onSelect("");

    }

    private void initData() {

        UserInfo userInfo = UserInfo.getUserInfo();
        // Reads the stored birthday at fixed offsets, e.g. "1990-07-15" gives 1990, 7 and 15;
        // saveBirthday writes this same padded format.
        int birthYear = Integer.parseInt(userInfo.getBirthday().substring(0, 4));
        int birthMonth = Integer.parseInt(userInfo.getBirthday().substring(5, 7));
        int birthDayOfMonth = Integer.parseInt(userInfo.getBirthday().substring(8, 10));

        initYearPickerData(birthYear);

        initMonthPickerData(birthMonth);

        initDayPickerData(birthYear, birthMonth, birthDayOfMonth);

    }

    private void initYearPickerData(int year) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));

        List<String> data = new ArrayList<>();
        // Years run from 1900 through the current year, so a year's index is year - 1900, e.g.
        // 1990 is at index 90.
        for (int i = 1900; i <= cal.get(Calendar.YEAR); i++) {
            data.add("" + i);
        }

        yearPicker.setData(data);
        yearPicker.setSelected(year - 1900);

    }

    private void initMonthPickerData(int month) {

        List<String> data = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            data.add("" + i);
        }

        monthPicker.setData(data);
        // Months are stored as 1 to 12 while the list is zero-based, hence month - 1.
        monthPicker.setSelected(month - 1);

    }

    private void initDayPickerData(int year, int month, int day) {

        Calendar cal = Calendar.getInstance();
        // Calendar months are zero-based, and setting day 1 keeps the date valid before asking for
        // the month's length.
        cal.set(year, month - 1, 1);
        // Example: February 2000 gives 29 and February 2001 gives 28.
        int currentMonthDayCount = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        List<String> dayPickerData = new ArrayList<>();
        for (int i = 1; i <= currentMonthDayCount; i++) {
            dayPickerData.add("" + i);
        }

        dayPicker.setData(dayPickerData);

        // If the kept day does not exist in the new month, e.g. 31 after switching to April,
        // setSelected is not called.
        if (day <= currentMonthDayCount) {
            dayPicker.setSelected(day - 1);
        }

    }

    private void refreshDayPicker() {

        // Each parse reads the text a picker currently shows, which comes from the numeric lists
        // built above.
        int year = Integer.parseInt(yearPicker.getLastSelect());
        int month = Integer.parseInt(monthPicker.getLastSelect());
        int day = Integer.parseInt(dayPicker.getLastSelect());

        initDayPickerData(year, month, day);

    }

    private boolean hasExceededToday(int lastYear, int lastMonth, int lastDay) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));
        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH) + 1;
        int currentDate = cal.get(Calendar.DAY_OF_MONTH);

        // Compares year, then month, then day; a date equal to today returns false, so today is an
        // allowed birthday.
        return currentYear < lastYear || currentYear == lastYear &&
                (lastMonth > currentMonth || lastMonth == currentMonth && lastDay > currentDate);

    }

    private void saveBirthday(int year, int month, int day) {

        NumberFormat format = NumberFormat.getInstance();
        // Two integer digits pad single digits, e.g. 7 becomes "07", which keeps the fixed offsets
        // that initData reads valid.
        format.setMaximumIntegerDigits(2);
        format.setMinimumIntegerDigits(2);

        UserInfo userInfo = UserInfo.getUserInfo();
        String birthday = year + "-" + format.format(month) + "-" + format.format(day);
        userInfo.setBirthday(birthday);
        // Sets isupload to 0 before commit, as every other setting dialog does after changing
        // UserInfo.
        userInfo.setIsupload(0);
        userInfo.commit();

    }

}
