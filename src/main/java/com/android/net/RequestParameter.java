/*
 * Collects string fields, files, headers and a raw body for HttpUtils. Each map is created on its
 * first add, so a getter returns null when nothing of that kind was added, and HttpUtils skips
 * that section.
 */
package com.android.net;

import android.util.Log;

import com.android.io.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RequestParameter {

	private Map<String, String> stringParameter;
	private Map<String, File> fileParameter;
	private Map<String, String> headerParameter;
	private String body;
	private FileUtils fileUtils = new FileUtils();

	public void addParameter(String key, String value) {
		if (stringParameter == null) {
			stringParameter = new HashMap<String, String>();
		}
		// A null value is stored as "", so the field is still sent.
		stringParameter.put(key, value == null ? "" : value);
	}

	public void addParameter(String key, File file) {
		if (file != null) {
			if (fileParameter == null) {
				fileParameter = new HashMap<String, File>();
			}
			// A missing file is only logged and still added.
			if (!file.exists()) {
				Log.e(getClass().getSimpleName(), "addParameter file is not exist!");
			}
			// The check is on the whole absolute path, so "/sdcard/gifs/a.jpg" is not compressed.
			if (fileUtils.isImage(file) && !file.getAbsolutePath().contains("gif")) {
				Log.e(getClass().getSimpleName(), "addParameter value:"
						+ file.getAbsolutePath());
				file = fileUtils.compressBitmapToFile(file);
			}
			fileParameter.put(key, file);
		}
	}

	public void addHeader(String key, String value) {
		// The map is created even for a null value, so getHeaderParameter can return an empty map.
		if (headerParameter == null) {
			headerParameter = new HashMap<String, String>();
		}
		if (value != null) {
			headerParameter.put(key, value);
		}
	}
	
	public void addStringBody(String body) {
		this.body = body;
	}

	public Map<String, String> getStringParameter() {
		return stringParameter;
	}

	public Map<String, File> getFileParameter() {
		return fileParameter;
	}

	public Map<String, String> getHeaderParameter() {
		return headerParameter;
	}
	
	public String getStringBody() {
		return body;
	}

}
