package com.hyphenate;

/**
 * Stand-in for the Hyphenate chat SDK: result of an asynchronous call such as
 * {@link com.hyphenate.chat.EMClient#login}.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
