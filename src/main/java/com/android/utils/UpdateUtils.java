/*
 * Reads the installed version code and runs an update flow: a confirmation dialog whose positive
 * button starts downloading the APK, an optional horizontal progress dialog fed by the download
 * listener, and an install intent for the saved file. On failure the progress dialog is dismissed
 * and a short toast is shown. The Context given to showUpdateDialog is carried through every step,
 * so it must be able to show dialogs.
 */
package com.android.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.android.R;
import com.android.io.DownloadUtils;
import com.android.io.OnDownloadListener;

import java.io.File;

/**
 * App version and update download.
 */
public class UpdateUtils {

	/**
	 * The installed version code, or 0 when it cannot be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The package looked up is the caller's own, so this branch turns the checked
			// exception into a 0 result.
			return 0;
		}
	}

	/**
	 * Asks whether to update; on yes downloads apkUrl into the Download folder and opens the
	 * installer. showProgress shows the download progress in a dialog.
	 */
	public static void showUpdateDialog(final Context context, final int iconRes, final String appName,
			final String apkUrl, String message, final boolean showProgress) {
		new AlertDialog.Builder(context).setIcon(iconRes).setTitle(appName).setMessage(message)
				.setNegativeButton(R.string.android_update_later, null)
				.setPositiveButton(R.string.android_update_now, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(context, iconRes, appName, apkUrl, showProgress);
					}
				}).show();
	}

	private static void download(final Context context, int iconRes, String appName, String apkUrl,
			boolean showProgress) {
		// The dialog is created even when showProgress is false, so the listener can call
		// setProgress and dismiss on it in every case.
		final ProgressDialog progress = new ProgressDialog(context);
		if (showProgress) {
			progress.setIcon(iconRes);
			progress.setTitle(appName);
			progress.setMessage(context.getString(R.string.android_update_downloading));
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so the user cannot dismiss it while the download runs.
			progress.setCancelable(false);
			progress.show();
		}
		new DownloadUtils().download(apkUrl, appName + ".apk", new OnDownloadListener() {

			@Override
			public void onDownloading(long total, long downloading) {
				// A total of 0 or less means the length is unknown, and skipping it avoids
				// dividing by zero. For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25
				// percent.
				if (total > 0) {
					progress.setProgress((int) (downloading * 100 / total));
				}
			}

			@Override
			public void onDownloadSucceed(File file) {
				progress.dismiss();
				install(context, file);
			}

			@Override
			public void onDownloadFailure(String error) {
				progress.dismiss();
				Toast.makeText(context, R.string.android_update_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void install(Context context, File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			// From API 24 a file Uri handed to another app is rejected, so a content Uri is built
			// instead, with the package name as the FileProvider authority. A provider with that
			// authority must be declared, or this call throws.
			uri = FileProvider.getUriForFile(context, context.getPackageName(), apk);
			// Lets the installer read the content Uri.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(apk);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// Required when the Context is not an Activity; without it startActivity throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
