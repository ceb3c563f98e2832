/*
 * A plain mutable holder: each setter stores the given reference and its getter returns that same
 * reference, with no copying, checks or links between fields, so anything never set stays null.
 */
package com.android.net;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Carries one call's outcome and listener from HttpUtils' network thread to its Handler.
 */
public class HttpResult {

	private Request request;
	private Response response;
	private String result;
	/**
	 * Nothing here keeps ioException and response exclusive, so a caller reading the outcome must
	 * decide which one to check first.
	 */
	private IOException ioException;
	private OnHttpListener onHttpListener;

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public IOException getIoException() {
		return ioException;
	}

	public void setIoException(IOException ioException) {
		this.ioException = ioException;
	}

	public OnHttpListener getOnHttpListener() {
		return onHttpListener;
	}

	public void setOnHttpListener(OnHttpListener onHttpListener) {
		this.onHttpListener = onHttpListener;
	}
}
