package cn.sharesdk.framework;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK: the platforms, one {@link Platform} per name for the whole process.
 */
public class ShareSDK {

    private static final Map<String, Platform> platforms = new LinkedHashMap<>();

    static {
        for (String name : new String[]{Wechat.NAME, WechatMoments.NAME, QQ.NAME, QZone.NAME, SinaWeibo.NAME}) {
            platforms.put(name, new Platform(name));
        }
    }

    /** The platform of that name, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }

    public static Platform[] getPlatformList() {
        return platforms.values().toArray(new Platform[0]);
    }
}
