/*
 * Builds a loading dialog from the dialog_loading layout that shows a message beside a rotating
 * progress bar and cannot be cancelled by the user. The two overloads without message text look up
 * a string resource, by default R.string.msg_submit, and pass it to the String version, which does
 * all the work. The dialog is returned without being shown.
 */
package com.dalrolix.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrolix.water.R;

public final class Dialogs {

	/**
	 * @Describe 加载进度条
	 * @param context
	 */
	public static Dialog createProgressDialog(Context context) {
		return createProgressDialog(context, context.getResources().getString(
				R.string.msg_submit));
	}

	/**
	 * @param context
	 * @param messageId
	 * @return
	 */
	public static Dialog createProgressDialog(Context context, int messageId) {
		return createProgressDialog(context, context.getResources().getString(
				messageId));
	}

	/**
	 * @param context
	 * @param message
	 */
	public static Dialog createProgressDialog(Context context, String message) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		ProgressBar progressBar = (ProgressBar) v
				.findViewById(R.id.progressBar);
		// 提示文字
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
		tv_msg.setText(message);
		AnimationSet anim = new AnimationSet(true);
		// Turns from 0 to 360 degrees about the progress bar's own centre, given by the 0.5
		// relative pivots.
		RotateAnimation animation = new RotateAnimation(0f, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(10);
		anim.addAnimation(animation);
		progressBar.setAnimation(anim);
		Dialog customProgressDialog = new Dialog(context,
				R.style.loading_dialog);
		// With both flags off, neither the back key nor a tap outside dismisses the dialog, so
		// callers must dismiss it in code.
		customProgressDialog.setCancelable(false);
		customProgressDialog.setCanceledOnTouchOutside(false);
		// The content view fills the dialog window in both directions.
		customProgressDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		return customProgressDialog;
	}

}
