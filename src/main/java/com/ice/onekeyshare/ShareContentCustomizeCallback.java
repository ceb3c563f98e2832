/*
 * Callback given a platform and its ShareParams to adjust through onShare.
 */
package com.ice.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	public void onShare(Platform platform,Platform.ShareParams paramsToShare);
}
