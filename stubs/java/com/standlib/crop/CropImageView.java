package com.standlib.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * Stand-in for the crop library (not served): shows the picture with the crop window, and its
 * thirds when guidelines are on.
 */
public class CropImageView extends ImageView {

    public enum c {OFF, ON}

    private final Paint paint = new Paint();
    c guidelines = c.OFF;
    float left, top, right, bottom;

    public CropImageView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(left, top, right, bottom, paint);
        if (guidelines == c.ON) {
            for (int i = 1; i < 3; i++) {
                float x = left + (right - left) * i / 3, y = top + (bottom - top) * i / 3;
                canvas.drawLine(x, top, x, bottom, paint);
                canvas.drawLine(left, y, right, y, paint);
            }
        }
    }
}
