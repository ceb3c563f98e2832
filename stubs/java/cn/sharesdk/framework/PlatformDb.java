package cn.sharesdk.framework;

/**
 * Stand-in for ShareSDK: the account a platform is authorised for; empty until then.
 */
public class PlatformDb {

    String userId, userName, userIcon;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }
}
