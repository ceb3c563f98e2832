package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK: the result of a platform action, told on the main thread.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
