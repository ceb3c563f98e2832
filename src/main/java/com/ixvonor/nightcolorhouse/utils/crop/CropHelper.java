package com.ixvonor.nightcolorhouse.utils.crop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Camera, gallery and crop intents and their results. Images live in the cache folder "crop",
 * shared through the FileProvider of CropParams.AUTHORITIES.
 */
public class CropHelper {
    public static final int REQUEST_CROP = 127; // the gallery answers here too
    public static final int REQUEST_CAMERA = 128;
    private static File cropDir;
    private static boolean cropStarted;

    public static Uri generateUri(Context context, String suffix) {
        cropDir = new File(context.getCacheDir(), "crop");
        cropDir.mkdirs();
        File file = new File(cropDir, "crop_" + System.currentTimeMillis() + suffix);
        try {
            return FileProvider.getUriForFile(context, CropParams.AUTHORITIES, file);
        } catch (IllegalArgumentException e) {
            // no provider declared for the folder
            return Uri.fromFile(file);
        }
    }

    public static Intent buildCameraIntent(CropParams params) {
        return grant(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri));
    }

    /**
     * With params.enable the picker is asked to crop too; pickers that don't are cropped after.
     */
    public static Intent buildGalleryIntent(CropParams params) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
        return params.enable ? cropExtras(intent, params) : grant(intent.putExtra(MediaStore.EXTRA_OUTPUT, params.uri));
    }

    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            cropStarted = false;
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        CropParams params = handler.getCropParams();
        if (params == null) {
            handler.onFailed("CropHandler's params MUST NOT be null!");
            return;
        }
        File file = fileOf(params.uri);
        boolean needCrop = params.enable && (requestCode == REQUEST_CAMERA || (file.length() == 0 && !cropStarted));
        cropStarted = false;
        // A picker that did not write the output returns the chosen image, copied in here.
        if (requestCode == REQUEST_CROP && file.length() == 0
                && (data == null || data.getData() == null || !copy(params.context, data.getData(), file))) {
            handler.onFailed("Returned data is null " + data);
            return;
        }
        if (needCrop) {
            Intent crop = cropExtras(new Intent("com.android.camera.action.CROP"), params).setDataAndType(params.uri, params.type);
            if (crop.resolveActivity(params.context.getPackageManager()) != null) {
                cropStarted = true;
                handler.handleIntent(crop, REQUEST_CROP);
                return;
            }
        }
        if (!params.compress) {
            handler.onPhotoCropped(params.uri);
            return;
        }
        Uri compressed = generateUri(params.context, ".jpg");
        if (compress(params, fileOf(compressed))) {
            handler.onCompressed(compressed);
        } else {
            handler.onFailed("Compress image failed");
        }
    }

    public static void clearCachedCropFile(Uri uri) {
        if (uri != null) {
            fileOf(uri).delete();
        }
    }

    public static void clearCacheDir() {
        File[] files = cropDir == null ? null : cropDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static Intent cropExtras(Intent intent, CropParams params) {
        return grant(intent.putExtra("crop", params.crop)
                .putExtra("aspectX", params.aspectX).putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX).putExtra("outputY", params.outputY)
                .putExtra("scale", params.scale).putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra("return-data", params.returnData).putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("outputFormat", params.outputFormat).putExtra(MediaStore.EXTRA_OUTPUT, params.uri));
    }

    private static Intent grant(Intent intent) {
        return intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    private static File fileOf(Uri uri) {
        return "file".equals(uri.getScheme()) ? new File(uri.getPath()) : new File(cropDir, uri.getLastPathSegment());
    }

    private static boolean copy(Context context, Uri from, File to) {
        try (InputStream in = context.getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Scales the image down by powers of two to fit compressWidth x compressHeight and writes it
     * as JPEG at compressQuality.
     */
    private static boolean compress(CropParams params, File to) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        String path = fileOf(params.uri).getPath();
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= params.compressWidth
                || options.outHeight / (options.inSampleSize * 2) >= params.compressHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(to)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
