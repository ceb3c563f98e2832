/*
 * Callbacks a crop flow uses to launch an intent, to report a cropped or compressed image, a
 * cancellation or a failure, and to read its crop parameters.
 */
package com.ixvonor.nightcolorhouse.utils.crop;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {
    void handleIntent(Intent intent, int requestCode);

    void onPhotoCropped(Uri uri);

    void onCompressed(Uri uri); // 当压缩图片参数启用后，裁剪成功后会回调此方法

    void onCancel();

    void onFailed(String message);

    CropParams getCropParams();
}
