package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.hyphenate.EMCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Hyphenate chat SDK, whose cloud is not reachable here: one in-process chat
 * service. An account is registered by its first login; later logins must give the same password.
 * Callbacks run on the main thread.
 */
public class EMClient {

    private static final EMClient instance = new EMClient();

    private final Map<String, String> passwords = new HashMap<>();
    private final EMChatManager chatManager = new EMChatManager();
    /** The logged-in account, null when logged out. */
    volatile String currentUser;

    public static EMClient getInstance() {
        return instance;
    }

    public void login(final String username, String password, final EMCallBack callBack) {
        final boolean ok;
        synchronized (this) {
            String known = passwords.get(username);
            ok = username != null && password != null && (known == null || known.equals(password));
            if (ok) {
                passwords.put(username, password);
                currentUser = username;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    callBack.onSuccess();
                    chatManager.deliverOffline(username);
                } else {
                    callBack.onError(202, "wrong account or password");
                }
            }
        });
    }

    /** Logs out at once; returns 0 (no error). */
    public int logout(boolean unbindDeviceToken) {
        // unbindDeviceToken is ignored and 0 is always returned, while the SDK's logout can fail
        // and return an error code.
        currentUser = null;
        return 0;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
