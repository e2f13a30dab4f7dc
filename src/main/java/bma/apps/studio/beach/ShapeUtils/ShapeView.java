/*
 * Implements a sticker view that shows a clipart bitmap as the background of an inner ImageView,
 * with delete, rotate, scale and opacity handles inflated from the shape layout. Touching the body
 * shows the handles and drags the view by changing its RelativeLayout margins in the parent. The
 * scale handle grows or shrinks width and height by the finger's radial motion, and the rotate
 * handle sets rotation from the angle swept around the centre. The frozen flag from setFreeze
 * blocks each edit; touching the body still shows the handles. The parent has to be a
 * RelativeLayout, since the handlers cast getParent() to one.
 */
package bma.apps.studio.beach.ShapeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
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

import bma.apps.studio.beach.utils.ShapeStore;
import bma.apps.studio.leaf.R;

import java.util.ArrayList;

public class ShapeView extends RelativeLayout {

    RelativeLayout parentLayout;
    Context context;
    RelativeLayout container;
    Bitmap clipartBitmap;
    LinearLayout alphaPanel;
    SeekBar alphaBar;
    LinearLayout toolPanel;
    LinearLayout colorPanel;
    LinearLayout opacityPanel;
    private float savedX = -1;
    private float savedY = -1;
    /**
     * Previous touch point of the scale gesture in screen coordinates; each move step compares
     * against it and then replaces it.
     */
    private float lastRawX = -1;
    private float lastRawY = -1;
    /**
     * Shape centre in screen coordinates, measured when the scale handle is pressed and not
     * updated while the size changes.
     */
    private double centerX;
    private double centerY;
    private double savedWidth = -1;
    private double startHeight = -1;
    private float prevRawX = -1;
    private float prevRawY = -1;
    private float rawX = -1;
    private float rawY = -1;
    private float scaleStartX = -1;
    private float scaleStartY = -1;
    /**
     * When true, drags, resizes, rotations, deletes, opacity and colour changes are all ignored.
     */
    boolean frozen=false;
    RelativeLayout.LayoutParams layoutParams;
    private static final int HANDLE_PADDING = 30;
    /**
     * In dp; dpToPx converts it, and shrinking stops once width or height is no more than half of
     * the result.
     */
    private static final int MIN_SIZE = 100;
    /**
     * Rotation of the container when the rotate handle was pressed; each move sets rotation
     * relative to it.
     */
    float rotationStart;
    int spacingX;
    int spacingY;
    /**
     * Shape centre in parent coordinates, set when the rotate handle is pressed.
     */
    int pivotX;
    int pivotY;
    /**
     * Shared by drag and rotate: a drag stores finger minus margin, a rotate stores the finger's
     * offset from the centre with y pointing up. Each gesture sets them on its own press before
     * using them.
     */
    int touchOffsetX;
    int touchOffsetY;
    int pendingWidth;
    int pendingHeight;
    /**
     * Added to the container id by setImageId and incremented after each call.
     */
    int imageIdCounter;
    int alphaValue=0;
    Bitmap previewBitmap;
    public LayoutInflater inflater;
    RelativeLayout frame;
    public static final String TAG = "com.example.stickerView";
    ImageButton deleteButton;
    ImageButton rotateButton;
    ImageButton scaleButton;
    ImageButton opacityButton;
    ImageView sourceImage;
    ImageView clipartView;
    /**
     * Last progress from the alpha bar, stored through setShapeProgressValue.
     */
    int shapeProgress;

    public interface OnShapeActionListener {
        void onAction();
    }

    /**
     * The panels and seek bar belong to the host screen; this view only toggles their visibility
     * and sets alphaBar's listener.
     */
    public ShapeView(Context context, final Bitmap clipartBitmap, SeekBar alphaBar, LinearLayout alphaPanel, LinearLayout toolPanel, LinearLayout colorPanel, LinearLayout opacityPanel) {
        super(context);

        this.context=context;
        container = this;
        this.clipartBitmap=clipartBitmap;
        this.alphaPanel=alphaPanel;
        this.alphaBar=alphaBar;
        this.toolPanel=toolPanel;
        this.colorPanel=colorPanel;
        this.opacityPanel=opacityPanel;
        touchOffsetX=0;
        touchOffsetY=0;
        pivotX=0;
        pivotY=0;
        inflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shape, this, true);

        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        opacityButton = (ImageButton) findViewById(R.id.opacity);
        sourceImage=(ImageView)findViewById(R.id.image);

