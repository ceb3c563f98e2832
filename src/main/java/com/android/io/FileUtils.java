package com.android.io;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.android.app.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Files of the app, kept under the application's external cache folder (the internal cache when
 * there is none, external storage when no application is running).
 */
public class FileUtils {

	private static final int MAX_SIDE = 1280;
	private static final String[] IMAGE_TYPES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	/**
	 * Creates the folder if needed and returns its absolute path.
	 */
	public String createFolder(String name) {
		Context context = BaseApplication.getContext();
		File root;
		if (context == null) {
			// Before the application exists, files go to shared external storage.
			root = Environment.getExternalStorageDirectory();
		} else {
			root = context.getExternalCacheDir();
			if (root == null) {
				root = context.getCacheDir();
			}
		}
		File folder = new File(root, name);
		// A failed mkdirs is not reported here; the later file creation in the folder fails
		// instead.
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/**
	 * Decides by the file name's extension.
	 */
	public boolean isImage(File file) {
		String name = file.getName().toLowerCase(Locale.US);
		for (String type : IMAGE_TYPES) {
			if (name.endsWith(type)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a JPEG copy scaled down to at most 1280 px a side, or the file itself when it cannot
	 * be decoded.
	 */
	public File compressBitmapToFile(File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		int sampleSize = 1;
		// Powers of two only: a 4000 x 3000 image takes 4 and decodes at 1000 x 750. An
		// undecodable file leaves the sizes at -1, so the loop stops at 1.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		// Fresh options clear inJustDecodeBounds, so this decode returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			return file;
		}
		// Quality 80 for shrunk copies; bitmapToFile writes at 100.
		File compressed = write(bitmap, 80);
		// The bitmap was made here and only the file leaves, so it is freed at once.
		bitmap.recycle();
		return compressed;
	}

	/**
	 * Writes the bitmap as a JPEG into a new file of the "Image" folder.
	 */
	public File bitmapToFile(Bitmap bitmap) {
		return write(bitmap, 100);
	}

	private File write(Bitmap bitmap, int quality) {
		FileOutputStream output = null;
		try {
			// Each image gets a unique name, so writes never replace each other; nothing here
			// deletes them.
			File file = File.createTempFile("img", ".jpg", new File(createFolder("Image")));
			output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
			return file;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					// the file is complete once compress has returned
				}
			}
		}
	}
}
