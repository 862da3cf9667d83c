/*
 * Shows a share sheet at the bottom of the screen whose two buttons send a screenshot and an icon
 * to WeChat through WeChatShareUtil, and whose Cancel button closes the sheet and notifies the
 * callback passed to the constructor. One shared timer keeps accepted shares at least five seconds
 * apart across both buttons and across every dialog this instance builds.
 */
package com.eldevik.shareutil.sharedialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;

import com.eldevik.shareutil.R;
import com.eldevik.shareutil.wechatshare.WeChatShareUtil;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

/**
 * Each showShareDialog call builds a new dialog and keeps only the latest one, which isShowing
 * refers to. Each dialog's Cancel closes that dialog.
 */
public class ShareDialogUtil {

	shareDialogUtilInterface mCallback;
	private AlertDialog alertDialog;
	/**
	 * Starts at -1 so the first share passes: any current time minus -1 is far over 5000 ms.
	 */
	long timeStamp = -1;

	public ShareDialogUtil(shareDialogUtilInterface mCallback) {
		super();
		this.mCallback = mCallback;
	}

	public boolean isShowing() {
		return (alertDialog != null) && alertDialog.isShowing();
	}
	
	public void showShareDialog(final Context context, final String APP_ID, final Bitmap screen,  final Bitmap icon) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View content = inflater.inflate(R.layout.dialog_share, null);

		content.setBackgroundColor(Color.WHITE);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Set below, once this call's dialog is created.
		final AlertDialog[] dialog = new AlertDialog[1];

		Button cancelButton = (Button) content.findViewById(R.id.ButtonCancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog[0].dismiss();
				mCallback.onShareDialogUtilCancel();
			}
		});

		ImageButton wechat_moments = (ImageButton) content
				.findViewById(R.id.wechat_moments);
		wechat_moments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This button sends scene value 1 and the other sends 0; a tap within five seconds
				// of the last accepted share does nothing.
				if (isTimeStampRight())
					WeChatShareUtil.shareToWeixin(context, APP_ID,
							screen, icon, 1);
			}
		});

		ImageButton wechat = (ImageButton) content.findViewById(R.id.wechat);
		wechat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isTimeStampRight())
					WeChatShareUtil.shareToWeixin(context, APP_ID,
							screen, icon, 0);
			}
		});

		builder.setView(content);
		// The dialog is not cancelable, so back presses and outside touches do not close it, which
		// leaves Cancel as its close button and the only place the callback is called.
		alertDialog = dialog[0] = builder.setCancelable(false).create();
		alertDialog.getWindow().setGravity(Gravity.BOTTOM);
		
		alertDialog.show();

	}

	public interface shareDialogUtilInterface {
		void onShareDialogUtilCancel();
	}
	
	// 两次分享之间至少间隔5秒
	boolean isTimeStampRight(){
		long nowTimeStamp = System.currentTimeMillis();
		// Example: after an accepted share at t, a tap at t+3000 is refused without moving the
		// stamp, and a tap at t+5000 is accepted.
		if (nowTimeStamp - timeStamp >= 5 * 1000) {
			timeStamp = nowTimeStamp;
			return true;
		} else {
			return false;
		}
	}
}
