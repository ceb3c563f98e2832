/*
 * Listener for HttpUtils results, called on its handler's thread.
 */
package com.android.net;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public interface OnHttpListener {
	
	void onHttpSucceed(Response response, String result);
	
	void onHttpFailure(Request request, String exception);

}
