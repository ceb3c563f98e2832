package cn.sharesdk.sina.weibo;

/**
 * Stand-in for ShareSDK: the name of the SinaWeibo platform, see cn.sharesdk.framework.ShareSDK.
 */
public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