        // Starts at 500 by 500 pixels; the scale handle later changes width and height on these
        // same params.
        layoutParams = new RelativeLayout.LayoutParams(500, 500);
        container.setLayoutParams(layoutParams);

        clipartView=(ImageView)findViewById(R.id.clipart);

        /*Setting Clipart as background of ImageView*/

        BitmapDrawable backClipartBitmapDrawable = new BitmapDrawable(getResources(),clipartBitmap);
        // The clipart is drawn as a background, so opacity and colour are applied to that drawable
        // through getBackground().
        clipartView.setBackground(backClipartBitmapDrawable);

        container.setOnTouchListener(new OnTouchListener() {

            final GestureDetector gesture = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return false;
                        }
                    });

            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch, even when frozen; the frozen branch then consumes the event
                // without moving anything.
                showControls();
                if(!frozen) {
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            container.invalidate();
                            gesture.onTouchEvent(event);
                            container.bringToFront();
                            container.performClick();

                            // Gap between the finger and the view's left margin, kept for the
                            // whole drag. Example: finger at raw x 400 with leftMargin 250 gives
                            // 150; moving to 500 sets leftMargin to 350.
                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            parentLayout = (RelativeLayout) getParent();

                            // Don't allow the Icon to leave the screen
                            if (x - touchOffsetX > -(container.getWidth() * 2 / 3) && x - touchOffsetX < parentLayout.getWidth() - container.getWidth() / 3)
                                layoutParams.leftMargin = x - touchOffsetX;
                            // Example for the vertical bound: height 300 in a parent 1200 tall
                            // keeps topMargin strictly between -200 and 1100. A move past either
                            // bound leaves that margin unchanged instead of clamping it.
                            if (y - touchOffsetY > -(container.getHeight() * 2 / 3) && y - touchOffsetY < parentLayout.getHeight() - container.getHeight() / 3)
                                layoutParams.topMargin = y - touchOffsetY;
                            layoutParams.rightMargin = context.getResources().getInteger(
                                    R.integer.layout_group_margin);
                            layoutParams.bottomMargin = context.getResources().getInteger(
                                    R.integer.layout_group_margin);
                            container.setLayoutParams(layoutParams);

                            break;
                    }
                }else{
                    return true;
                }



                return true;
            }


        });

        scaleButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if(!frozen) {


                    // Re-read because resizing changes width and height on getLayoutParams() in
                    // place.
                    layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            savedX = getX();
                            savedY = getY();
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            savedWidth = getLayoutParams().width;
                            startHeight = getLayoutParams().height;
                            prevRawX = event.getRawX();
                            prevRawY = event.getRawY();
                            // Centre found by adding the view's and its parent's x offsets to half
                            // the width, for comparison with raw touch coordinates.
                            centerX = (getX() + ((View) getParent()).getX()) + getWidth() / 2f;
                            // Status bar height is looked up by name from the platform resources,
                            // falling back to 0, and added to y because raw coordinates include
                            // the status bar.
                            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                            double statusBarHeight = 0;
                            if (resourceId > 0) {
                                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
                            }
                            centerY = (getY() + ((View) getParent()).getY()) + statusBarHeight + getHeight() / 2f;
                            break;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            rawX = event.getRawX();
                            rawY = event.getRawY();

                            // Angle between the finger's step and the line from the centre to the
                            // previous touch, in degrees. Moving straight outward gives about 0,
                            // straight inward about 180, and around the centre about 90, which
                            // neither grows nor shrinks.
                            double angle = Math.abs(Math.atan2(
                                    event.getRawY() - lastRawY,
                                    event.getRawX() - lastRawX) -
                                    Math.atan2(lastRawY - centerY,
                                            lastRawX - centerX)) * 180 / Math.PI;
                            Log.v(TAG, "angle_diff: " + angle);
                            if (angle > 180) angle = 360 - angle; // directions either side of +/-180 degrees are close
                            double oldDistance = distance(centerX, centerY,
                                    lastRawX, lastRawY);
                            double newDistance = distance(centerX, centerY,
                                    event.getRawX(), event.getRawY());
                            int size = dpToPx(MIN_SIZE, getContext());

                            // Grows only when the finger moves away from the centre within 25
                            // degrees of that line. The step is the larger of dx and dy, rounded:
                            // dx 12.4 and dy 5 add 12 px to both width and height.
                            if (newDistance > oldDistance && (angle < 25
                                    || Math.abs(angle - 180) < 25)) {
                                double diffX = Math.abs(event.getRawX() - lastRawX);
                                double diffY = Math.abs(event.getRawY() - lastRawY);
                                double change = Math.max(diffX, diffY);

                                change = Math.round(change);

                                getLayoutParams().width += change;
                                getLayoutParams().height += change;

                                // Empty hook here; a subclass can override it to react to each
                                // resize step.
                                onScaleChanged(true);
                            }

                            else if (newDistance < oldDistance && (angle < 25 ||
                                    Math.abs(angle - 180) < 25)) {
                                double diffX = Math.abs(event.getRawX() - lastRawX);
                                double diffY = Math.abs(event.getRawY() - lastRawY);
                                double change = Math.max(diffX, diffY);

                                change = Math.round(change);

                                // The bound is tested before subtracting, so the last step can end
                                // a little below it. At 480 dpi MIN_SIZE is 300 px, giving a bound
                                // of 150.
                                if (getLayoutParams().width > size / 2 &&
                                        getLayoutParams().height > size / 2) {
                                    getLayoutParams().width -= change;
                                    getLayoutParams().height -= change;

                                    onScaleChanged(false);
                                }
                            }


                            double angle_rotate = Math.atan2(event.getRawY() - centerY,
                                    event.getRawX() - centerX);

                            onMoved();

                            prevRawX = rawX;
                            prevRawY = rawY;
                            // The previous point advances on every move, so each step is measured
                            // from the last step, not from the press.
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            postInvalidate();
                            // Needed because width and height were changed on the params object
                            // without calling setLayoutParams.
                            requestLayout();
                            break;
                    }
                }

                return true;
            }
        });

        rotateButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if(!frozen){
                    layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();

                    int[] location = new int[2];
                    // The parent's screen position turns raw touch coordinates into parent
                    // coordinates, the same space as the margins.
                    parentLayout.getLocationOnScreen(location);

                    // 0 is x axis, 1 is y axis.
                    int parentX = location[0];
                    int parentY = location[1];

                    int x = (int)event.getRawX() - parentX;
                    int y = (int)event.getRawY() - parentY;

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // When the rotate Button is pressed
                            container.invalidate();
                            rotationStart = container.getRotation();

                            // Remember the center of the shape and the touch offset from it.
                            pivotX = layoutParams.leftMargin + (getWidth() / 2);
                            pivotY = layoutParams.topMargin + (getHeight() / 2);

                            touchOffsetX = x - pivotX;
                            // y is flipped so positive means up, matching the usual atan2
                            // orientation.
                            touchOffsetY = pivotY - y;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            int pivotX = ShapeView.this.pivotX;
                            int pivotY = ShapeView.this.pivotY;

                            // Subtract the angles
                            double angleA1 = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));
                            // Current finger angle around the same centre, also with y pointing
                            // up.
                            double angleA2 = Math.toDegrees(Math.atan2(pivotY - y, x - pivotX));

                            // Example: finger moves from right of the centre (0 degrees) to above
                            // it (90): 0 - 90 = -90, wrapped to 270. A clockwise rotation of 270
                            // is a quarter turn counterclockwise, following the finger.
                            int angle = (int) (angleA1 - angleA2);

                            // Make sure negative angles are made positive
                            if(angle < 0)
                                angle += 360;

                            container.setRotation((rotationStart + angle) % 360);
                            break;
                    }
                }

                return true;

            }

        });


        deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if(!frozen){
                    // The parent is clicked before this view is removed from it.
                    parentLayout = (RelativeLayout) getParent();
                    parentLayout.performClick();
                    parentLayout.removeView(container);

                    ArrayList<ShapeItem> shapeArray = ShapeStore.shapeItems;

                    // Deleting the last stored shape brings back the tool panel and hides the
                    // opacity panel.
                    if(ShapeStore.shapeItems.size()==1){
                        toolPanel.setVisibility(VISIBLE);
                        opacityPanel.setVisibility(GONE);
                    }

                    /*Delete Shape From Shapes ArrayList when We Delete Shape*/
                    if(shapeArray.size()!=0) {
                        for (int i = 0; i < shapeArray.size(); i++) {
                            if (shapeArray.get(i).getId() ==container.getId())
                            {
                                shapeArray.remove(i);
                            }
                        }
                    }else {
                        shapeArray.clear();
                        Log.e(" ShapeView Else Size","0");
                    }
                }

            }

        });

        opacityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!frozen)
                {
                    toolPanel.setVisibility(GONE);
                    colorPanel.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.GONE);
                    alphaPanel.setVisibility(VISIBLE);

                    // A new listener replaces the previous one on each press, so the shared seek
                    // bar drives the shape whose opacity button was pressed last.
                    alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            alphaValue=progress;
                            // Progress goes straight to setAlpha, which takes 0 to 255.
                            clipartView.getBackground().setAlpha(alphaValue);
                            setShapeProgressValue(progress);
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
    /**
     * Called only from the alpha bar listener; nothing here applies the value to the view.
     */
    public void setShapeProgressValue(int progress) {
        this.shapeProgress=progress;
    }

    /**
     * INVISIBLE keeps the handles' space in the layout, so hiding them does not change the shape's
     * size.
     */
    public void hideControls(){
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        sourceImage.setVisibility(INVISIBLE);
        opacityButton.setVisibility(INVISIBLE);
    }

    public ImageView getImageView(){
        return clipartView;
    }

    public float getOpacity() {
        // Maps the drawable's 0 to 255 alpha to 0 to 1; for example 128 gives about 0.5.
        return clipartView.getBackground().getAlpha() / 255f;
    }

    public void setOpacity(int opacity) {

        if(!frozen) {
            Log.e("freeze",frozen+"");

            clipartView.getBackground().setAlpha(opacity);
        }
    }

    public void setColor(int color) {

        if(!frozen){

            float r = Color.red(color);
            float g = Color.green(color);
            float b = Color.blue(color);
            float grey = 0.33f;

            // Greyscale the clipart and shift it towards the chosen color
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[] { grey, grey, grey, 0, r, grey, grey, grey, 0, g, grey, grey, grey, 0, b, 0, 0, 0, 1f, 0f });
            // Example: a grey pixel 100,100,100 with colour 200,0,0 becomes 255 (99 + 200,
            // capped), 99, 99; each channel is 0.33 times the pixel's summed channels plus the
            // chosen colour's channel, and alpha is unchanged.
            clipartView.getBackground().setColorFilter(filter);
            // The chosen colour is kept as the view's tag so it can be read back later.
            clipartView.setTag(color);
            // Fires any long-click listener set on the shape after the colour changes.
            container.performLongClick();
        }

    }

    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
    }

    // scale change listener
    protected void onScaleChanged(boolean increase) {
    }

    // position move listener
    protected void onMoved() {
    }

    /**
     * Scales by densityDpi over 160 and truncates; 100 dp at 480 dpi gives 300 px.
     */
    private static int dpToPx(float dp, Context context) {
        float density = context.getResources().getDisplayMetrics().densityDpi;
        float pixels = dp * (density / 160f);
        return (int) pixels;
    }

    public void setFreeze(boolean freeze) {
        this.frozen=freeze;
    }

    /**
     * Each call gives the clipart the container id plus the current counter, so repeated calls
     * yield successive ids.
     */
    public void setImageId() {

        clipartView.setId(container.getId()+imageIdCounter);
        imageIdCounter++;
    }

    /**
     * Places the top-left corner at random inside the parent minus 400 px. A 1080 by 1920 parent
     * gives leftMargin in [0, 680) and topMargin in [0, 1520); the parent has to be laid out first
     * or both spans are negative.
     */
    public void setLocation() {
        parentLayout = (RelativeLayout) getParent();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.topMargin = (int) (Math.random() * (parentLayout.getHeight() - 400));
        layoutParams.leftMargin = (int) (Math.random() * (parentLayout.getWidth() - 400));
        container.setLayoutParams(layoutParams);
    }

    /**
     * Visibility only; it does not check frozen.
     */
    public void showControls() {
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        sourceImage.setVisibility(VISIBLE);
        opacityButton.setVisibility(VISIBLE);

    }

}
