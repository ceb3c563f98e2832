/*
 * Sends asynchronous GET and multipart POST requests with OkHttp, building each from a
 * RequestParameter. On completion the OkHttp worker thread packs the request, response, body text
 * or exception and the caller's listener into an HttpResult. It posts that result to a Handler,
 * which calls OnHttpListener on the handler's thread. Because the listener travels inside each
 * message, concurrent requests each reach their own listener. A non-2xx status is turned into a
 * failure before any body is read.
 */
package com.android.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils {

	/**
	 * Created on the first getInstance call, so okHttpHandler binds to the Looper of that caller's
	 * thread.
	 */
	private static HttpUtils httpUtils;
	private OkHttpClient okHttpClient;
	/**
	 * Message codes that tell okHttpHandler which listener method to call.
	 */
	public final int WHAT_ON_FAILURE = 1;
	public final int WHAT_ON_SUCCEED = 2;

	public static HttpUtils getInstance() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}

	public void get(String url, RequestParameter requestParameter,
			final OnHttpListener onHttpListener) {
		// A new client is built per request and stored in the field, replacing the previous one.
		okHttpClient = new OkHttpClient();
		Request.Builder requestBuilder = new Request.Builder();
		if (requestParameter != null
				&& (requestParameter.getHeaderParameter() != null)) {
			Map<String, String> headerParams = requestParameter
					.getHeaderParameter();
			Iterator<String> iterator = headerParams.keySet().iterator();
			String key = null;
			String value = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = headerParams.get(key);
				requestBuilder.addHeader(key, value);
			}
		}
		StringBuffer getUrl = new StringBuffer();
		getUrl.append(url);
		// When no string parameters exist, url is not reassigned, so the request uses the original
		// url without the "?".
		getUrl.append("?");
		if (requestParameter != null
				&& (requestParameter.getStringParameter() != null)) {
			Map<String, String> stringParams = requestParameter
					.getStringParameter();
			Iterator<String> iterator = stringParams.keySet().iterator();
			String key = null;
			String value = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = stringParams.get(key);
				getUrl.append(key);
				getUrl.append("=");
				getUrl.append(value);
				getUrl.append("&");
			}
			// Trims the final "&", or the "?" when the map is empty; for a=1 and b=2 this gives
			// url?a=1&b=2, with order following the HashMap.
			url = getUrl.toString().substring(0,
					getUrl.length() - 1);
			Log.e(getClass().getSimpleName(), "get url : " + url);
		}
		requestBuilder.url(url);
		Request request = requestBuilder.build();
		Call call = okHttpClient.newCall(request);
		// The callbacks run on an OkHttp worker thread; results are handed to okHttpHandler
		// instead of calling the listener directly.
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException exception) {
				Message msg = okHttpHandler.obtainMessage();
				msg.what = WHAT_ON_FAILURE;
				HttpResult httpResult = new HttpResult();
				httpResult.setRequest(request);
				httpResult.setIoException(exception);
				httpResult.setOnHttpListener(onHttpListener);
				msg.obj = httpResult;
				okHttpHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// A non-2xx response is reported to the listener as a failure.
				if (!response.isSuccessful()) {
					onFailure(response.request(), new IOException("Unexpected code " + response));
					return;
				}
				HttpResult httpResult = new HttpResult();
				httpResult.setResponse(response);
				// string() reads the whole body into memory here, on the worker thread, before the
				// message is posted.
				httpResult.setResult(response.body().string());
				httpResult.setOnHttpListener(onHttpListener);
				Message msg = okHttpHandler.obtainMessage();
				msg.what = WHAT_ON_SUCCEED;
				msg.obj = httpResult;
				okHttpHandler.sendMessage(msg);
			}

		});
	}

	/**
	 * Sends a multipart form holding the raw body, the string fields and the files. With a null
	 * requestParameter no body is set, so the request is sent as a GET; with none of the three
	 * the POST has an empty body.
	 */
	public void post(String url, RequestParameter requestParameter,
			final OnHttpListener onHttpListener) {
		okHttpClient = new OkHttpClient();
		MultipartBuilder multipartBuilder = new MultipartBuilder();
		// FORM makes the body multipart/form-data.
		multipartBuilder.type(MultipartBuilder.FORM);
		if (requestParameter != null
				&& (requestParameter.getStringBody() != null)) {
			// The raw body becomes a part with no headers and no media type.
			multipartBuilder.addPart(RequestBody.create(null,
					requestParameter.getStringBody()));
		}
		if (requestParameter != null
				&& (requestParameter.getStringParameter() != null)) {
			Map<String, String> stringParams = requestParameter
					.getStringParameter();
			Iterator<String> iterator = stringParams.keySet().iterator();
			String key = null;
			String value = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = stringParams.get(key);
				// Each string field becomes a part whose Content-Disposition carries only the
				// field name.
				multipartBuilder.addPart(Headers.of("Content-Disposition",
						"form-data; name=\"" + key + "\""), RequestBody.create(
						null, value));
			}
		}
		if (requestParameter != null
				&& (requestParameter.getFileParameter() != null)) {
			Map<String, File> fileParams = requestParameter.getFileParameter();
			Iterator<String> iterator = fileParams.keySet().iterator();
			String key = null;
			File value = null;
			RequestBody fileBody = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = fileParams.get(key);
				// Files are sent as application/octet-stream, with the filename taken from
				// File.getName.
				fileBody = RequestBody.create(
						MediaType.parse("application/octet-stream"), value);
				Log.e(getClass().getSimpleName(), "post fileName : "
						+ value.getName());
				multipartBuilder.addPart(
						Headers.of("Content-Disposition", "form-data; name=\""
								+ key + "\"; filename=\"" + value.getName()
								+ "\""), fileBody);
			}
		}
		Request.Builder requestBuilder = new Request.Builder();
		if (requestParameter != null
				&& (requestParameter.getHeaderParameter() != null)) {
			Map<String, String> headerParams = requestParameter
					.getHeaderParameter();
			Iterator<String> iterator = headerParams.keySet().iterator();
			String key = null;
			String value = null;
			while (iterator.hasNext()) {
				key = iterator.next();
				value = headerParams.get(key);
				requestBuilder.addHeader(key, value);
			}
		}
		requestBuilder.url(url);
		RequestBody requestBody = null;
		if (requestParameter != null) {
			// A form needs at least one part; with none the POST carries an empty body.
			requestBody = requestParameter.getStringBody() == null
					&& requestParameter.getStringParameter() == null
					&& requestParameter.getFileParameter() == null ? RequestBody
					.create(null, new byte[0]) : multipartBuilder.build();
			requestBuilder.post(requestBody);
		}
		Request request = requestBuilder.build();
		Call call = okHttpClient.newCall(request);
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Request request, IOException exception) {
				Message msg = okHttpHandler.obtainMessage();
				msg.what = WHAT_ON_FAILURE;
				HttpResult httpResult = new HttpResult();
				httpResult.setRequest(request);
				httpResult.setIoException(exception);
				httpResult.setOnHttpListener(onHttpListener);
				msg.obj = httpResult;
				okHttpHandler.sendMessage(msg);
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (!response.isSuccessful()) {
					onFailure(response.request(), new IOException("Unexpected code " + response));
					return;
				}
				HttpResult httpResult = new HttpResult();
				httpResult.setResponse(response);
				httpResult.setResult(response.body().string());
				httpResult.setOnHttpListener(onHttpListener);
				Message msg = okHttpHandler.obtainMessage();
				msg.what = WHAT_ON_SUCCEED;
				msg.obj = httpResult;
				okHttpHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Runs on the Looper thread the handler was bound to and converts each HttpResult into a
	 * listener call.
	 */
	private Handler okHttpHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Both callback paths always set msg.obj to an HttpResult, so the cast holds for these
			// codes.
			HttpResult httpResult = (HttpResult) msg.obj;
			OnHttpListener onHttpListener = httpResult
					.getOnHttpListener();
			switch (msg.what) {
			case WHAT_ON_FAILURE: {
				if (onHttpListener != null) {
					// The failure reaches the listener only as the exception's toString text.
					onHttpListener.onHttpFailure(
							httpResult.getRequest(), httpResult
									.getIoException().toString());
				}
				break;
			}
			case WHAT_ON_SUCCEED: {
				if (onHttpListener != null) {
					onHttpListener.onHttpSucceed(httpResult.getResponse(),
							httpResult.getResult());
				}
				break;
			}
			default:
				break;
			}
		}
	};
}
