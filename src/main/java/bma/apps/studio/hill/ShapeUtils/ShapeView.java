/*
 * Displays a bitmap as a movable sticker inside a RelativeLayout parent, with delete, rotate,
 * scale and opacity buttons inflated from R.layout.shape. Dragging the container moves it by
 * rewriting its layout margins. The scale button grows or shrinks the layout width and height by
 * the larger finger displacement. The rotate button sets the rotation from the angle swept around
 * the view's center. When frozen is set through setFreeze, gestures, delete, the opacity button
 * and the opacity and color setters do nothing, though any touch still shows the controls.
 * Deleting updates the shared ShapeStore.shapes list, and the opacity button switches which of the
 * four panels passed to the constructor is visible.
 */
package bma.apps.studio.hill.ShapeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import bma.apps.studio.hill.utils.ShapeStore;
import bma.apps.studio.leaf.R;

import java.util.ArrayList;

public class ShapeView extends RelativeLayout {

    /**
     * Tag used for the scale gesture's angle logging.
     */
    public static final String LOG_TAG = "com.knef.stickerView";
    /**
     * Shrinking stops once width or height is no longer above half of this size in pixels. For
     * example, at 320 dpi, 100 dp is 200 px, so shrinking happens only while both sides are above
     * 100 px.
     */
    private static final int ICON_SIZE_DP = 100;
    private static final int BORDER_DP = 30;
    int tempX, tempY;
    Bitmap tempBitmap;
    RelativeLayout sizeContainer;
    ImageButton deleteButton, rotateButton, scaleButton, opacityButton;
    ImageView borderView, clipartView;
    /**
     * Shared by two gestures: drag stores the offset from the finger to the view's margins, while
     * rotate stores the finger's position relative to the pivot with y pointing up. Each gesture
     * resets the values on its own ACTION_DOWN.
     */
    int touchOffsetX, touchOffsetY;
    Bitmap clipartBitmap;
    /**
     * Center of the container in parent coordinates, computed from the margins when a rotate
     * gesture starts.
     */
    int pivotX, pivotY;
    /**
     * Container rotation at the start of a rotate gesture; each move adds the swept angle to this,
     * not to the current rotation.
     */
    float baseRotation;
    RelativeLayout container;
    Context context;
    int imageIdCounter;
    int tempLeft, tempTop;
    /**
     * The container's params, starting at a fixed 500 by 500 px. Drag writes margins into this
     * object, and the scale and rotate handlers reload it from the container before use.
     */
    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout parentLayout;
    LinearLayout mainPanel, opacityPanel, colorPanel, extraPanel;
    SeekBar opacitySeekBar;
    /**
     * Approximate screen position of the view's center, computed when a scale gesture starts and
     * compared with raw touch coordinates.
     */
    private double centerX, centerY;
    private double startWidth = -1;
    private double startHeight = -1;
    private float startX = -1;
    private float startY = -1;
    /**
     * Previous touch point of the scale gesture. It is updated after every move, so each resize
     * step measures only the motion since the last event.
     */
    private float touchDownX = -1;
    private float touchDownY = -1;
    private float prevRawX = -1;
    private float prevRawY = -1;
    private float rawY = -1;
    private float rawX = -1;
    private float tempRawX = -1;
    private float tempRawY = -1;
    /**
     * Mirrors the last opacity seek bar progress; it stays 0 until the seek bar moves while this
     * view owns it.
     */
    int shapeProgressValue;
    /**
     * Blocks gestures, delete, the opacity button and the opacity and color setters while true.
     */
    boolean frozen = false;
    int opacityValue = 0;
    public LayoutInflater inflater;

    /**
     * The inflated layout must provide the ids del, rotate, sacle, opacity, image and clipart, or
     * the findViewById casts return null and the listener setup fails.
     */
    public ShapeView(final Context context, Bitmap clipartBitmap, SeekBar seekBar, LinearLayout opacityPanel, LinearLayout mainPanel, LinearLayout colorPanel, LinearLayout extraPanel) {
        super(context);

        this.context = context;
        container = this;
        this.clipartBitmap = clipartBitmap;
        this.opacitySeekBar = seekBar;
        this.opacityPanel = opacityPanel;
        this.mainPanel = mainPanel;
        this.colorPanel = colorPanel;
        this.extraPanel = extraPanel;

        // initialize the offsets
        touchOffsetX = 0;
        touchOffsetY = 0;
        pivotX = 0;
        pivotY = 0;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shape, this, true);

        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        opacityButton = (ImageButton) findViewById(R.id.opacity);
        borderView = (ImageView) findViewById(R.id.image);


