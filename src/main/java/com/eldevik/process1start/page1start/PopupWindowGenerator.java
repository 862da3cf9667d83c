/*
 * Shows a full-screen popup that lets the user pick treadmill or outdoor mode. Each call to
 * showModeSelectionPopupWindow stores the activity and callback, inflates a fresh content view,
 * wraps it in a new PopupWindow and drops it below the given view. The current mode reported by
 * the callback highlights its icon; tapping an icon dismisses the popup and reports the choice,
 * while tapping elsewhere on the root layout only dismisses it.
 */
package com.eldevik.process1start.page1start;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.eldevik.run.R;

class PopupWindowGenerator {
    private Activity activity;
    private ModeSelectionInterface callback;

    private View contentView;
    private PopupWindow popupWindow;

    public PopupWindowGenerator() {
    }

    public interface ModeSelectionInterface {
        int getCurrentMode();

        void onTreadmillModeSelected();

        void onOutdoorModeSelected();
    }

    public void showModeSelectionPopupWindow(final Activity activity, final ModeSelectionInterface callback, View fromView) {
        // Kept in fields because initContentView and initPopupWindow read them, so they must be
        // set before those calls.
        this.activity = activity;
        this.callback = callback;

        // The content view must exist before initPopupWindow wraps it in the window.
        initContentView();
        initPopupWindow();

        //确定popupWindow的位置和形状
        popupWindow.showAsDropDown(fromView);
    }

    private void setTreadmillImageView() {
        ImageView treadmillImageView = (ImageView) contentView.findViewById(R.id.treadmillImageView);

        // 1：跑步机模式
        if (callback.getCurrentMode() == 1) {
            // Only the selected mode gets the highlighted background; the other icon keeps its
            // layout default.
            treadmillImageView.setBackgroundResource(R.drawable.start_treadmill_click);
        }

        treadmillImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popupWindow is assigned in initPopupWindow after this listener is built but
                // before the popup is shown, so it is set by the time a click arrives.
                popupWindow.dismiss();
                callback.onTreadmillModeSelected();
            }
        });
    }

    private void setOutdoorImageView() {
        ImageView outdoorImageView = (ImageView) contentView.findViewById(R.id.outdoorImageView);

        // 2：户外模式
        if (callback.getCurrentMode() == 2) {
            outdoorImageView.setBackgroundResource(R.drawable.start_outdoor_click);
        }

        outdoorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                callback.onOutdoorModeSelected();
            }
        });
    }

    private void initContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        contentView = layoutInflater.inflate(R.layout.start_pop_window, null);

        // The window fills the screen, so taps outside the two icons land here and close it
        // without changing mode.
        contentView.findViewById(R.id.rootLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        setTreadmillImageView();
        setOutdoorImageView();
    }

    private void initPopupWindow() {
        // Match-parent in both directions and focusable, the last argument being true.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);

        //设置监听
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to normal dispatch to the content views.
                return false;
            }
        });

        // 设置背景
        popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.about_icon_background));
    }
}
