/*
 * Builds a title-less dialog from the framework layout, fills in its message and both button
 * texts, routes each button's click to its listener along with the dialog, sets the window width,
 * then shows the dialog and returns it.
 */
package com.android.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.R;

/**
 * Framework dialogs.
 */
public class DialogUtils {

	/**
	 * Called by the cancel button; the listener dismisses the dialog itself.
	 */
	public interface OnCancelListener {
		void onCancel(Dialog dialog, View v);
	}

	/**
	 * Called by the confirm button; the listener dismisses the dialog itself.
	 */
	public interface OnDismissListener {
		void onDismiss(Dialog dialog, View v);
	}

	/**
	 * Shows a message with a cancel and a confirm button.
	 */
	public static Dialog showDialog(Context context, String message, String cancelText,
			String confirmText, final OnCancelListener onCancelListener,
			final OnDismissListener onDismissListener) {
		final Dialog dialog = new Dialog(context);
		// Must come before setContentView, since Android rejects window features requested once
		// content has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflated with no parent, so the layout's root width is ignored; the window size is set
		// below instead.
		View view = LayoutInflater.from(context).inflate(R.layout.android_layout_dialog, null);
		((TextView) view.findViewById(R.id.android_dialog_message)).setText(message);
		TextView cancel = (TextView) view.findViewById(R.id.android_dialog_cancel);
		TextView confirm = (TextView) view.findViewById(R.id.android_dialog_confirm);
		cancel.setText(cancelText);
		confirm.setText(confirmText);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Listeners are called directly, so both must be non-null.
				onCancelListener.onCancel(dialog, v);
			}
		});
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDismissListener.onDismiss(dialog, v);
			}
		});
		dialog.setContentView(view);
		// Width is 80% of ScreenUtils.getScreenWidth(), truncated, so a width of 1080 gives 864;
		// the height follows the content.
		dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth() * 0.8),
				WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}
}
