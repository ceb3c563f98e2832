/*
 * Each wheel turns only while it is dragged. When a drag ends on a new position, link refills the
 * lower wheels. Setting a new first-wheel position resets the second and third wheels to 0.
 * Setting a new second-wheel position keeps the second wheel and resets the third.
 */
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android-PickerView: a dialog with up to three linked wheels (a second-level list
 * per first-level item, a third-level list per second-level item), under the caller's custom
 * layout, which holds the title and the confirm button. Drag a wheel to choose.
 */
public class OptionsPickerView<T> {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean dialog;
        private int textSize = 18, colorCenter = Color.BLACK, colorOut = Color.GRAY;
        private int option1, option2, option3;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setLayoutRes(int layoutRes, CustomListener customListener) {
            this.layoutRes = layoutRes;
            this.customListener = customListener;
            return this;
        }

        /** true: a centred dialog; false: a sheet at the bottom. */
        public Builder isDialog(boolean dialog) {
            this.dialog = dialog;
            return this;
        }

        /** In sp. */
        public Builder setContentTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            this.colorCenter = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            this.colorOut = color;
            return this;
        }

        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<T>(this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private final View content;
    private final Wheel wheel1, wheel2, wheel3;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
        Context context = builder.context;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, root, false);
            root.addView(custom);
            builder.customListener.customLayout(custom);
        }
        LinearLayout wheels = new LinearLayout(context);
        wheel1 = new Wheel(context);
        wheel2 = new Wheel(context);
        wheel3 = new Wheel(context);
        for (View wheel : new View[]{wheel1, wheel2, wheel3}) {
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels);
        content = root;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(builder.dialog ? Gravity.CENTER : Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** options2 and options3 may be null for fewer wheels. */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options2 = options2;
        this.options3 = options3;
        wheel1.setItems(options1, builder.option1);
        link(builder.option2, builder.option3);
    }

    /** Fills the lower wheels for the upper wheels' positions. */
    private void link(int selected2, int selected3) {
        int i = wheel1.selected, j;
        wheel2.setItems(options2 == null || i >= options2.size() ? null : options2.get(i), selected2);
        j = wheel2.selected;
        wheel3.setItems(options3 == null || i >= options3.size() || j >= options3.get(i).size() ? null
                : options3.get(i).get(j), selected3);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Gives the listener the wheels' positions. */
    public void returnData() {
        builder.listener.onOptionsSelect(wheel1.selected, wheel2.selected, wheel3.selected, content);
    }

    private static String text(Object item) {
        return item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
    }

    /** Five visible lines, the chosen one in the middle. */
    private class Wheel extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float lineHeight;
        private List<?> items = new ArrayList<>();
        int selected;
        private int downSelected;
        private float offset, lastY;

        Wheel(Context context) {
            super(context);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, builder.textSize,
                    getResources().getDisplayMetrics()));
            lineHeight = paint.getTextSize() * 2.2f;
        }

        void setItems(List<?> items, int selected) {
            this.items = items == null ? new ArrayList<>() : items;
            this.selected = Math.max(0, Math.min(selected, this.items.size() - 1));
            offset = 0;
            invalidate();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (lineHeight * 5));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float middle = getHeight() / 2f;
            for (int i = 0; i < items.size(); i++) {
                float y = middle + (i - selected) * lineHeight + offset;
                if (Math.abs(y - middle) < lineHeight * 3) {
                    paint.setColor(Math.abs(y - middle) < lineHeight / 2 ? builder.colorCenter : builder.colorOut);
                    canvas.drawText(text(items.get(i)), getWidth() / 2f, y - (paint.ascent() + paint.descent()) / 2, paint);
                }
            }
        }

        /**
         * The wheel moves only while the finger drags and stops when it is lifted, unlike the
         * library's WheelView, which keeps turning after a fling.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downSelected = selected;
                    break;
                case MotionEvent.ACTION_MOVE:
                    offset += event.getY() - lastY;
                    while (offset > lineHeight / 2 && selected > 0) {
                        selected--;
                        offset -= lineHeight;
                    }
                    while (offset < -lineHeight / 2 && selected < items.size() - 1) {
                        selected++;
                        offset += lineHeight;
                    }
                    break;
                default:
                    offset = 0;
                    if (selected != downSelected) {
                        if (this == wheel1) {
                            link(0, 0);
                        } else if (this == wheel2) {
                            link(selected, 0);
                        }
                    }
            }
            lastY = event.getY();
            invalidate();
            return true;
        }
    }
}
