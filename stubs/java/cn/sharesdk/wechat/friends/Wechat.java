package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK: the name of the Wechat platform, see cn.sharesdk.framework.ShareSDK.
 */
public class Wechat {

    public static final String NAME = "Wechat";
}
