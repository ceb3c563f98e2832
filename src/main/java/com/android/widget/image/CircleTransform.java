/*
 * Crops an image to a centred circle on a square bitmap, with an optional white ring drawn inside
 * its edge, and recycles the source.
 */
package com.android.widget.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of an image to a circle, optionally ringed
 * by a white border.
 */
public class CircleTransform implements Transformation {
    private final int borderWidth;

    /**
     * @param borderWidth width of the white ring in pixels, 0 for none
     */
    public CircleTransform(int borderWidth) {
        this.borderWidth = borderWidth;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The side of the largest centred square; a 200x100 image gives 100.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the shader so the centre square starts at the origin; for 200x100 the image moves
        // 50 pixels left.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Canvas canvas = new Canvas(result);
        float radius = size / 2f;
        // The image circle is shrunk by the border width so the ring can cover its edge.
        canvas.drawCircle(radius, radius, radius - borderWidth, paint);
        if (borderWidth > 0) {
            Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(borderWidth);
            border.setColor(Color.WHITE);
            // A stroke is centred on its path, so radius minus half the width makes the ring run
            // from radius - borderWidth to radius; with size 100 and width 4 it spans 46 to 50.
            canvas.drawCircle(radius, radius, radius - borderWidth / 2f, border);
        }
        // Picasso expects the source to be recycled when a different bitmap is returned.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // This key is part of Picasso's cache key, so each border width is cached apart.
        return "circle(" + borderWidth + ")";
    }
}
