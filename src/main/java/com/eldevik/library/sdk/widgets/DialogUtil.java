/*
 * Builds AlertDialogs whose title and message come from inflated custom layouts, with buttons
 * wired by this class. The overloads chain toward two builders. The int variants resolve resource
 * ids with context.getString and pass them on to the String variants, which end in the
 * seven-argument two-button builder. getSingleAlertDialog builds a variant with only an OK button
 * from a different layout. Each button runs the caller's listener first and then dismisses the
 * dialog, so callers never dismiss it themselves. Dialogs are returned without being shown, so the
 * caller must call show().
 */
package com.eldevik.library.sdk.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldevik.library.sdk.R;

/**
 * 对话框工具类
 */
public class DialogUtil {
    /**
     * 返回单个TextView对话框
     *
     * @param context Context
     * @param title   标题
     * @param warnInfo 显示的信息
     * @return AlertDialog对象
     */
    public static AlertDialog getSingleTextViewDialog(Context context, int title, int warnInfo){
        // With no OK listener, the OK button only dismisses the dialog. The cancel button does the
        // same, because the next overload passes null for it.
        return getSingleTextViewDialog(context, title, warnInfo, null);
    }
    /**
     * 返回单个TextView对话框
     *
     * @param context Context
     * @param title   标题
     * @param warnInfo 显示的信息
     * @param okListener 对话框的确定按钮的onClickListener
     * @return AlertDialog对象
     */
    public static AlertDialog getSingleTextViewDialog(final Context context, int title, int warnInfo, final View.OnClickListener okListener){
        // Both resource ids are turned into strings here. A cancel listener of null means the
        // cancel button just closes the dialog.
        return getSingleTextViewDialog(context, context.getString(title), context.getString(warnInfo), okListener, null);
    }
    /**
     * 返回单个TextView对话框
     *
     * @param context Context
     * @param title   标题
     * @param warnInfo 显示的信息
     * @param okListener 对话框点击确认的OnClickListener
     * @param cancelListener 对话框点击取消的OnClickListener
     * @return AlertDialog对象
     */
    public static AlertDialog getSingleTextViewDialog(final Context context, int title, int warnInfo, final View.OnClickListener okListener, final View.OnClickListener cancelListener){
        // Takes the same path as the overload above, but keeps the caller's cancel listener.
        return getSingleTextViewDialog(context, context.getString(title), context.getString(warnInfo), okListener, cancelListener);
    }
    /**
     * 返回单个TextView对话框
     *
     * @param context Context
     * @param title   标题
     * @param warnInfo 显示的信息
     * @param okText  确认按钮的文字
     * @param okListener 对话框点击确认的OnClickListener
     * @param cancelText  取消按钮的文字
     * @param cancelListener 对话框点击取消的OnClickListener
     * @return AlertDialog对象
     */
    public static AlertDialog getSingleTextViewDialog(final Context context, String title, String warnInfo, String okText, final View.OnClickListener okListener, String cancelText, final View.OnClickListener cancelListener){
        // Builds the two-button dialog. Null or empty okText or cancelText keeps the label set in
        // the layout.
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the AlertDialog attaches it through setView. The
        // layout's root layout params are therefore not applied.
        View dialogView = mInflater.inflate(R.layout.sdk_dialog_single_textview, null);
        TextView warnInfoTextView = (TextView)dialogView.findViewById(R.id.warnInfo);
        warnInfoTextView.setText(warnInfo);


        View dialogTitle = mInflater.inflate(R.layout.sdk_dialog_title, null);
        TextView dialogTextTitle = (TextView)dialogTitle.findViewById(R.id.dialogueTextTitle);
        dialogTextTitle.setText(title);

        // setCancelable(false) stops the back key from closing this dialog, so only the two
        // buttons can close it.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCustomTitle(dialogTitle)
                .setCancelable(false)
                .create();
        // The caller's listener runs before dismiss, so it can still read the dialog's views. The
        // dismiss happens whether or not a listener was given.
        View.OnClickListener okButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                alertDialog.dismiss();
            }
        };
        View.OnClickListener cancelButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                alertDialog.dismiss();
            }
        };
        // The buttons are looked up inside dialogView, so sdk_dialog_single_textview must contain
        // views with the ids cancelButton and okButton.
        Button cancelButton = (Button)dialogView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(cancelButtonListener);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        Button okButton = (Button)dialogView.findViewById(R.id.okButton);
        okButton.setOnClickListener(okButtonListener);
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        // Not shown yet, so the caller can change the dialog further before calling show().
        return alertDialog;
    }
    /**
     * 返回单个TextView对话框
     *
     * @param context Context
     * @param title   标题
     * @param warnInfo 显示的信息
     * @param okListener 对话框点击确认的OnClickListener
     * @param cancelListener 对话框点击取消的OnClickListener
     * @return AlertDialog对象
     */
    public static AlertDialog getSingleTextViewDialog(Context context, String title, String warnInfo, View.OnClickListener okListener, View.OnClickListener cancelListener){
        // Passing null for both labels keeps the button texts defined in the layout.
        return getSingleTextViewDialog(context, title, warnInfo, null, okListener, null, cancelListener);
    }

    /**
     * 返回上不带有取消按钮的Dialog，只有ok按钮
     * @param context 上下文
     * @param title 对话框的title
     * @param warnInfo 对话框的提示信息
     * @param okText ok按钮上的文字
     * @param okListener ok按钮的监听器
     * @return 返回上不带有取消按钮AlertDialog
     */
    public static AlertDialog getSingleAlertDialog(Context context, String title, String warnInfo,String okText, View.OnClickListener okListener){
       // The default of true lets the back key close the dialog. Taps outside still do not,
       // because of setCanceledOnTouchOutside(false) below.
       return getSingleAlertDialog(context,title,warnInfo,okText,okListener,true);
    }

    /**
     * Builds the OK-only dialog from sdk_dialog_for_tip, which has its own okButton and warnInfo
     * views. The title comes from the same title layout as the two-button variant.
     */
    public static AlertDialog getSingleAlertDialog(Context context, String title, String warnInfo, String okText, final View.OnClickListener okListener,boolean cancelable){
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = mInflater.inflate(R.layout.sdk_dialog_for_tip, null);
        TextView warnInfoTextView = (TextView)dialogView.findViewById(R.id.warnInfo);
        warnInfoTextView.setText(warnInfo);


        View dialogTitle = mInflater.inflate(R.layout.sdk_dialog_title, null);
        TextView dialogTextTitle = (TextView)dialogTitle.findViewById(R.id.dialogueTextTitle);
        dialogTextTitle.setText(title);

        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setView(dialogView)
                .setCustomTitle(dialogTitle)
                .setCancelable(true)
                .create();
        // Outside taps never close this dialog, even when cancelable is true.
        alertDialog.setCanceledOnTouchOutside(false);
        // This overrides the builder's setCancelable(true). With cancelable set to false, the OK
        // button is the only way to close the dialog.
        alertDialog.setCancelable(cancelable);
        View.OnClickListener okButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                alertDialog.dismiss();
            }
        };

        Button okButton = (Button)dialogView.findViewById(R.id.okButton);
        okButton.setOnClickListener(okButtonListener);
        // If okText is null or empty, the OK label from sdk_dialog_for_tip stays.
        if (!TextUtils.isEmpty(okText)) {
            okButton.setText(okText);
        }
        return alertDialog;
    }
}
