/*
 * Builds the views for the profile setting dialogs: nickname, gender, height, weight and birthday.
 * getDialogView inflates the layout for a dialog type, sets its title and wires Cancel to the
 * callback. Each public builder then fills its own inputs and wires OK to validate, write the
 * value to UserInfo, set isupload to 0, commit and call onOKButtonClickFinish with its dialog
 * type. Picker dialogs map stored values to list indexes by subtracting the list's first value.
 * Building the birthday dialog is handed to BirthdayDialogGenerator.
 */
package com.eldevik.library.setting.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.data.UserInfo;
import com.eldevik.library.sdk.http.Httpcode;
import com.eldevik.library.ui.PickerView;
import com.eldevik.library.setting.R;

import java.util.ArrayList;
import java.util.List;

public class SettingDialogUtils {

    /**
     * onOKButtonClickFinish receives the type of the dialog that saved, 1 to 5, so one listener
     * can tell the dialogs apart.
     */
    public interface SettingDialogInterface {
        void onCancelButtonClick();
        void onOKButtonClickFinish(int clickType);
    }

    // dialogType: 1 nickname, 2 gender, 3 height, 4 weight, 5 birthday
    @SuppressLint("InflateParams")
    public static View getDialogView(final Activity activity, final SettingDialogInterface callback, int dialogType) {

        // Any other dialogType leaves the layout id at 0 and the title empty.
        int dialogLayout = 0;
        String title = "";

        switch (dialogType){
            case 1:
                title = activity.getString(R.string.modify_nickname);
                dialogLayout = R.layout.dialog_nick;
                break;
            case 2:
                title = activity.getString(R.string.gender);
                dialogLayout = R.layout.dialog_sexpickerview;
                break;
            case 3:
                title = activity.getString(R.string.height_with_unit);
                dialogLayout = R.layout.dialog_pickerview;
                break;
            case 4:
                title = activity.getString(R.string.weight_with_unit);
                dialogLayout = R.layout.dialog_pickerview;
                break;
            case 5:
                title = activity.getString(R.string.birthday);
                dialogLayout = R.layout.dialog_three_pickerview;
            default:
                break;
        }

        // The view is inflated with no parent, which the InflateParams suppression covers; the
        // caller decides where the view goes.
        View userView = activity.getLayoutInflater().inflate(dialogLayout, null);
        userView.setBackgroundColor(Color.WHITE);
        TextView titleTextView = (TextView) userView.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        // Only Cancel is wired here; each builder wires OK itself because each one saves a
        // different field.
        Button cancelButton = (Button) userView.findViewById(R.id.ButtonCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancelButtonClick();
            }
        });

        return userView;

    }

    @SuppressLint("InflateParams")
    public static View getUserNameDialog(final Activity activity, final SettingDialogInterface callback) {

        View userView = getDialogView(activity, callback, 1);

        final EditText edit = (EditText)userView.findViewById(R.id.edittext);

        Button Okay = (Button) userView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String nickname = edit.getText().toString();

                // The checks run in order and only the first failure shows a toast: empty,
                // rejected by Httpcode.isUserNameValid, then longer than 20 characters.
                if (nickname.equals("")) {
                    Toast.makeText(activity, activity.getString(R.string.nickname_empty), Toast.LENGTH_SHORT).show();
                } else if (!Httpcode.isUserNameValid(nickname)) {
                    Toast.makeText(activity, activity.getString(R.string.nickname_format), Toast.LENGTH_SHORT).show();
                } else if (nickname.length() > 20) {
                    Toast.makeText(activity, activity.getString(R.string.nickname_too_long), Toast.LENGTH_SHORT).show();
                } else {
                    UserInfo userInfo = UserInfo.getUserInfo();
                    userInfo.setNickname(nickname);
                    userInfo.setIsupload(0);
                    userInfo.commit();
                    callback.onOKButtonClickFinish(1);
                }
            }
        });

        return userView;

    }

    public static View getSexPickerViewDialog(final Activity activity, final SettingDialogInterface callback) {

        final UserInfo userInfo = UserInfo.getUserInfo();
        // The stored gender doubles as the picker index and matches the list order below: 0
        // female, 1 male.
        final int initPosition = userInfo.getGender();

        View genderPickerView = getDialogView(activity, callback, 2);

        final PickerView sexPicker = (PickerView)genderPickerView.findViewById(R.id.firstPicker);

        List<String> data = new ArrayList<>();
        data.add(activity.getString(R.string.female));
        data.add(activity.getString(R.string.male));

        sexPicker.setData(data);
        sexPicker.setSelected(initPosition);
        sexPicker.setIsSexPickerView(true);
        sexPicker.invalidate();

        Button Okay = (Button) genderPickerView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gender is recovered by comparing the shown text with the female string; any
                // other text saves 1.
                int gender = sexPicker.getLastSelect().equals(activity.getString(R.string.female)) ? 0 : 1;
                userInfo.setGender(gender);
                userInfo.setIsupload(0);
                userInfo.commit();
                callback.onOKButtonClickFinish(2);
            }
        });

        return genderPickerView;

    }

    public static View getHeightPickerViewDialog(final Activity activity, final SettingDialogInterface callback) {

        final UserInfo userInfo = UserInfo.getUserInfo();
        int height = userInfo.getHeight();

        final View heightPickerView = getDialogView(activity, callback, 3);
        final PickerView heightPicker = (PickerView)heightPickerView.findViewById(R.id.firstPicker);

        List<String> data = new ArrayList<>();
        // There are 181 entries from 50 to 230, so a height's index is height - 50, e.g. 170 is at
        // index 120.
        for (int i = 0; i <= 180; i++) {
            data.add("" + (i + 50));
        }

        heightPicker.setData(data);
        heightPicker.setSelected(height - 50);

        Button Okay = (Button) heightPickerView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker text comes from the list above, so the parse yields a height between
                // 50 and 230.
                int selectedHeight = Integer.valueOf(heightPicker.getLastSelect());
                userInfo.setHeight(selectedHeight);
                userInfo.setIsupload(0);
                userInfo.commit();
                callback.onOKButtonClickFinish(3);
            }
        });

        return heightPickerView;

    }

    @SuppressLint("InflateParams")
    public static View getWeightPickerViewDialog(final Activity activity, final SettingDialogInterface callback) {

        final UserInfo userInfo = UserInfo.getUserInfo();
        int weight = userInfo.getWeight();

        final View weightPickerView = getDialogView(activity, callback, 4);
        final PickerView weightPicker = (PickerView)weightPickerView.findViewById(R.id.firstPicker);

        List<String> data = new ArrayList<>();
        // There are 211 entries from 20 to 230, so a weight's index is weight - 20, e.g. 65 is at
        // index 45.
        for (int i = 0; i <= 210; i++) {
            data.add("" + (i + 20));
        }

        weightPicker.setData(data);
        weightPicker.setSelected(weight - 20);

        Button Okay = (Button) weightPickerView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedWeight = Integer.valueOf(weightPicker.getLastSelect());
                userInfo.setWeight(selectedWeight);
                userInfo.setIsupload(0);
                userInfo.commit();
                callback.onOKButtonClickFinish(4);
            }
        });

        return weightPickerView;

    }

    @SuppressLint("InflateParams")
    public static View getBirthdayDialog(final Activity activity, final SettingDialogInterface callback) {

        // A new generator on each call keeps the picker fields from being shared between birthday
        // dialogs.
        BirthdayDialogGenerator generator = new BirthdayDialogGenerator();

        return generator.getBirthdayDialog(activity, callback);

    }

}
