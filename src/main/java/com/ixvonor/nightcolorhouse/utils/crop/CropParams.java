/*
 * Holds the mutable settings for an image crop request. The constructor fills in the defaults: 1:1
 * aspect, 300x300 output, JPEG format, compression off and rotation off. It then asks CropHelper
 * for a target Uri. Callers read and change the public fields directly.
 */
package com.ixvonor.nightcolorhouse.utils.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

public class CropParams {
    public static final String AUTHORITIES = "com.ixvonor.nightcolorhouse";
    public static final String CROP_TYPE = "image/*";
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();

    public static final int DEFAULT_ASPECT = 1; // 默认宽高比1:1
    public static final int DEFAULT_OUTPUT = 300; // 输出照片的宽高

    public static final int DEFAULT_COMPRESS_QUALITY = 90; // 压缩图片质量
    public static final int DEFAULT_COMPRESS_WIDTH = 640;// 压缩图片宽度
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;// 压缩图片高度

    public Uri uri;
    public String type;
    public String crop;
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;
    public String outputFormat;
    public boolean scale;
    public boolean returnData;
    public boolean noFaceDetection;
    public boolean scaleUpIfNeeded;

    public boolean compress; // 是否需要对裁剪的图片进行质量和宽高压缩
    public int compressQuality; // 压缩图片质量
    public int compressWidth; // 压缩的图片宽度
    public int compressHeight; // 压缩的图片高度

    public boolean enable; // 是否启用尺寸裁剪
    public File file; // 裁剪后保存的文件
    public boolean rotateToCorrectDirection;// 自动旋转照片方向
    public Context context;

    /**
     * Sets context first because refreshUri passes it to CropHelper.generateUri. The file field is
     * not set here and stays null until a caller assigns it.
     */
    public CropParams(Context context) {
        this.context = context;
        type = CROP_TYPE;
        outputFormat = OUTPUT_FORMAT;
        crop = "true";
        scale = true;
        returnData = false;
        noFaceDetection = true;
        scaleUpIfNeeded = true;
        enable = true;

        rotateToCorrectDirection = false;

        compress = false;
        compressQuality = DEFAULT_COMPRESS_QUALITY;
        compressWidth = DEFAULT_COMPRESS_WIDTH;
        compressHeight = DEFAULT_COMPRESS_HEIGHT;

        aspectX = DEFAULT_ASPECT;
        aspectY = DEFAULT_ASPECT;
        outputX = DEFAULT_OUTPUT;
        outputY = DEFAULT_OUTPUT;

        // The target Uri is generated last, once context is assigned, with the default .jpg
        // suffix.
        refreshUri(".jpg");
    }

    /**
     * Same as refreshUri(".jpg").
     */
    public void refreshUri() {
        uri = CropHelper.generateUri(context, ".jpg");

    }

    /**
     * Replaces uri with a new one from CropHelper for the given suffix. Call it before reusing
     * these params so the next crop gets a new target instead of the previous Uri.
     */
    public void refreshUri(String imageSuffix) {
        uri = CropHelper.generateUri(context, imageSuffix);

    }
}
