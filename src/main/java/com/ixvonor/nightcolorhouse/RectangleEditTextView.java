/*
 * Draws an outlined box split into six equal cells and fills one dot per typed digit. onDraw does
 * not call super, so neither the digits nor a cursor are drawn. Input is numeric only and capped
 * at six characters by a length filter.
 */
package com.ixvonor.nightcolorhouse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Six-digit password entry drawn as six boxes, one dot per digit typed.
 */
public class RectangleEditTextView extends EditText {
    private static final int LENGTH = 6;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RectangleEditTextView(Context context) {
        this(context, null);
    }

    public RectangleEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        setCursorVisible(false);
        // With the cap, length() never exceeds LENGTH, so the dots in onDraw stay inside the six
        // cells.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Width of each cell; a 300 px wide view gives 50 px cells.
        float cell = (float) getWidth() / LENGTH;
        paint.setStrokeWidth(2);
        float half = 2;
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(half, half, getWidth() - half, getHeight() - half, paint);
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(cell * i, 0, cell * i, getHeight(), paint);
        }
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < length(); i++) {
            // Dot i is centred in cell i. Its radius is an eighth of the smaller of cell width and
            // view height: 50 px cells in a 60 px tall view give 6.25 px.
            canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, Math.min(cell, getHeight()) / 8, paint);
        }
    }
}
