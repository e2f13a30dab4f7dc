/*
 * Shows a bitmap inside a RelativeLayout overlay that the user can move, scale, rotate, delete and
 * fade, with handles inflated from the shape layout. Touching the body shows the handles, brings
 * the view to the front and drags it by rewriting its left and top margins. The scale handle grows
 * or shrinks width and height when the finger moves along the line through the center. The rotate
 * handle sets rotation from the angle swept around that center. Drag, scale, rotate, delete,
 * opacity and color changes do nothing while freeze is set. Delete removes the view from its
 * parent and from EditorState.shapeItems, and the opacity handle hands a shared SeekBar to this
 * view. The parent must be a RelativeLayout, since drag, rotate, delete and setLocation cast
 * getParent() to one.
 */
package bma.apps.studio.jungle.ShapeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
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

import bma.apps.studio.jungle.utils.EditorState;
import bma.apps.studio.leaf.R;

import java.util.ArrayList;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;

public class ShapeView extends RelativeLayout {
    
    public static final String LOG_TAG = "com.knef.stickerView";
    private static final int MIN_SIZE = 30;
    /**
     * Used as a dp size; half of it, converted to pixels, is the smallest width and height the
     * scale handle will shrink from.
     */
    private static final int MAX_SIZE = 100;
    Context context;
    public LayoutInflater inflater;

    ImageButton deleteButton;
    ImageButton rotateButton;
    ImageButton scaleButton;
    ImageButton opacityButton;
    ImageView imageView;

    RelativeLayout rootLayout;
    ImageView imageview;
    ImageView clipart;
    int imageId;
    Bitmap bitmap;
    RelativeLayout.LayoutParams params;
    RelativeLayout parent;
    /**
     * Shared by the drag and rotate handles with different meanings. For drag they hold the touch
     * offset from the margins; for rotate they hold the vector from the center to the touch-down
     * point, with y pointing up.
     */
    int x;
    int y;
    int topMargin;
    int leftMargin;
    float initialRotation;
    LinearLayout mainToolbar;
    Bitmap myBitmap;
    LinearLayout frameMenu;
    LinearLayout effectMenu;
    int size;
    int width;
    int opacity;
    SeekBar seekBar;
    LinearLayout opacityLayout;
    private float startX = -1.0F;
    private float startY = -1.0F;
    private float pivotX = -1.0F;
    private float pivotY = -1.0F;
    /**
     * The raw touch point of the previous scale step, updated after every move, so each step
     * measures only the newest finger movement.
     */
    private float touchX = -1.0F;
    private float touchY = -1.0F;
    private double startWidth = -1.0;
    private double startHeight = -1.0;
    private float lastTouchX = -1.0F;
    private float lastTouchY = -1.0F;
    private float rawX = -1.0F;
    private float rawY = -1.0F;
    /**
     * When true, the touch handlers, setOpacity, setColor and the seek-bar callback return without
     * changing the view.
     */
    boolean freeze = false;

    /**
     * Last alpha value (0–255) set through the seek bar.
     */
    int shapeProgressValue;


    public interface ShapeListener {
        void onDelete();
    }
    public int getShapeProgressValue() {
        return shapeProgressValue;
    }

    public void setShapeProgressValue(int shapeProgressValue) {
        this.shapeProgressValue = shapeProgressValue;
    }
    public void hideControls() {

        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        imageView.setVisibility(INVISIBLE);
        opacityButton.setVisibility(INVISIBLE);
    }
    public ImageView getImageView() {
        return clipart;
    }
    /**
     * Maps the background alpha from 0–255 to 0–1; for example 128 gives about 0.502.
     */
    public float getOpacity() {
        return clipart.getBackground().getAlpha() / 255f;
    }
    /**
     * opac is a drawable alpha in 0–255, the same scale the seek bar callback passes in.
     */
    public void setOpacity(int opac) {
        if (!freeze) {
            Log.e("freeze", freeze + "");
            clipart.getBackground().setAlpha(opac);
        }
    }

