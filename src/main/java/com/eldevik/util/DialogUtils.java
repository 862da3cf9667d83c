package com.eldevik.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.eldevik.library.sync.MyApp;
import com.eldevik.run.R;

public class DialogUtils {

    /**
     * Get customized title of a dialog.
     * @param title String representation of the title.
     * @return View store the title.
     */
    public static View getCustomTitle(String title) {
        // Inflated with the application context and no parent, so the root's layout parameters
        // from XML are not applied.
        LayoutInflater inflater = (LayoutInflater) MyApp.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogTitle = inflater.inflate(R.layout.sdk_dialog_title, null);
        TextView dialogTextTitle = (TextView) dialogTitle.findViewById(R.id.dialogueTextTitle);
        dialogTextTitle.setText(title);
        return dialogTitle;
    }

    /**
     * Set ok & cancel button in the dialog.
     * @param alertDialog Dialog object
     * @param dialogView View get by set the special setting.
     * @param okListener listener of ok button.
     * @param okText String representation of ok button.
     * @param cancelListener listener of cancel button.
     * @param cancelText String representation of cancel button.
     * @param dismissFlag flag denoting if dismiss the dialog when push buttons.
     */
    public static void setButtons(final Dialog alertDialog, View dialogView,
            final View.OnClickListener okListener, String okText,
            final View.OnClickListener cancelListener,
            String cancelText, final boolean dismissFlag) {
        // dialogView must contain cancelButton and okButton. Otherwise findViewById returns null
        // and setting the listener throws.
        View.OnClickListener listenerOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either listener may be null. The click then only dismisses, and only when
                // dismissFlag is set.
                if (okListener != null) {
                    okListener.onClick(v);
                }
                // The caller's listener always runs before the dismiss.
                if (dismissFlag == true) {
                    alertDialog.dismiss();
                }
            }
        };

        View.OnClickListener listenerCancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onClick(v);
                }
                if (dismissFlag == true) {
                    alertDialog.dismiss();
                }
            }
        };

        Button buttonCancel = (Button) dialogView.findViewById(R.id.cancelButton);
        buttonCancel.setOnClickListener(listenerCancel);
        buttonCancel.setText(cancelText);
        Button buttonOk = (Button) dialogView.findViewById(R.id.okButton);
        buttonOk.setOnClickListener(listenerOk);
        buttonOk.setText(okText);
    }
}
