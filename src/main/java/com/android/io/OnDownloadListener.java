/*
 * Callbacks for download progress, the saved file, and failure.
 */
package com.android.io;

import java.io.File;

public interface OnDownloadListener {
	
	void onDownloading(long total, long downloading);
	
	void onDownloadSucceed(File file);

	void onDownloadFailure(String error);
}
