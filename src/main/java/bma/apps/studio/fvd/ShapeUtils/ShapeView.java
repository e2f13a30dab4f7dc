/*
 * Shows a bitmap as a movable, rotatable and resizable overlay with delete, rotate, scale and
 * opacity handles around it. Touching the view itself drags it by changing its RelativeLayout
 * margins. The rotate handle sets the view's rotation from the angle swept around its center, and
 * the scale handle changes width and height by the drag step when the drag runs toward or away
 * from the center. Delete removes the view from its parent and its entry, matched by id, from
 * EditSession.shapeDataList, and the opacity button binds the shared SeekBar to this view.
 * setFreeze(true) makes the gestures and the opacity and color methods ignore input, though
 * touches are still consumed and still reveal the controls.
 */
package bma.apps.studio.fvd.ShapeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import bma.apps.studio.fvd.utils.EditSession;
import bma.apps.studio.leaf.R;

import java.util.ArrayList;

/**
 * Must sit inside a RelativeLayout: dragging, rotating, deleting and setLocation all cast
 * getParent() to RelativeLayout and position the view through RelativeLayout.LayoutParams margins.
 */
public class ShapeView extends RelativeLayout {
    /**
     * Tag for the verbose angle log written by the scale handle.
     */
    public static final String STICKER_LOG_TAG = "com.knef.stickerView";
    /**
     * Size floor in dp for shrinking, converted to pixels with dpToPx on each move step.
     */
    private static final int MIN_SIZE_DP = 100;
    private static final int HANDLE_SIZE_DP = 30;
    /**
     * Last opacity value taken from the SeekBar, readable through getShapeProgressValue.
     */
    int shapeProgress;
    int layoutGroupIndex, layoutGroupIndex2;
    /**
     * Added to this view's id in setImageId and incremented after each call; it starts at 0.
     */
    int imageIdCounter;
    int pendingLeft, pendingTop;
    /**
     * Shared by dragging and rotating. Dragging stores the finger's offset from the margins, while
     * rotating stores the start vector from the center with Y pointing up. Each gesture sets these
     * on its own ACTION_DOWN before using them.
     */
    int touchOffsetX, touchOffsetY;
    /**
     * Rotation center in parent coordinates, fixed at ACTION_DOWN on the rotate handle.
     */
    int rotateCenterX, rotateCenterY;
    boolean frozen = false;
    /**
     * Used directly as Drawable alpha, whose range is 0 to 255, so the SeekBar's value is applied
     * without any scaling.
     */
    int currentOpacity = 0;
    Context context;
    LinearLayout controlsLayout;
    LinearLayout toolPanel;
    LinearLayout extraPanel;
    LinearLayout colorPanel;
    public LayoutInflater inflater;
    ImageButton deleteButton, rotateButton, scaleButton, opacityButton;
    ImageView imageView, clipartView;
    float startRotation;
    RelativeLayout parentRelative;
    RelativeLayout containerView, parentLayout;
    RelativeLayout.LayoutParams containerParams;
    SeekBar opacitySeekBar;
    Bitmap sourceBitmap;
    Bitmap previewBitmap;
    /**
     * -1 marks a value that is not yet set; ACTION_DOWN on the scale handle fills these in.
     */
    private float initialX = (float) -1.0, initialY = (float) -1.0, lastTouchX = (float) -1.0,
            lastTouchY = (float) -1.0;
    private double initialWidth = -1.0, initialHeight = -1.0;
    private float previousRawX = (float) -1.0, previousRawY = (float) -1.0,
            currentRawX = (float) -1.0, currentRawY = (float) -1.0;
    private float scaleStartX = (float) -1.0, scaleStartY = (float) -1.0;
    /**
     * Center of the view in screen coordinates, used by the scale gesture so that it can be
     * compared with raw touch positions.
     */
    private double centerX, centerY;

    /**
     * Inflates R.layout.shape into this view, sets the bitmap as the clipart background and wires
     * every handle. The panels and controlsLayout are kept so that the delete and opacity handlers
     * can switch which panel is visible.
     */
    public ShapeView(Context ctx, final Bitmap sourceBmp, final SeekBar opacitySeekBar, final LinearLayout controlsLayout,
                     final LinearLayout leftPanel, final LinearLayout rightPanel, final LinearLayout bottomPanel) {
        super(ctx);
        context = ctx;
        containerView = this;
        this.sourceBitmap = sourceBmp;
        this.controlsLayout = controlsLayout;
        this.opacitySeekBar = opacitySeekBar;
        toolPanel = leftPanel;
        colorPanel = rightPanel;
        extraPanel = bottomPanel;
        touchOffsetX = 0;
        touchOffsetY = 0;
        rotateCenterX = 0;
        rotateCenterY = 0;

        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shape, this, true);
        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        opacityButton = (ImageButton) findViewById(R.id.opacity);

