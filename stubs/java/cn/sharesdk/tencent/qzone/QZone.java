package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK: the name of the QZone platform, see cn.sharesdk.framework.ShareSDK.
 */
public class QZone {

    public static final String NAME = "QZone";
}