        // The starting size is fixed in pixels, so it looks smaller on denser screens.
        layoutParams = new RelativeLayout.LayoutParams(500, 500);
        container.setLayoutParams(layoutParams);

        clipartView = (ImageView) findViewById(R.id.clipart);
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), clipartBitmap);
        // The bitmap is set as the background, not the image source; getOpacity, setOpacity,
        // setColor and the seek bar all act on getBackground() and rely on this.
        clipartView.setBackground(bitmapDrawable);

        // Touch listener initialized to implement dragging
        final GestureDetector gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    public boolean onDoubleTap(MotionEvent e) {
                        return false;
                    }
                });
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Controls reappear on any touch, even while frozen.
                showControls();
                if (!frozen) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            container.invalidate();
                            gestureDetector.onTouchEvent(event);

                            // Raises the sticker above its siblings, and performClick lets the
                            // parent's click and accessibility handling see the touch.
                            container.bringToFront();
                            container.performClick();

                            // offset between the touch point and the view's margins
                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);

                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // Raw screen coordinates minus the offset saved on DOWN give the new
                            // margin, which keeps the same point of the view under the finger. For
                            // example, a DOWN at rawX 400 with leftMargin 150 stores offset 250,
                            // and a move to 460 sets leftMargin to 210.
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();

                            parentLayout = (RelativeLayout) getParent();

                            // Keep at least a third of the container inside the parent
                            if (x - touchOffsetX > -(container.getWidth() * 2 / 3) && x - touchOffsetX < parentLayout.getWidth() - container.getWidth() / 3) {
                                // For example, with a width of 300 and a parent of 1080, a new
                                // left margin is accepted only strictly between -200 and 980;
                                // outside that range this axis keeps its old margin for the event.
                                layoutParams.leftMargin = x - touchOffsetX;
                            }
                            if (y - touchOffsetY > -(container.getHeight() * 2 / 3) && y - touchOffsetY < parentLayout.getHeight() - container.getHeight() / 3) {
                                layoutParams.topMargin = y - touchOffsetY;
                            }
                            // The right and bottom margins are reset from an integer resource on
                            // every move, so they are raw pixels rather than scaled dimensions.
                            layoutParams.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            layoutParams.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);

                            container.setLayoutParams(layoutParams);

                            break;
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            }
        });

        scaleButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    // Reloads the params so that resizing works on the object currently attached
                    // to the container.
                    layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            // Save the rawX and rawY of the touch event
                            startX = getX();
                            startY = getY();
                            touchDownX = event.getRawX();
                            touchDownY = event.getRawY();
                            startWidth = getLayoutParams().width;
                            startHeight = getLayoutParams().height;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();

                            // Calculate the x of the center of the view
                            centerX = getX() + ((View) getParent()).getX() + getWidth() / 2.0f;


                            // Account for the height of the status bar in Android
                            double statusBar = 0;
                            // Looks up the platform's status bar height by name; if it is not
                            // found, the id is 0 and the center is left unadjusted.
                            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                            if (resourceId > 0) {
                                statusBar = getResources().getDimensionPixelSize(resourceId);
                            }

                            // Calculate the y of the center of the view
                            centerY = getY() + ((View) getParent()).getY() + statusBar + getHeight() / 2.0f;
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            rawX = event.getRawX();
                            rawY = event.getRawY();

                            // Angle in degrees between the finger's movement since the last event
                            // and the line from the center to the previous touch point; the next
                            // line folds it into the range 0 to 180.
                            double angle_diff = Math.abs(Math.atan2(event.getRawY() - touchDownY, event.getRawX() - touchDownX) - Math.atan2(touchDownY - centerY, touchDownX - centerX)) * 180 / Math.PI;
                            Log.v(LOG_TAG, "angle_diff: " + angle_diff);
                            if (angle_diff > 180) angle_diff = 360 - angle_diff; // directions either side of +/-180 degrees are close
                            double length1 = distance(centerX, centerY, touchDownX, touchDownY);
                            double length2 = distance(centerX, centerY, event.getRawX(), event.getRawY());

                            // Don't allow the view to shrink below half the icon size

                            int iconSize = dpToPx(ICON_SIZE_DP, getContext());
                            // Resizes only when the movement is within 25 degrees of the radial
                            // direction, outward or inward. For example, with the center at
                            // (500,800), the previous touch at (700,800) and the new touch at
                            // (740,810), the direction differs by about 14 degrees and the
                            // distance grows from 200 to about 240. Width and height then each
                            // grow by max(40,10) = 40 px.
                            if (length2 > length1 && (angle_diff < 25 || Math.abs(angle_diff - 180) < 25)) {
                                // Enlarge the view. This grows the width and height by the same amount
                                double delta_length = Math.round(Math.max((double) Math.abs(event.getRawX() - touchDownX), (double) Math.abs(event.getRawY() - touchDownY)));
                                ViewGroup.LayoutParams resizeSeekBarParams = ShapeView.this.getLayoutParams();
                                resizeSeekBarParams.width += delta_length;
                                ViewGroup.LayoutParams resizeSeekBarParams1 = ShapeView.this.getLayoutParams();
                                resizeSeekBarParams1.height += delta_length;
                                ShapeView.this.onScaled(true);
                            } else if (length2 < length1 && (angle_diff < 25 || Math.abs(angle_diff - 180) < 25)) {
                                // The limit is checked on the size before subtracting, so one
                                // large step can end below half the icon size.
                                if (getLayoutParams().width > iconSize / 2 && getLayoutParams().height > iconSize / 2) {
                                    // Shrink the view. This shrinks the width and height by the same amount, as long as both stay above half the icon size
                                    double delta_length = Math.round(Math.max((double) Math.abs(event.getRawX() - touchDownX), (double) Math.abs(event.getRawY() - touchDownY)));
                                    ViewGroup.LayoutParams resizeSeekBarParams = ShapeView.this.getLayoutParams();
                                    resizeSeekBarParams.width -= delta_length;
                                    ViewGroup.LayoutParams resizeSeekBarParams1 = ShapeView.this.getLayoutParams();
                                    resizeSeekBarParams1.height -= delta_length;
                                    ShapeView.this.onScaled(false);
                                }
                            }

                            double angle = Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX);

                            // Hook called on every scale move. Resetting the previous touch point
                            // afterwards makes the growth incremental rather than measured from
                            // the first touch.
                            onChanged();
                            prevRawX = rawX;
                            prevRawY = rawY;
                            touchDownX = event.getRawX();
                            touchDownY = event.getRawY();
                            postInvalidate();
                            // Width and height were changed in place on the params object, so a
                            // layout pass is requested to apply them.
                            requestLayout();
                            break;
                        }
                    }
                }
                return true;
            }
        });

        // Listen for touches on the rotate button
        rotateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();
                    // Subtracting the parent's screen location puts x and y in the same
                    // coordinates as the margins.
                    int[] loc = new int[2];
                    parentLayout.getLocationOnScreen(loc);

                    int x = (int) event.getRawX() - loc[0];
                    int y = (int) event.getRawY() - loc[1];

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            container.invalidate();
                            baseRotation = container.getRotation();
                            // Pivot is the unrotated layout box's center: margin plus half the
                            // size.
                            pivotX = layoutParams.leftMargin + getWidth() / 2;
                            pivotY = layoutParams.topMargin + getHeight() / 2;
                            touchOffsetX = (x) - pivotX; // touchX
                            // The y axis is flipped so that atan2 returns angles with up as
                            // positive.
                            touchOffsetY = (pivotY) - y; // touchY
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            // angle1 is the DOWN point's angle and angle2 the current one, so
                            // their difference is the clockwise sweep, matching View rotation,
                            // which is positive clockwise. For example, a finger starting directly
                            // right of the pivot (0 degrees) and moving directly below it (-90
                            // degrees) gives 90, a quarter turn clockwise.
                            double angle1 = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));
                            double angle2 = Math.toDegrees(Math.atan2(pivotY - y, x - pivotX));
                            // The cast truncates to whole degrees.
                            int deltaAngle = (int) (angle1 - angle2);

                            if (deltaAngle < 0) deltaAngle += 360; // make always positive angle

                            float newAngle = (baseRotation + deltaAngle) % 360.0f;
                            container.setRotation(newAngle);
                            break;
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!frozen) {

                    // The parent's click is triggered before this view is removed from it.
                    parentLayout = (RelativeLayout) getParent();
                    parentLayout.performClick();
                    // remove the view from the main container
                    parentLayout.removeView(container);

                    ArrayList<ShapeItem> ShapeItems = ShapeStore.shapes;
                    // A size of 1, checked before this shape's entry is removed, means it is the
                    // last shape, so the main panel is shown again and the extra panel hidden.
                    if (ShapeStore.shapes.size() == 1) {
                        mainPanel.setVisibility(View.VISIBLE);
                        extraPanel.setVisibility(View.GONE);
                    }

                    if (ShapeItems.size() != 0) {
                        for (int i = 0; i < ShapeItems.size(); i++) {
                            // Entries are matched by comparing each item's view id with this
                            // container's id.
                            if (ShapeItems.get(i).getViewId() == container.getId()) {
                                ShapeItems.remove(i);
                            }
                        }
                    } else {
                        ShapeItems.clear();
                        Log.e(" ShapeView Else Size", "0");
                    }
                }
            }
        });

        opacityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!frozen) {
                    // Shows only the opacity panel and replaces the shared seek bar's listener, so
                    // the seek bar then drives the last shape whose opacity button was tapped.
                    mainPanel.setVisibility(View.GONE);
                    colorPanel.setVisibility(View.GONE);
                    extraPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.VISIBLE);
                    opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                            // Progress is passed directly as the drawable alpha, where 0 is fully
                            // transparent and 255 fully opaque.
                            opacityValue = i;
                            clipartView.getBackground().setAlpha(opacityValue);
                            setShapeProgressValue(opacityValue);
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
        return shapeProgressValue;
    }

    public void setShapeProgressValue(int shapeProgressValue) {
        this.shapeProgressValue = shapeProgressValue;
    }

    /**
     * INVISIBLE keeps each control's space in the layout, so hiding the controls does not move or
     * resize the clipart.
     */
    public void hideControls() {
        deleteButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        scaleButton.setVisibility(View.INVISIBLE);
        borderView.setVisibility(View.INVISIBLE);
        opacityButton.setVisibility(View.INVISIBLE);
    }

    public ImageView getImageView() {
        return clipartView;
    }

    /**
     * Returns the background drawable's alpha, which the seek bar changes, as 0–1.
     */
    public float getOpacity() {
        // For example, an alpha of 128 returns about 0.502.
        return clipartView.getBackground().getAlpha() / 255f;
    }

    /**
     * Unlike the seek bar path, this does not update shapeProgressValue.
     */
    public void setOpacity(int opacity) {
        if (!frozen) {
            Log.e("freeze", "" + frozen);
            clipartView.getBackground().setAlpha(opacity);
        }
    }

    public void setColor(int color) {
        if (!frozen) {
            // Each output channel is the average of the pixel's red, green and blue (0.33 each)
            // plus the chosen color's channel, clamped to 255; alpha is unchanged. For example, a
            // gray pixel (90,90,90) with color (200,0,0) becomes about (255,89,89).
            ColorMatrix matrix = new ColorMatrix(
                    new float[]{
                            .33f, .33f, .33f, 0, Color.red(color),
                            .33f, .33f, .33f, 0, Color.green(color),
                            .33f, .33f, .33f, 0, Color.blue(color),
                            0, 0, 0, 1, 0
                    });
            clipartView.getBackground().setColorFilter(new ColorMatrixColorFilter(matrix));
            // The applied color is kept in the view's tag, and listeners hear of the change
            // through a long click on the container.
            clipartView.setTag(color);
            container.performLongClick();
        }
    }

    /**
     * Empty hook that the scale gesture calls with true after growing and false after shrinking.
     */
    protected void onScaled(boolean increase) {
    }

    /**
     * Empty hook called after every scale move, whether or not the size changed.
     */
    protected void onChanged() {
    }

    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
    }

    private static int dpToPx(float dp, Context context) {
        // Converts dp to pixels as dp × densityDpi / 160, truncated; 100 dp at 480 dpi gives 300.
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void setFreeze(boolean freeze) {
        this.frozen = freeze;
    }

    /**
     * Gives the clipart an id offset from the container's id, so the container id must be set
     * first. The counter increments on each call, so repeated calls give successive ids.
     */
    public void setImageId() {
        clipartView.setId(container.getId() + imageIdCounter);
        imageIdCounter++;
    }

    /**
     * Places the view at a random margin in the range from 0 up to, but not including, the
     * parent's size minus 400. For example, a 1080 px wide parent gives a left margin from 0 to
     * 679. The parent must already be attached and measured; one narrower than 400 gives a
     * negative margin.
     */
    public void setLocation() {
        parentLayout = (RelativeLayout) getParent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = (int) (Math.random() * (parentLayout.getHeight() - 400));
        layoutParams.leftMargin = (int) (Math.random() * (parentLayout.getWidth() - 400));
        container.setLayoutParams(layoutParams);
    }

    public void showControls() {
        deleteButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        scaleButton.setVisibility(View.VISIBLE);
        borderView.setVisibility(View.VISIBLE);
        opacityButton.setVisibility(View.VISIBLE);

    }

    public interface ShapeListener {
        void onShapeChanged();
    }

}
