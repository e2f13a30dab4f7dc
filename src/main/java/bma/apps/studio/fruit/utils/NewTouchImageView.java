/*
 * Lets the user zoom and pan a picture inside an ImageView by editing one shared Matrix. Loading a
 * bitmap or resizing the view refits the picture. The scale detector's callback zooms about the
 * pinch point, and onTouchEvent pans with one finger. All three write the same matrix and push it
 * with setImageMatrix.
 */
package bma.apps.studio.fruit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image view whose picture is fitted to it, then zoomed with two fingers and moved with one.
 */
public class NewTouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public NewTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is what makes setImageMatrix take effect; with the other types the
        // view sets its own matrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each scale multiplies into the current matrix, so zoom builds up across
                // gestures.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                        detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        // Before layout the width is 0, so the fit waits for onSizeChanged. Refitting replaces any
        // zoom or pan made so far.
        if (getDrawable() != null && getWidth() > 0) {
            matrix.setRectToRect(new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int last = event.getPointerCount() - 1;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays on leads the next move.
                last = event.getActionIndex() == 0 ? 1 : 0;
                break;
        }
        // Outside the pointer-up case this is the newest pointer. So ACTION_DOWN records the start
        // point, and each move measures from the previous event.
        lastX = event.getX(last);
        lastY = event.getY(last);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }
}
