// Replacement for the colour picker library's view (not served by a public registry): a wheel
// of `density` colours; a touch picks the one nearest in angle, shown in the centre.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws a square view with density colour dots evenly spaced by hue around a ring and the picked
 * colour in the centre; on finger lift it picks the dot nearest in angle, so with density 10 a
 * lift at 90 degrees gives index round(2.5) = 3.
 */
public class ColorPickerView extends View {
    public enum WHEEL_TYPE { FLOWER, CIRCLE }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mColors;
    private int mSelectedColor;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        mColors = new int[density];
        for (int i = 0; i < density; i++) {
            mColors[i] = Color.HSVToColor(new float[]{360f * i / density, 0.8f, 0.8f});
        }
        mSelectedColor = initialColor;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float wheel = Math.min(cx, cy) * 0.75f;
        float dot = (float) (wheel * Math.sin(Math.PI / mColors.length)) * 0.8f;
        for (int i = 0; i < mColors.length; i++) {
            double angle = 2 * Math.PI * i / mColors.length;
            mPaint.setColor(mColors[i]);
            canvas.drawCircle(cx + (float) (wheel * Math.cos(angle)),
                    cy + (float) (wheel * Math.sin(angle)), dot, mPaint);
        }
        mPaint.setColor(mSelectedColor);
        canvas.drawCircle(cx, cy, wheel / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            double angle = Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f);
            int index = (int) Math.round(angle / (2 * Math.PI) * mColors.length);
            mSelectedColor = mColors[(index + mColors.length) % mColors.length];
            invalidate();
        }
        return true;
    }
}