        imageView = (ImageView) findViewById(R.id.image);
        // Fixed 500 by 500 px starting size with no density scaling; the scale handle later edits
        // the width and height of these same params.
        containerParams = new RelativeLayout.LayoutParams(500, 500);
        containerView.setLayoutParams(containerParams);
        clipartView = (ImageView) findViewById(R.id.clipart);
        Drawable d = new BitmapDrawable(getResources(), this.sourceBitmap);
        // getOpacity, setOpacity and setColor all act on this background drawable, so they rely on
        // it being set here.
        clipartView.setBackground(d);
        setOnTouchListener(new OnTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            public boolean onTouch(View v, MotionEvent event) {
                // Controls reappear on any touch, before the frozen check, so a frozen view still
                // shows its handles.
                showControls();
                if (!frozen) {
                    int x = 0;
                    int y = 0;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            containerView.invalidate();
                            gestureDetector.onTouchEvent(event);
                            containerView.bringToFront();
                            containerView.performClick();

                            // Keeps the grab point fixed while moving. For example, a touch at raw
                            // x 300 with leftMargin 200 stores 100, and a later move to 350 sets
                            // leftMargin to 250.
                            touchOffsetX = (int) (event.getRawX() - containerParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - containerParams.topMargin);
                            break;


                        case MotionEvent.ACTION_MOVE:
                            x = (int) event.getRawX();
                            y = (int) event.getRawY();
                            parentRelative = (RelativeLayout) getParent();
                            // Each axis moves only while the new margin keeps at least a third of
                            // the view inside the parent. For a 300 px wide view in a 1080 px
                            // parent, leftMargin must lie strictly between -200 and 980; a step
                            // outside that range leaves that axis where it was.
                            if ((x - touchOffsetX) > -(containerView.getWidth() * 2 / 3) && ((x - touchOffsetX) < (parentRelative.getWidth() - (containerView.getWidth() / 3))))
                                containerParams.leftMargin = x - touchOffsetX;
                            if ((y - touchOffsetY) > -(containerView.getHeight() * 2 / 3) && ((y - touchOffsetY) < (parentRelative.getHeight() - (containerView.getHeight() / 3))))
                                containerParams.topMargin = y - touchOffsetY;
                            containerParams.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            containerParams.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            containerView.setLayoutParams(containerParams);
                            break;
                        default:
                            break;
                    }
                    return true;
                } else {
                    return true;
                }
            }
        });

        scaleButton.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {

                    containerParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = getX();
                            initialY = getY();

                            lastTouchX = event.getRawX();
                            lastTouchY = event.getRawY();

                            initialWidth = getLayoutParams().width;
                            initialHeight = getLayoutParams().height;

                            previousRawX = event.getRawX();
                            previousRawY = event.getRawY();

                            // Adds the parent's position to the view's own position, and below
                            // adds the status bar height, so the center is measured like raw touch
                            // coordinates, which count from the top of the screen.
                            centerX = getX() + ((View) getParent()).getX() + (getWidth() / 2.0F);
                            double statusBarHeight = 0;
                            // If the platform dimen is not found, the id is 0 and no status bar
                            // offset is added.
                            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                            if (resourceId > 0) {
                                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                            }
                            centerY = getY() + ((View) getParent()).getY() + statusBarHeight
                                    + (getHeight() / 2.0F);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            currentRawX = event.getRawX();
                            currentRawY = event.getRawY();

                            // angle_lt is the direction of this move step and angle_tc is the
                            // direction from the center to the previous touch, both in degrees
                            // between -180 and 180.
                            double angle_lt = Math.atan2(event.getRawY() - lastTouchY,
                                    event.getRawX() - lastTouchX) * 180 / Math.PI;
                            double angle_tc = Math.atan2(lastTouchY - centerY, lastTouchX - centerX) * 180 / Math.PI;

                            // Worked example: a step at 170 degrees and a center direction at -170
                            // give 340, which the folding below turns into 20.
                            double angle_diff = Math.abs(angle_lt - angle_tc);

                            Log.v(STICKER_LOG_TAG, "angle_diff: " + angle_diff);
                            if (angle_diff > 180) angle_diff = 360 - angle_diff; // directions either side of +/-180 degrees are close

                            double distance_lt = distance(centerX, centerY, lastTouchX, lastTouchY);
                            double distance_current = distance(centerX, centerY, event.getRawX(), event.getRawY());

                            int minSize = dpToPx(MIN_SIZE_DP, getContext());

                            // grow or shrink only when the drag runs roughly along the line through the center
                            if (distance_current > distance_lt && (angle_diff < 25
                                    || Math.abs(angle_diff - 180) < 25)) {

                                // The step is the larger of the x and y movement, rounded, and the
                                // same amount is added to both sides. A move of 12.4 px right and
                                // 5 px down grows width and height by 12 each.
                                double diff = Math.max(Math.abs(event.getRawX() - lastTouchX),
                                        Math.abs(event.getRawY() - lastTouchY));
                                diff = Math.round(diff);
                                getLayoutParams().width += diff;
                                getLayoutParams().height += diff;

                                onResize(true);
                            } else if (distance_current < distance_lt && (angle_diff < 25
                                    || Math.abs(angle_diff - 180) < 25)) {

                                // Checked before subtracting, so no shrink step starts once either
                                // side is at or below half the floor. At 480 dpi, 100 dp is 300
                                // px, so shrinking stops starting once a side is 150 px or less.
                                if (getLayoutParams().width > (minSize / 2) && getLayoutParams().height > (minSize / 2)) {
                                    double diff = Math.max(Math.abs(event.getRawX() - lastTouchX),
                                            Math.abs(event.getRawY() - lastTouchY));
                                    diff = Math.round(diff);
                                    getLayoutParams().width -= diff;
                                    getLayoutParams().height -= diff;

                                    onResize(false);
                                }
                            }

                            double angle_current = Math.atan2(event.getRawY() - centerY,
                                    event.getRawX() - centerX) * 180 / Math.PI;
                            if (true) {
                                // Subclasses receive onRotate on every move step of the scale
                                // handle, whether or not the size changed.
                                onRotate();
                            }

                            previousRawX = currentRawX;
                            previousRawY = currentRawY;

                            // The previous touch moves forward on every step, so the next step's
                            // direction and distance are measured from here and not from
                            // ACTION_DOWN.
                            lastTouchX = event.getRawX();
                            lastTouchY = event.getRawY();

                            postInvalidate();
                            // requestLayout makes the width and height that were edited in place
                            // on the layout params take effect.
                            requestLayout();
                    }
                    return true;
                }
                return true;
            }
        });
        rotateButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    int x = 0;
                    int y = 0;
                    containerParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
                    parentRelative = (RelativeLayout) getParent();
                    int[] coords = new int[2];
                    parentRelative.getLocationOnScreen(coords);
                    // Converts the touch into parent coordinates so that it matches the center
                    // built from the margins.
                    x = ((int) event.getRawX()) - coords[0];
                    y = ((int) event.getRawY()) - coords[1];
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            containerView.invalidate();
                            startRotation = containerView.getRotation();
                            rotateCenterX = containerParams.leftMargin + getWidth() / 2;
                            rotateCenterY = containerParams.topMargin + getHeight() / 2;
                            touchOffsetX = x - rotateCenterX;
                            // Y differences are taken as center minus touch, which turns the
                            // y-down screen into y-up, so that atan2 gives
                            // counterclockwise-positive angles.
                            touchOffsetY = rotateCenterY - y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            double ang1 = Math.toDegrees(Math.atan2(rotateCenterY - y, x - rotateCenterX));
                            double ang2 = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));
                            // Start direction minus current direction gives clockwise degrees,
                            // matching View rotation. Starting right of the center (0 degrees) and
                            // moving straight below gives ang1 = -90 and an angle of 90, so the
                            // view turns 90 degrees clockwise from startRotation.
                            int angle = (int) (ang2 - ang1);
                            if (angle < 0) {
                                angle += 360;
                            }
                            // With angle in 0 to 359 and startRotation from earlier turns in [0,
                            // 360), the result stays in [0, 360).
                            containerView.setRotation((angle + startRotation) % 360);
                            break;
                    }
                    return true;
                } else {
                    return true;
                }
            }

        });

        // Removes this view from its parent, then removes from EditSession.shapeDataList the
        // entries whose id equals this view's id. While frozen it does nothing.
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen) {
                    ArrayList<ShapeData> allViews;
                    parentRelative = (RelativeLayout) getParent();
                    parentRelative.performClick();
                    parentRelative.removeView(containerView);
                    allViews = EditSession.shapeDataList;


                    // The size is checked before this shape's entry is removed, so a size of 1
                    // here counts as deleting the last shape: the left panel returns and the
                    // bottom panel hides.
                    if (EditSession.shapeDataList.size() == 1) {
                        leftPanel.setVisibility(View.VISIBLE);
                        bottomPanel.setVisibility(View.GONE);
                    }

                    if (allViews.size() != 0) {
                        for (int i = 0; i < allViews.size(); i++) {
                            // Entries in EditSession.shapeDataList are matched to this view by id.
                            if (allViews.get(i).getId() == containerView.getId()) {
                                allViews.remove(i);
                            }
                        }
                    } else {
                        allViews.clear();
                        Log.e(" ShapeView Else Size", "0");
                    }
                }
            }
        });

        // Hides the three panels, shows controlsLayout and replaces the shared SeekBar's listener.
        // From then on the SeekBar drives only this view until another view's opacity button
        // rebinds it, and the SeekBar's current position is applied only once it moves.
        opacityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen) {
                    leftPanel.setVisibility(View.GONE);
                    rightPanel.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.VISIBLE);
                    opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            currentOpacity = i;
                            clipartView.getBackground().setAlpha(currentOpacity);
                            setShapeProgressValue(currentOpacity);

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                }
            }
        });

    }

    public int getShapeProgressValue() {
        return shapeProgress;
    }

    public void setShapeProgressValue(int shapeProgress) {
        this.shapeProgress = shapeProgress;
    }

    /**
     * INVISIBLE, unlike GONE, keeps the hidden handles' layout space, so hiding them does not
     * change the view's size.
     */
    public void hideControls() {
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        imageView.setVisibility(INVISIBLE);
        opacityButton.setVisibility(INVISIBLE);
    }
    public ImageView getImageView() {
        return clipartView;
    }
    /**
     * Scales the drawable's 0 to 255 alpha to the range 0 to 1; alpha 128 gives about 0.502.
     */
    public float getOpacity() {
        return clipartView.getBackground().getAlpha() / 255f;
    }
    /**
     * Takes a Drawable alpha from 0 to 255, unlike getOpacity's result in 0 to 1; ignored while
     * frozen.
     */
    public void setOpacity(int opacity) {
        if (!frozen) {
            Log.e("freeze", "" + frozen);
            clipartView.getBackground().setAlpha(opacity);
        }
    }


    /**
     * Makes each pixel grey from 0.33 of each channel and adds the chosen color's RGB as an
     * offset, so dark areas take the color and light areas clip toward white, while alpha passes
     * through. A mid-grey pixel (128,128,128) with red (255,0,0) becomes about (255,127,127). It
     * also stores the color as the clipart's tag and fires this view's long-click handling.
     */
    public void setColor(int color) {

        if (!frozen) {

            ColorMatrixColorFilter f = new ColorMatrixColorFilter
                    (
                            new float[]
                                    {
                                            0.33f, 0.33f, 0.33f, 0, Color.red(color),
                                            0.33f, 0.33f, 0.33f, 0, Color.green(color),
                                            0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                                            0, 0, 0, 1, 0
                                    }
                    );
            clipartView.getBackground().setColorFilter(f);
            clipartView.setTag(color);
            containerView.performLongClick();


        }
    }

    /**
     * Empty hook for subclasses: bigger is true after a grow step and false after a shrink step.
     */
    protected void onResize(boolean bigger) {
    }

    /**
     * Empty hook for subclasses, called on every move step of the scale handle.
     */
    protected void onRotate() {
    }

    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates toward zero; 30 dp at 320 dpi
     * gives 60 px.
     */
    private static int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        return (int) (dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Freezing blocks the gestures, the handle actions and setOpacity and setColor, but not
     * setLocation or setImageId.
     */
    public void setFreeze(boolean freeze) {
        frozen = freeze;
    }

    /**
     * Gives the clipart this view's id plus the counter, so the id must be set first. With id
     * 1000, successive calls give 1000, then 1001, and so on.
     */
    public void setImageId() {
        clipartView.setId(containerView.getId() + imageIdCounter);
        imageIdCounter++;
    }

    /**
     * Places the view at random margins in [0, parent size minus 400) on each axis, so the parent
     * must already be laid out. For a 1080 by 1920 parent, leftMargin falls in [0, 680) and
     * topMargin in [0, 1520); a parent under 400 px gives a margin at or below zero.
     */
    public void setLocation() {
        parentRelative = (RelativeLayout) getParent();
        RelativeLayout.LayoutParams containerParam = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
        containerParam.topMargin = (int) (Math.random() * (parentRelative.getHeight() - 400));
        containerParam.leftMargin = (int) (Math.random() * (parentRelative.getWidth() - 400));
        containerView.setLayoutParams(containerParam);
    }

    public void showControls() {
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        opacityButton.setVisibility(VISIBLE);
    }

    public interface ShapeListener {
        void onShapeChanged();
    }

}
