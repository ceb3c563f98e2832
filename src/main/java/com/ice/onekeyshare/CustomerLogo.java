/*
 * Plain holder for a custom share entry: label, bitmap and click listener.
 */
package com.ice.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo {
	public String label;
	public Bitmap logo;
	public View.OnClickListener listener;
}
