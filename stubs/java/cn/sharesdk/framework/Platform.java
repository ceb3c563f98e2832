package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK, whose platforms (QQ, WeChat, Weibo) are not reachable here: each
 * platform signs in one local account of its own ("local_" + name, with a placeholder avatar URL
 * served by the in-process server) and reports every share as done.
 */
public class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    /** What to share: title, text, url, titleUrl, imageUrl, imagePath. */
    public static class ShareParams extends HashMap<String, Object> {
    }

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.userId != null;
    }

    /** Forgets the authorised account; the next showUser authorises again. */
    public void removeAccount(boolean removeCookie) {
        db.userId = db.userName = db.userIcon = null;
    }

    /** No client app of the platform exists here, so client (SSO) and web sign-in are the same. */
    public void SSOSetting(boolean disableSSO) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Authorises the local account and reports its profile (id, nickname, icon) to the listener. */
    public void showUser(String account) {
        db.userId = "local_" + name.toLowerCase();
        db.userName = name + "用户";
        db.userIcon = "http://avatar.platform.example/static/" + db.userId + ".png";
        HashMap<String, Object> res = new HashMap<>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        res.put("icon", db.userIcon);
        complete(ACTION_USER_INFOR, res);
    }

    public void share(ShareParams params) {
        complete(ACTION_SHARE, params);
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onComplete(Platform.this, action, res);
                }
            });
        }
    }
}
