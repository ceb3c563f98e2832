package com.android.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.R;

/**
 * The loading dialog, the loading view over the content and the error view of one screen, shared
 * by BaseActivity and BaseFragment. Showing what is already shown does nothing.
 */
class LoadingHelper {

	private final Context context;
	private final FrameLayout content;
	private final Runnable retry;
	private ProgressDialog dialog;
	private View loadingView;
	private View errorView;
	/**
	 * Top margin of the views over the content, keeping them below the screen's own title row.
	 */
	private int top;

	/**
	 * retry runs when the error view is clicked.
	 */
	LoadingHelper(Context context, FrameLayout content, Runnable retry) {
		this.context = context;
		this.content = content;
		this.retry = retry;
	}

	void show(LoadingMode mode) {
		if (mode == LoadingMode.DIALOG) {
			// One dialog is kept and reused across shows.
			if (dialog == null) {
				dialog = new ProgressDialog(context);
				dialog.setMessage(context.getString(R.string.android_loading));
				// Touches outside do not close it; the back key still cancels it.
				dialog.setCanceledOnTouchOutside(false);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} else {
			if (loadingView == null) {
				loadingView = addView(R.layout.android_layout_loading);
			}
			loadingView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns whether the loading view over the content was showing.
	 */
	boolean dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only the content view counts; closing a dialog alone gives false.
		boolean wasContent = loadingView != null && loadingView.getVisibility() == View.VISIBLE;
		if (wasContent) {
			loadingView.setVisibility(View.GONE);
		}
		return wasContent;
	}

	void showError() {
		if (errorView == null) {
			errorView = addView(R.layout.android_layout_error);
			errorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Hidden before retry, so the retry can show loading or the error again.
					dismissError();
					retry.run();
				}
			});
		}
		errorView.setVisibility(View.VISIBLE);
	}

	void dismissError() {
		if (errorView != null) {
			errorView.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps the views over the content below titleView, wherever it is laid out.
	 */
	void setTitleView(View titleView) {
		titleView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				int[] title = new int[2];
				int[] frame = new int[2];
				v.getLocationInWindow(title);
				content.getLocationInWindow(frame);
				// Distance from the top of the content frame to the bottom of the title row: a
				// title at y 100 with height 48 over content at y 0 gives 148.
				final int newTop = title[1] + v.getHeight() - frame[1];
				// Only a changed offset is applied, so layouts that leave the title in place
				// change nothing.
				if (newTop != LoadingHelper.this.top) {
					// Posted so the margins change after the current layout pass rather than
					// inside it.
					content.post(new Runnable() {

						@Override
						public void run() {
							LoadingHelper.this.top = newTop;
							setTop(loadingView);
							setTop(errorView);
						}
					});
				}
			}
		});
	}

	private View addView(int layoutId) {
		// Inflated against content so the view gets FrameLayout params, which setTop casts to.
		View view = LayoutInflater.from(context).inflate(layoutId, content, false);
		// Added hidden; show or showError make it visible.
		view.setVisibility(View.GONE);
		content.addView(view);
		setTop(view);
		return view;
	}

	private void setTop(View view) {
		if (view != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.topMargin = top;
			view.setLayoutParams(params);
		}
	}
}
