/*
 * Platform name constants taken from the ShareSDK platform classes, to be passed as the platform
 * name to LoginTools, ShareTools and ShareSDK.getPlatform.
 */
package com.ice.onekeyshare.tools;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class PlatformName {
  public static final String QQ_PLATFORM = QQ.NAME;
  public static final String QZONE_PLATFORM = QZone.NAME;
  public static final String WECHAT_PLATFORM = Wechat.NAME;
  public static final String WECHAT_MOMENTS_PLATFORM = WechatMoments.NAME;
  public static final String SINA_PLATFORM = SinaWeibo.NAME;

}
