/*
 * Downloads a URL into a file in the "Download" folder through an asynchronous OkHttp call,
 * copying the body in 2048-byte chunks on OkHttp's worker thread. Progress, success and failure
 * are posted to a Handler as codes 1, 2 and 3, so OnDownloadListener runs on the handler's thread.
 * download stores the listener and the call in fields, so a second download replaces both, and
 * cancel affects only the latest one.
 */
package com.android.io;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadUtils {
	
	private final String DOWNLOAD_FOLDER = "Download";
	private OnDownloadListener onDownloadListener;
	private Call call;
	
	/**
	 * new Handler() binds to the constructing thread's Looper and throws if that thread has none.
	 */
	private Handler downloadHandler = new Handler(){
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The listener is read when the message is handled, so after a newer download its
			// listener also gets the older download's messages.
			if (onDownloadListener != null) {
				switch (msg.what) {
				case 1:
					Bundle bundle = msg.getData();
					long total = bundle.getLong("total");
					long downloading = bundle.getLong("downloading");
					onDownloadListener.onDownloading(total, downloading);
					break;
				case 2:
					File file = (File) msg.obj;
					onDownloadListener.onDownloadSucceed(file);
					break;
				case 3:
					String error = (String) msg.obj;
					onDownloadListener.onDownloadFailure(error);
					break;

				default:
					break;
				}
			}
		}
		
	};
	
	/**
	 * Does nothing before download has been called.
	 */
	public void cancel() {
		if (call != null) {
			call.cancel();
		}
	}
	
	/**
	 * An existing file with the same name is truncated and overwritten by FileOutputStream.
	 */
	public void download(String url, final String fileName
			, OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
		Request request = new Request.Builder().url(url).build();
		OkHttpClient okHttpClient = new OkHttpClient();
		call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {
			
			@Override
			public void onResponse(Response response)  {
				InputStream input = null;
				byte[] buf = new byte[2048];
				FileOutputStream output = null;
				try {
					input = response.body().byteStream();
					if (!response.isSuccessful()) {
						throw new IOException("Unexpected code " + response);
					}
					// contentLength is -1 when the server sends no length, so progress then
					// reports total as -1.
					final long total = response.body().contentLength();
					File downloadFolder = new File(new FileUtils().createFolder(
							DOWNLOAD_FOLDER));
					if (downloadFolder.isDirectory() && !downloadFolder.exists()) {
						downloadFolder.mkdirs();
					}
					File file = new File(downloadFolder.getAbsolutePath()
							+ File.separator + fileName);
					output = new FileOutputStream(file);
					long downloading = 0;
					// For a 5000-byte body this posts progress with 2048, 4096 and 5000 bytes
					// downloaded.
					while (true) {
						int len = input.read(buf);
						if (len == -1) {
							break;
						}
						output.write(buf, 0, len);
						downloading += len;
						Message msg = downloadHandler.obtainMessage();
						msg.what = 1;
						Bundle bundle = new Bundle();
						bundle.putLong("total", total);
						bundle.putLong("downloading", downloading);
						msg.setData(bundle);
						downloadHandler.sendMessage(msg);
					}
					output.flush();
					Message msg = downloadHandler.obtainMessage();
					msg.what = 2;
					msg.obj = file;
					downloadHandler.sendMessage(msg);
				} catch (Exception e) {
					sendErrorMessage(e.toString());
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							sendErrorMessage(e.toString());
						}
					}
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {
							sendErrorMessage(e.toString());
						}
					}
				}
			}
			
			@Override
			public void onFailure(Request request, IOException exception) {
				sendErrorMessage(exception.toString());
			}
		});
	}
	
	/**
	 * Sends code 3, which the handler passes to onDownloadFailure as a string.
	 */
	private void sendErrorMessage(String errorMessage) {
		Message msg = downloadHandler.obtainMessage();
		msg.what = 3;
		msg.obj = errorMessage;
		downloadHandler.sendMessage(msg);
	}

}
