/*
 * Lets the user set a goal (type and amount) and an intensity (type and amount) for a custom run
 * and then start it. CustomizeActionModel reads and writes the choices in the
 * "CustomizedActionPref" preferences, and updateWidgets copies the model's values into four text
 * views after every change. Tapping the goal or intensity row opens a dialog with two pickers:
 * changing the type reloads the amount list, and choosing "自定义" opens a second dialog for a typed
 * number. Reset clears the preferences and rebuilds the model. Start opens CountdownActivity and
 * ignores taps that come within 2000 ms of the last accepted one.
 */
package com.eldevik.process2plan.page3customizeaction;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.library.ui.PickerView;
import com.eldevik.process1start.page2countdown.CountdownActivity;
import com.eldevik.run.R;

import java.util.ArrayList;
import java.util.List;

public class CustomizeActionActivity extends Activity implements View.OnClickListener {

    private CustomizeActionModel customizeAction;
    private TextView goalTypeTextView;
    private TextView goalAmountTextView;
    private TextView intensityTypeTextView;
    private TextView intensityAmountTextView;
    private AlertDialog setTypeAndAmountDialog;
    private AlertDialog customizeParameterDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_customize_action);

        SharedPreferences customizedActionPref = getSharedPreferences("CustomizedActionPref", MODE_PRIVATE);
        // The model is created from the stored preferences before any widget is filled, because
        // updateWidgets reads all its values from it.
        customizeAction = new CustomizeActionModel(customizedActionPref);

        // connect GUI and onClickListener
        setWidgets();

        // update and display
        updateWidgets();
    }

    /**
     * Registers this activity as the click listener for the two rows and two buttons, and caches
     * the four text views. It must run before updateWidgets, which writes into those cached
     * fields.
     */
    private void setWidgets() {
        RelativeLayout goalLayout = (RelativeLayout) findViewById(R.id.goalLayout);
        RelativeLayout intensityLayout = (RelativeLayout) findViewById(R.id.intensityLayout);
        Button startButton = (Button) findViewById(R.id.startButton);
        Button resetButton = (Button) findViewById(R.id.resetButton);
        goalLayout.setOnClickListener(this);
        intensityLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        goalTypeTextView = (TextView) findViewById(R.id.goalTypeTextView);
        goalAmountTextView = (TextView) findViewById(R.id.goalAmountTextView);
        intensityTypeTextView = (TextView) findViewById(R.id.intensityTypeTextView);
        intensityAmountTextView = (TextView) findViewById(R.id.intensityAmountTextView);
    }

    private void updateWidgets() {
        goalTypeTextView.setText(customizeAction.getGoalType());
        goalAmountTextView.setText(customizeAction.getGoalAmountWithUnit());
        intensityTypeTextView.setText(customizeAction.getIntensityType());
        // Pace ("配速") is the only type shown with a custom format: the raw amount is followed by
        // zero seconds per kilometre. For example, an amount of 5 is shown as 5'0''/公里.
        if(customizeAction.getIntensityType().equals("配速")){
            intensityAmountTextView.setText(customizeAction.getIntensityAmount() + "'0''/公里");
        }else{
            intensityAmountTextView.setText(customizeAction.getIntensityAmountWithUnit());
        }

    }

    protected void onStop() {
        super.onStop();
    }
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every registered view is handled by this switch, and other ids do nothing. The row
        // clicks pass the label that showPickerDialog matches exactly.
        switch (v.getId()) {
            case R.id.goalLayout:
                // 点击事件(目标设置)
                showPickerDialog("目标") ;
                break;
            case R.id.intensityLayout:
                // 点击事件(强度设置)
                showPickerDialog("强度") ;
                break;
            case R.id.startButton:
                long currentTimeStamp = System.currentTimeMillis();
                // Debounce: a tap counts only if at least 2000 ms have passed since the last
                // accepted tap. For example, after a tap at t, a tap at t+1500 is ignored and one
                // at t+2100 starts again.
                if(currentTimeStamp-startRunningButtonClickTimeStamp>=2000){
                    startRunningButtonClickTimeStamp = currentTimeStamp;
                    Bundle bundle = new Bundle();
                    bundle.putInt("planId", -1);
                    Intent intent = new Intent(CustomizeActionActivity.this, CountdownActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;
            case R.id.resetButton:
                SharedPreferences customizedActionPref = getSharedPreferences("CustomizedActionPref",MODE_PRIVATE);
                // commit() writes synchronously, so the model rebuilt on the next line reads the
                // cleared preferences rather than the old values.
                customizedActionPref.edit().clear().commit();
                customizeAction = new CustomizeActionModel(customizedActionPref);
                updateWidgets();
                break;
        }
    }

    //选择上行按钮,加载自定义pickerview对话框布局
    @SuppressLint("InflateParams")
    private void showPickerDialog(String buttonName) {
        // A new dialog view is built on every call. The created dialog is kept in
        // setTypeAndAmountDialog so that the listeners below can dismiss it.
        View pickerDialog = getLayoutInflater().inflate(R.layout.customize_action_pickerview_dialog, null);
        pickerDialog.setBackgroundColor(Color.WHITE);
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomizeActionActivity.this);

        //为AlertDialog自定义标题
        LayoutInflater inflater=(LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View dialogue_title=inflater.inflate(R.layout.dialog_title,null);
        final TextView diglogueTextTitle = (TextView)dialogue_title.findViewById(R.id.diglogueTextTitle);
        // The title is the button label with the model's unit text added, and it is updated
        // whenever the type changes.
        diglogueTextTitle.setText(CustomizeActionModel.addUnitNameString(buttonName));
        builder.setCustomTitle(dialogue_title);

        // connect typePicker to GUI
        final PickerView typePicker = (PickerView) pickerDialog.findViewById(R.id.typePicker);
        List<String> data = new ArrayList<>();
        // Index 1 selects the middle of the three entries, for example "距离" for the goal.
        int currentSelectionInDialog = 1; //index of the preloaded default selection

        // onClick only ever passes these two labels, so the type list always has three entries.
        if(buttonName.equals("目标")){
            data.add("时间");data.add("距离");data.add("热量");
        }else if(buttonName.equals("强度")){
            data.add("心率");data.add("配速");data.add("步频");
        }

        typePicker.setData(data);
        typePicker.setmCurrentSelected(currentSelectionInDialog);

        // connect amountPicker to GUI
        final PickerView amountPicker = (PickerView) pickerDialog.findViewById(R.id.amountPicker);
        // The model's map is looked up with the type picker's current label, so the amount options
        // match the preselected type.
        amountPicker.setData(customizeAction.getListMap().get(typePicker.getLastSelect()));
        currentSelectionInDialog = 1; //index of the preloaded default selection
        amountPicker.setmCurrentSelected(currentSelectionInDialog);

        // connect onSelectListener to GUI
        typePicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Switching the type replaces the amount list, retitles the dialog and puts the
                // amount selection back at index 1, so an amount from the old type never stays
                // selected.
                List<String> data = customizeAction.getListMap().get(text);
                amountPicker.setData(data);
                diglogueTextTitle.setText(CustomizeActionModel.addUnitNameString(text));
                int currentSelectionInDialog = 1; //index of the preloaded default selection
                amountPicker.setmCurrentSelected(currentSelectionInDialog);
            }
        });
        amountPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Choosing "自定义" on the wheel at once opens the number-entry dialog and closes
                // this one, without saving anything.
                if(text.equals("自定义")){
                    showCustomizeParameterDialog(buttonName,typePicker.getLastSelect());
                    setTypeAndAmountDialog.dismiss();
                }
            }
        });


        // connect cancelButton to GUI
        Button Cancel = (Button) pickerDialog.findViewById(R.id.cancelButton);
        Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setTypeAndAmountDialog.dismiss();
            }
        });

        // connect OkButton to GUI
        Button Okay = (Button) pickerDialog.findViewById(R.id.OKButton);
        Okay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // OK sends "自定义" to the number-entry dialog. Any other amount is saved under this
                // button's label and the chosen type, and the screen is refreshed. The picker
                // dialog closes in both cases.
                if(amountPicker.getLastSelect().equals("自定义")){
                    showCustomizeParameterDialog(buttonName,typePicker.getLastSelect());
                }else{
                    SharedPreferences customizedActionPref = getSharedPreferences("CustomizedActionPref",MODE_PRIVATE);
                    customizeAction.saveSelection(customizedActionPref,buttonName,typePicker.getLastSelect(),amountPicker.getLastSelect());
                    updateWidgets();
                }
                setTypeAndAmountDialog.dismiss();
            }
        });

        builder.setView(pickerDialog);
        // The field is assigned before show(), and the listeners read it only when the user taps,
        // so dismiss() always finds this dialog.
        setTypeAndAmountDialog = builder.create();
        setTypeAndAmountDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showCustomizeParameterDialog(final String parameterName,final String typePickerSelection) {
        View userView = getLayoutInflater().inflate(R.layout.customize_action_customize_parameter_dialog, null);
        userView.setBackgroundColor(Color.WHITE);
        //为EditText设置提示文字，提醒输入的参数数值
        final EditText inputEditText = (EditText) userView.findViewById(R.id.edittext);
        inputEditText.setHint("请输入" + typePickerSelection);
        AlertDialog.Builder builder = new AlertDialog.Builder(CustomizeActionActivity.this);

        //为AlertDialog自定义标题
        LayoutInflater inflater=(LayoutInflater)getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View dialogue_title=inflater.inflate(R.layout.dialog_title,null);
        final TextView diglogueTextTitle = (TextView)dialogue_title.findViewById(R.id.diglogueTextTitle);
        diglogueTextTitle.setText(typePickerSelection);
        builder.setCustomTitle(dialogue_title);

        // connect cancelButton to GUI
        Button Cancel = (Button) userView.findViewById(R.id.ButtonCancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeParameterDialog.dismiss();
            }
        });

        // connect OkButton to GUI
        Button Okay = (Button) userView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences customizedActionPref = getSharedPreferences("CustomizedActionPref", MODE_PRIVATE);
                try {
                    // An empty or non-numeric entry, or one too large for an int, throws
                    // NumberFormatException. A negative value is turned into the same exception,
                    // so only 0 or more is accepted. For example, "-3" shows the toast and "45" is
                    // saved.
                    int result = Integer.parseInt(inputEditText.getText().toString());
                    if (result < 0) {
                        throw new NumberFormatException();
                    }
                    // The value is given to the model twice as a string: first with its type to
                    // updateSelectionList, then to saveSelection as the current choice for
                    // parameterName.
                    customizeAction.updateSelectionList(customizedActionPref, "" + result, typePickerSelection);
                    customizeAction.saveSelection(customizedActionPref, parameterName,typePickerSelection, "" + result);
                    updateWidgets();
                    // The dialog is dismissed only after a successful save, so invalid input
                    // leaves it open with the toast and the user can retry.
                    customizeParameterDialog.dismiss();
                } catch (NumberFormatException e) {
                    Toast.makeText(CustomizeActionActivity.this, "请输入数字", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.setView(userView);
        customizeParameterDialog = builder.create();
        customizeParameterDialog.show();
    }

    /**
     * Time in milliseconds of the last accepted start tap. It starts at 0, so the first tap always
     * passes the 2000 ms check.
     */
    private long startRunningButtonClickTimeStamp = 0;

}