    /**
     * Each output channel becomes 0.33 times (R+G+B) plus that channel of color, with alpha left
     * unchanged. This grays the bitmap and then tints it. For example, pixel (90,120,150) with
     * color (50,0,0) gives R 168.8 and G and B 118.8. The color is kept as the tag so it can be
     * read back, and the long click notifies any long-click listener.
     */
    public void setColor(int color) {
        if (!freeze) {
            float rConversion = (float) (0.33);
            float gConversion = (float) (0.33);
            float bConversion = (float) (0.33);
            float r = Color.red(color);
            float g = Color.green(color);
            float b = Color.blue(color);

            ColorMatrix cm = new ColorMatrix(new float[]
                    {
                            rConversion, gConversion, bConversion, 0, r,
                            rConversion, gConversion, bConversion, 0, g,
                            rConversion, gConversion, bConversion, 0, b,
                            0f, 0f, 0f, 1f, 0f
                    });
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);

            clipart.getBackground().setColorFilter(colorFilter);
            clipart.setTag(color);
            rootLayout.performLongClick();
        }
    }

    /**
     * mainToolbar, frameMenu, effectMenu and opacityLayout are panels that the delete and opacity
     * buttons show or hide.
     */
    public ShapeView(final Context context, Bitmap bitmap, SeekBar seekBar, LinearLayout opacityLayout, LinearLayout mainToolbar, LinearLayout frameMenu, LinearLayout effectMenu) {
        super(context);
        this.context = context;
        rootLayout = this;
        this.bitmap = bitmap;
        this.opacityLayout = opacityLayout;
        this.seekBar = seekBar;
        this.mainToolbar = mainToolbar;
        this.frameMenu = frameMenu;
        this.effectMenu = effectMenu;
        x = 0;
        y = 0;
        leftMargin = 0;
        topMargin = 0;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shape, this, true);

        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        opacityButton = (ImageButton) findViewById(R.id.opacity);
        imageView = (ImageView) findViewById(R.id.image);

        // Every shape starts at 500 by 500 px. The scale handle later changes these same params in
        // place.
        params = new RelativeLayout.LayoutParams(500, 500);
        rootLayout.setLayoutParams(params);
        clipart = (ImageView) findViewById(R.id.clipart);

        Drawable d = new BitmapDrawable(getResources(), bitmap);
        // The bitmap is set as the background, not as the image source, because the opacity and
        // color code all act on getBackground().
        clipart.setBackground(d);

        rootLayout.setOnTouchListener(new OnTouchListener() {


            final GestureDetector gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }


            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs before the freeze check, so a frozen shape still shows its handles when
                // touched.
                showControls();
                if (!freeze) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            rootLayout.invalidate();
                            gesture.onTouchEvent(event);
                            rootLayout.bringToFront();
                            rootLayout.performClick();
                            // offset between the touch point and the view's top-left margin
                            x = (int) (event.getRawX() - params.leftMargin);
                            y = (int) (event.getRawY() - params.topMargin);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int currentX = (int) event.getRawX();
                            int currentY = (int) event.getRawY();


                            // The parent is read again on each move, so the bounds follow the
                            // current container's size.
                            parent = (RelativeLayout) getParent();

                            // Allows the left margin from minus two thirds of the view's width up
                            // to the parent width minus one third of it, so at least a third stays
                            // inside horizontally. With width 300 and parent 1080, the range is
                            // (-200, 980). A move outside that range leaves the margin where it
                            // was instead of clamping it.
                            if (currentX - x > -(rootLayout.getWidth() * 2 / 3) && (currentX - x < parent.getWidth() - rootLayout.getWidth() / 3)) {
                                params.leftMargin = currentX - x;
                            }
                            if (currentY - y > -(rootLayout.getHeight() * 2 / 3) && (currentY - y < parent.getHeight() - rootLayout.getHeight() / 3)) {
                                params.topMargin = currentY - y;

                            }

                            // Right and bottom margins are reset on every move to the
                            // layout_group_margin resource integer, used as raw pixels.
                            params.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            params.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);

                            rootLayout.setLayoutParams(params);

                            break;

                    }
                }

                // Returning true consumes ACTION_DOWN, which is needed for the later ACTION_MOVE
                // events of the gesture to arrive here.
                return true;
            }
        });


        scaleButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!freeze) {
                    params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                    switch (event.getAction()) {


                        case MotionEvent.ACTION_DOWN:


                            startX = ShapeView.this.getX();
                            startY = ShapeView.this.getY();
                            touchX = event.getRawX();
                            touchY = event.getRawY();

                            startWidth = ShapeView.this.getLayoutParams().width;
                            startHeight = ShapeView.this.getLayoutParams().height;

                            lastTouchX = event.getRawX();
                            lastTouchY = event.getRawY();

                            // The center is taken as the view's position plus its parent's
                            // position plus half its size, to compare with raw screen touches. For
                            // y, the status bar height is also added when the platform dimen
                            // exists, and 0 is added otherwise.
                            centerX = ShapeView.this.getX() + ((View) ShapeView.this.getParent()).getX() + ((float) ShapeView.this.getWidth() / 2);
                            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                            centerY = ShapeView.this.getY()
                                    + ((View) ShapeView.this.getParent()).getY()
                                    + (double) (resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0)
                                    + ((float) ShapeView.this.getHeight() / 2);

                            break;
                        case MotionEvent.ACTION_MOVE:

                            rawX = event.getRawX();
                            rawY = event.getRawY();

                            // Angle, in degrees, between this step's movement and the line from
                            // the center to the previous touch point.
                            double angle_diff = abs(
                                    atan2(event.getRawY() - touchY, event.getRawX() - touchX)
                                            - atan2(touchY - centerY, touchX - centerX)) * 180 / PI;
                            Log.v(LOG_TAG, "angle_diff: " + angle_diff);
                            if (angle_diff > 180) angle_diff = 360 - angle_diff; // directions either side of +/-180 degrees are close

                            // Comparing distances from the center decides between growing and
                            // shrinking.
                            double distance_begin = distance(centerX, centerY, touchX, touchY);
                            double distance_end = distance(centerX, centerY, event.getRawX(), event.getRawY());
                            int limitByMinValueDp = dpToPx(MAX_SIZE, getContext());

                            // Only moves within 25 degrees of the radial line, in either
                            // direction, resize the view. For example, with the center at
                            // (500,500), a touch moving from (600,600) to (610,610) has an angle
                            // of 0 and a larger distance, so width and height each grow by
                            // max(10,10) = 10.
                            if (distance_end > distance_begin && (angle_diff < 25 || abs(angle_diff - 180) < 25)) {
                                double value = Math.round(Math.max(
                                        Math.abs(event.getRawX() - touchX),
                                        Math.abs(event.getRawY() - touchY)));
                                ShapeView.this.getLayoutParams().width += (int) (value);
                                ShapeView.this.getLayoutParams().height += (int) (value);
                                ShapeView.this.onScaled(true);

                            } else if (distance_end < distance_begin && (angle_diff < 25 || abs(angle_diff - 180) < 25)) {
                                int limit = limitByMinValueDp / 2;
                                // The limit is checked before subtracting, so one large step can
                                // end below it. After that, shrinking stops.
                                if (ShapeView.this.getLayoutParams().width > limit && ShapeView.this.getLayoutParams().height > limit) {
                                    double value = Math.round(Math.max(
                                            Math.abs(event.getRawX() - touchX),
                                            Math.abs(event.getRawY() - touchY)));
                                    ShapeView.this.getLayoutParams().width -= (int) (value);
                                    ShapeView.this.getLayoutParams().height -= (int) (value);
                                    ShapeView.this.onScaled(false);
                                }
                            }
                            double angleDiff = atan2(event.getRawY() - centerY, event.getRawX() - centerX);

                            // Called after every move of the scale handle, whether or not the size
                            // changed.
                            ShapeView.this.onTransformed();

                            lastTouchX = rawX;
                            lastTouchY = rawY;

                            // Makes the current point the base for the next step, so each resize
                            // uses only the newest movement.
                            touchX = event.getRawX();
                            touchY = event.getRawY();

                            ShapeView.this.postInvalidate();
                            // Needed because the layout params were changed in place rather than
                            // through setLayoutParams.
                            ShapeView.this.requestLayout();
                            break;
                        case MotionEvent.ACTION_UP:

                            break;
                        case MotionEvent.ACTION_CANCEL:

                            break;
                    }
                }
                return true;
            }

            // Kept in the listener so the center found on ACTION_DOWN is reused for every move of
            // the same gesture.
            private double centerX, centerY;
        });


        rotateButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!freeze) {
                    params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

                    parent = (RelativeLayout) getParent();
                    // Turns raw screen coordinates into the parent's coordinates, which are the
                    // same space as the margins used for the center.
                    int[] location = new int[2];
                    parent.getLocationOnScreen(location);

                    int eventX = (int) event.getRawX() - location[0];
                    int eventY = (int) event.getRawY() - location[1];

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            rootLayout.invalidate();
                            // Rotation at touch-down; each move adds the swept angle to it instead
                            // of to the current rotation.
                            initialRotation = rootLayout.getRotation();
                            // center of the view inside its parent
                            leftMargin = params.leftMargin + getWidth() / 2;
                            topMargin = params.topMargin + getHeight() / 2;
                            // The y difference is flipped so that up is positive, matching atan2's
                            // usual axes.
                            x = eventX - leftMargin;
                            y = topMargin - eventY;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int secondCenterX = leftMargin;

                            int secondCenterY = topMargin;

                            double atan_first = Math.toDegrees(Math.atan2(y, x));
                            double atan_second = Math.toDegrees(Math.atan2((secondCenterY - eventY), (eventX - secondCenterX)));
                            // Start angle minus current angle is clockwise-positive, like View
                            // rotation. Touching right of the center (0°) and moving below it
                            // (-90°) gives 90, a quarter turn clockwise. The int cast drops the
                            // fraction.
                            int finalAngle = (int) (atan_first - atan_second);
                            if (finalAngle < 0) {
                                finalAngle += 360;
                            }

                            // Adding 360 to negatives and taking the remainder here keeps the
                            // rotation within one turn.
                            rootLayout.setRotation((initialRotation + finalAngle) % 360);
                            break;
                    }
                }
                return true;
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!freeze) {


                    parent = (RelativeLayout) getParent();

                    // The parent's click runs before the view is removed.
                    parent.performClick();

                    parent.removeView(rootLayout);

                    ArrayList<ShapeItem> list = EditorState.shapeItems;
                    // A size of one is taken to mean this is the last shape, so the main toolbar
                    // comes back and the effect menu is hidden.
                    if (EditorState.shapeItems.size() == 1) {

                        mainToolbar.setVisibility(VISIBLE);
                        effectMenu.setVisibility(GONE);
                    }
                    if (list.size() != 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getViewId() == (rootLayout.getId())) {

                                list.remove(i);

                            }
                        }
                    } else {
                        list.clear();
                        Log.e(" ShapeView Else Size", "0");
                    }

                }
            }
        });


        opacityButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {// show_seek_bar
                if (!freeze) {
                    // The opacity panel replaces all three toolbars while it is open.
                    mainToolbar.setVisibility(GONE);
                    frameMenu.setVisibility(GONE);
                    effectMenu.setVisibility(GONE);
                    opacityLayout.setVisibility(VISIBLE);

                    // The listener is replaced each time, so the shared seek bar controls
                    // whichever shape's opacity button was tapped last.
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int deType, boolean b) {
                            // Checked on every change, so freezing the shape after the bar is
                            // bound stops the fading too.
                            if (freeze) return;
                            opacity = deType;
                            clipart.getBackground().setAlpha(opacity);
                            setShapeProgressValue(opacity);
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


    /**
     * Straight-line distance between two points.
     */
    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
    }


    private static int dpToPx(float dp, Context context) {
        // Scales dp by densityDpi/160 and truncates. For example, 100 dp at 320 dpi is 200 px.
        return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void setFreeze(boolean freeze) {
        this.freeze = freeze;
    }

    public void setImageId() {
        // The clipart id is the root id plus a per-view counter that rises on each call, so the
        // first call gives it the root's own id.
        clipart.setId(rootLayout.getId() + imageId);
        imageId++;
    }

    public void setLocation() {
        // The parent must already be laid out, because its size bounds the random margins.
        parent = (RelativeLayout) getParent();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // Picks margins in [0, parent size − 400). If the parent is under 400 px on an axis, the
        // factor is negative and so is the margin.
        int topMargin = (int) (Math.random() * (parent.getHeight() - 400));
        int leftMargin = (int) (Math.random() * (parent.getWidth() - 400));
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        rootLayout.setLayoutParams(layoutParams);
    }

    public void showControls() {

        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        imageView.setVisibility(VISIBLE);
        opacityButton.setVisibility(VISIBLE);
    }


    /**
     * Called with true after each growth step and false after each shrink step; empty here, so a
     * subclass can react.
     */
    protected void onScaled(boolean increased) {

    }


    protected void onTransformed() {

    }
}
