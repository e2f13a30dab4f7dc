/*
 * Shows a bitmap as an editable sticker inside a parent RelativeLayout. Dragging the body moves
 * it, the scale and rotate buttons resize and turn it, the delete button removes it, and the
 * opacity button routes a shared seek bar to its alpha. Moving, resizing and rotating change the
 * RelativeLayout.LayoutParams margins, the view's size or its rotation, so the view must already
 * sit in a RelativeLayout when it is touched. The handlers share touchOffsetX/Y and layoutParams,
 * and each handler's ACTION_DOWN resets what its own ACTION_MOVE reads. Every edit is skipped
 * while frozen is set. Deleting also updates the static EditState.shapeItems list and the panels
 * passed to the constructor.
 */
package bma.apps.studio.leaf.ShapeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

import bma.apps.studio.leaf.R;
import bma.apps.studio.leaf.utils.EditState;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ShapeView extends RelativeLayout {

    public static final String logTag = "com.knef.stickerView";// Tag for logging
    private static final int shapePaddingDp = 30;
    /**
     * Sets the shrink limit used by the scale handler: a side shrinks only while it is larger than
     * half of this size in pixels. For example, 50 dp is 150 px at 480 dpi.
     */
    private static final int iconSizeDp = 100;
    private ImageView iconLeft;
    private ImageView iconRight;
    private ImageView iconTop;
    private ImageView iconBottom;
    private float prevX = -1, prevY = -1, lastRawX = -1, lastRawY = -1;
    private double prevWidth = -1, prevHeight = -1;
    private float prevTouchX = -1, prevTouchY = -1, rawTouchX = -1,
    rawTouchY = -1;
    /**
     * The view's centre in raw touch coordinates. It is fixed at the scale button's ACTION_DOWN,
     * so every ACTION_MOVE in that drag measures against the same point.
     */
    private double centerX, centerY;
    /**
     * The rotation at the start of a rotate drag. Each ACTION_MOVE sets the rotation to this value
     * plus the finger's turn since ACTION_DOWN, instead of adding small increments.
     */
    float baseRotation;
    private float spareStartX = -1, spareStartY = -1;
    /** Boolean flag indicates whether this view is freezed (i.e. can't change size, location, nor rotation).*/
    boolean frozen = false;
    /**
     * The constructor creates this at 500 by 500. The scale and rotate handlers reload it from
     * getLayoutParams, and the body drag writes margins into whichever object it holds.
     */
    RelativeLayout.LayoutParams layoutParams;
    /**
     * Two handlers use these differently. The body drag stores the finger position minus the
     * margin, and the rotate handler stores the start vector from the pivot with y flipped. Each
     * handler resets them on its own ACTION_DOWN.
     */
    int touchOffsetX, touchOffsetY;
    /**
     * The view's centre in parent coordinates, taken at the rotate button's ACTION_DOWN.
     */
    int pivotX, pivotY;
    public LayoutInflater inflater;
    ImageView clipartView;
    ImageButton deleteButton;
    ImageButton rotateButton;
    ImageButton scaleButton;
    ImageButton opacityButton;
    ImageView imageView;
    Bitmap sourceBitmap;
    Bitmap shapeBitmap;
    RelativeLayout shapeLayout;
    LinearLayout alphaPanel, mainPanel, rotatePanel, optionsPanel;
    SeekBar alphaSeekBar;
    /**
     * The last seek bar value, also applied as the background alpha and copied to
     * shapeProgressValue, which stays 0 until the bar moves.
     */
    int alphaValue=0;
    int spareOffsetA, spareOffsetB;
    // set progressValue
    int shapeProgressValue ;
    RelativeLayout contentLayout;
    RelativeLayout parentLayout;
    // add variable id
    int imageIdCounter, spareX, spareY ;

    Context context;

    public ShapeView(Context context, Bitmap bitmap,
                     SeekBar alphaSeekBarView, LinearLayout alphaPanelView, LinearLayout mainPanelView, LinearLayout rotatePanelView,LinearLayout optionsPanelView) {
        super(context);
        this.context = context;
        shapeLayout = ShapeView.this;
        sourceBitmap = bitmap;

        this.alphaPanel = alphaPanelView;
        this.alphaSeekBar = alphaSeekBarView;
        this.mainPanel = mainPanelView;
        this.rotatePanel = rotatePanelView;
        this.optionsPanel=optionsPanelView;

        touchOffsetX=0;
        touchOffsetY=0;
        pivotX=0;
        pivotY=0;
        // Instantiate and initialize attributes
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shape, ShapeView.this, true);
        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton=(ImageButton)findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        opacityButton = (ImageButton) findViewById(R.id.opacity);
        imageView = (ImageView) findViewById(R.id.image);
        // The view starts at a fixed 500 by 500 px, which the scale handler later grows or
        // shrinks.
        layoutParams = new RelativeLayout.LayoutParams(500, 500);
        ShapeView.this.setLayoutParams(layoutParams);
        clipartView = (ImageView) findViewById(R.id.clipart);

        // The bitmap becomes the clipart's background drawable, so opacity, the colour filter and
        // getOpacity all act on that drawable.
        BitmapDrawable c=new BitmapDrawable(this.getResources(), this.sourceBitmap);
        clipartView.setBackground(c);

        setOnTouchListener(new View.OnTouchListener() {

            final GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return false; // Override double tap
                        }
                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs before the frozen check, so a frozen view still shows its buttons when
                // touched.
                ShapeView.this.showControls();
                if(frozen==false)
                {
                    // getAction() is compared without masking, so events that carry a pointer
                    // index, such as a second finger going down, fall into default.
                    int action=event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:

                            ShapeView.this.shapeLayout.invalidate();

                            gestureDetector.onTouchEvent(event);

                            ShapeView.this.shapeLayout.bringToFront();
                            ShapeView.this.shapeLayout.performClick();

                            // Stores the finger's offset from the margins so the view follows the
                            // finger instead of jumping its corner to it.
                            touchOffsetX=(int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY=(int) (event.getRawY() - layoutParams.topMargin);

                            break;

                        case MotionEvent.ACTION_MOVE:

                            int x = (int) event.getRawX();
                            int y = (int) event.getRawY();
                            parentLayout = (RelativeLayout) getParent();
                            // A new margin is accepted only while at least a third of the view
                            // stays inside the parent. For example, a width of 300 in a 1000 px
                            // parent allows left margins strictly between -200 and 900, and
                            // otherwise that axis keeps its old margin.
                            if ((x - touchOffsetX) > -(ShapeView.this.shapeLayout.getWidth()) * 2 / 3
                                    && x - touchOffsetX < parentLayout.getWidth() - ShapeView.this.shapeLayout.getWidth()/3) {
                                layoutParams.leftMargin = x - touchOffsetX;
                            }
                            if ((y - touchOffsetY) > -(ShapeView.this.shapeLayout.getHeight()) * 2 / 3
                                    && y - touchOffsetY < parentLayout.getHeight() -  ShapeView.this.shapeLayout.getHeight() / 3) {
                                layoutParams.topMargin = y - touchOffsetY;
                            }

                            layoutParams.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            layoutParams.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            // Setting the params again makes the parent lay the view out at the
                            // new margins.
                            ShapeView.this.shapeLayout.setLayoutParams(layoutParams);



                            break;

                        default:
                            break;
                    }
                }
                return true;
            }
        });

        scaleButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Manage movement and resize
                if(frozen==false)
                {

                    // Reloads the params so the shared field matches the ones currently applied.
                    layoutParams = (RelativeLayout.LayoutParams) shapeLayout
                            .getLayoutParams();
                    int action = event.getAction();

                    switch (action) {
                        case MotionEvent.ACTION_DOWN:

                            prevX = getX();
                            prevY = getY();

                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();

                            prevWidth = getLayoutParams().width;
                            prevHeight = getLayoutParams().height;
                            prevTouchX = event.getRawX();
                            prevTouchY = event.getRawY();

                            // Approximates the centre in the raw screen coordinates that MOVE
                            // events report: the view's position plus the parent's position plus
                            // half the size. For y it also adds the status bar height, which is 0
                            // when the system dimension is not found.
                            centerX = getX() + ((View) getParent()).getX() + getWidth()/2.0f;
                            int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");

                            int statusBarHeight = 0;
                            if (statusBarHeightId > 0) statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
                            centerY = getY() + ((View) getParent()).getY() + statusBarHeight + getHeight()/2.0f;
                            break;

                        case MotionEvent.ACTION_MOVE:

                            rawTouchX = event.getRawX();
                            rawTouchY = event.getRawY();

                            // angleNow is the direction of the finger's step since the last event,
                            // and angleLast is the direction from the centre to the previous
                            // touch. Their difference in degrees, folded into 0 to 180, shows
                            // whether the step runs along the radius.
                            double angleNow = Math.atan2(event.getRawY() - lastRawY, event.getRawX() - lastRawX);
                            double angleLast = Math.atan2(lastRawY - centerY, lastRawX - centerX);
                            double angle_diff = Math.abs(angleLast - angleNow);

                            angle_diff = (angle_diff*180.0)/Math.PI;
                            Log.v(logTag, "angle_diff: "+angle_diff);
                            if (angle_diff > 180) angle_diff = 360 - angle_diff; // directions either side of +/-180 degrees are close

                            double distLast = distanceBetween(centerX, centerY, lastRawX, lastRawY);
                            double distNow = distanceBetween(centerX, centerY, event.getRawX(), event.getRawY());
                            int oldMinSize = dpToPx(iconSizeDp, getContext());

                            // A step resizes the view only if it lies within 25 degrees of the
                            // radius, outward or inward. A step straight away from the centre
                            // gives about 0 and one straight toward it about 180, while a sideways
                            // step near 90 changes nothing.
                            if ( (distNow > distLast) && (angle_diff < 25.0 || Math.abs(angle_diff - 180.0) < 25.0)) {
                                // Width and height both change by the larger of the x and y steps,
                                // rounded. For example, a step of (6, -3) px turns 300 by 300 into
                                // 306 by 306.
                                double change = Math.max( Math.abs(event.getRawX() - lastRawX),  Math.abs(event.getRawY() - lastRawY));
                                change = Math.round(change);

                                ViewGroup.LayoutParams lp=getLayoutParams();
                                // The params object is edited in place, and the requestLayout call
                                // below applies it.
                                lp.width=(int) (lp.width+change);
                                lp=getLayoutParams();
                                lp.height=(int) (lp.height+change);
                                onResized(true);
                            }
                            else if ( (distNow < distLast) && (angle_diff < 25.0 || Math.abs(angle_diff - 180.0) < 25.0)) {
                                // The view shrinks only while both sides are larger than half of
                                // iconSizeDp in pixels, checked before the step.
                                if(getLayoutParams().width > oldMinSize/2 && getLayoutParams().height > oldMinSize/2) {
                                    double change = Math.max(Math.abs(event.getRawX() - lastRawX), Math.abs(event.getRawY() - lastRawY));
                                    change = Math.round(change);

                                    ViewGroup.LayoutParams lp=getLayoutParams();
                                    lp.width=(int) (lp.width-change);
                                    lp=getLayoutParams();
                                    lp.height=(int) (lp.height-change);
                                    onResized(false);
                                }
                            }

                            double angleDiff = Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX);
                            onShapeChanged();

                            // The last-touch point moves on every event, so each step is measured
                            // from the previous event rather than from ACTION_DOWN.
                            prevTouchX = rawTouchX;
                            prevTouchY = rawTouchY;
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();

                            postInvalidate();
                            requestLayout();

                            break;

                    }
                }
                return true;
            }
        });

        rotateButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(frozen==false)
                {
                    layoutParams = (RelativeLayout.LayoutParams) shapeLayout
                            .getLayoutParams();
                    // Subtracting the parent's on-screen location turns raw coordinates into
                    // parent coordinates, the same space as the margins.
                    parentLayout = (RelativeLayout) getParent();
                    int[] parentPosition=new int[2];
                    parentLayout.getLocationOnScreen(parentPosition);
                    final int x = (int) event.getRawX() - parentPosition[0];
                    final int y = (int) event.getRawY() - parentPosition[1];
                    int action=event.getAction();

                    switch(action) {
                        case MotionEvent.ACTION_DOWN:
                            shapeLayout.invalidate();
                            baseRotation = shapeLayout.getRotation();
                            // The pivot is the margins plus half the size. Rotation turns the view
                            // around its centre, so this point stays put while it rotates.
                            pivotX = ((layoutParams.leftMargin)+getWidth()/2);
                            pivotY = ((layoutParams.topMargin)+getHeight()/2);
                            // y is flipped (pivot minus touch) so that atan2 works with y pointing
                            // up.
                            touchOffsetX = x - (pivotX);
                            touchOffsetY = (pivotY) - y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // a is the angle of the start vector and b the angle of the current
                            // one, so a minus b is the clockwise turn on screen. Starting right of
                            // the pivot (a = 0) and moving below it (b = -90) gives 90, a quarter
                            // turn clockwise.
                            double a = Math.atan2(touchOffsetY, touchOffsetX);
                            double b = Math.atan2((pivotY) - y, x - (pivotX));

                            // The int cast drops the fraction, and a negative turn gets 360 added,
                            // so -30 becomes 330.
                            int pointerDegree = (int) (Math.toDegrees(a) - Math.toDegrees(b));
                            if(pointerDegree<0){
                                pointerDegree = 360 + pointerDegree;
                            }
                            // The rotation is set absolutely from baseRotation. For example, a
                            // base of 300 plus 90 gives 390 % 360 = 30.
                            shapeLayout.setRotation((baseRotation + pointerDegree) % 360);
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(frozen==false)
                {
                    parentLayout=(RelativeLayout)getParent();
                    // The parent's click runs while this shape is still attached, before it is
                    // removed.
                    parentLayout.performClick();
                    parentLayout.removeView(shapeLayout);

                    ArrayList<ShapeItem>shapeItems=EditState.shapeItems;

                    // The size is read before this shape's entry is removed, so 1 here counts that
                    // entry. In that case the main panel comes back and the options panel is
                    // hidden.
                    if(EditState.shapeItems.size()==1)
                    {
                        mainPanel.setVisibility(View.VISIBLE);
                        optionsPanel.setVisibility(View.GONE);
                    }

                    if(shapeItems.size()!=0)
                    {
                        // Walks the list by index and drops entries whose id equals this view's
                        // id.
                        for (int i = 0; i < shapeItems.size(); i++) {
                            if(shapeItems.get(i).getId()==shapeLayout.getId())
                                shapeItems.remove(i);
                        }
                    }
                    else
                    {
                        shapeItems.clear();
                        Log.e(" ShapeView Else Size", 0+"");
                    }
                }
            }
        });


        opacityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(frozen==false)
                {
                    mainPanel.setVisibility(View.GONE);
                    rotatePanel.setVisibility(View.GONE);
                    optionsPanel.setVisibility(View.GONE);
                    alphaPanel.setVisibility(View.VISIBLE);
                    // This replaces any earlier listener on the shared seek bar, so the bar drives
                    // only the shape whose opacity button was tapped last.
                    alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seek, int value, boolean b) {
                            alphaValue=value;
                            // The progress value is used directly as drawable alpha, where 0 is
                            // transparent and 255 is opaque.
                            clipartView.getBackground().setAlpha(alphaValue);
                            setShapeProgressValue(alphaValue);
                        }
                    });
                }
            }
        });
    }

    // get and set Progressvalue

    public int getShapeProgressValue() {
        return shapeProgressValue;
    }

    public void setShapeProgressValue(int shapeProgressValue) {
        this.shapeProgressValue = shapeProgressValue;
    }

    /**
     * Called when the view is resized by dragging the scale button.
     * @param increased whether it increased (true), or decreased (false)
     */
    protected void onResized(boolean increased) {
        // To be implemented by subclasses
    }

    /**
     * Called after each scale drag step.
     */
    protected void onShapeChanged() {
        // To be implemented by subclasses
    }

    /** Listener interface for shape actions */
    public interface ShapeListener{
        void onShapeAction();
    }

    /**
     * Hides the border and icons
     */
    public void hideControls() {

        // Only visibility changes here. The clipart stays visible and frozen is left as it is.
        deleteButton.setVisibility(View.INVISIBLE);
        rotateButton.setVisibility(View.INVISIBLE);
        scaleButton.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        opacityButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Returns the image from the source clip art
     * @return image as ImageView
     */
    public ImageView getImageView() {
        // Returns clipartView, which carries the bitmap background, not the imageView field that
        // showControls and hideControls toggle.
        return clipartView;
    }

    /**
     * Gets the opacity of the shape.
     *
     * @return the opacity
     */
    public float getOpacity() {
        // Returns the background's alpha, which setOpacity and the seek bar change, from 0 to 1.
        return clipartView.getBackground().getAlpha() / 255f;
    }

    /**
     * Sets the opacity of the shape.
     *
     * @param o the opacity value
     */
    public void setOpacity(int o) {
        if(frozen==false) {
            Log.e("freeze",frozen+"");
            // Sets the alpha of the background, which holds the bitmap.
            clipartView.getBackground().setAlpha(o);
        }
    }

    /**
     * Sets the color of the shape.
     *
     * @param c the color
     */
    public void setColor(int c) {
        if(frozen==false) {
            // Each colour channel becomes 0.33 of the pixel's R+G+B plus that channel of c, and
            // alpha is unchanged. For example, pixel (90, 120, 150) with c = (100, 0, 0) gives
            // about (219, 119, 119), and results are clamped at 255.
            ColorMatrixColorFilter cmmColorMatrixColorFilter = new ColorMatrixColorFilter(new float[]{
                    0.33f, 0.33f, 0.33f, 0.0f,  Color.red(c),
                    0.33f, 0.33f, 0.33f, 0.0f,  Color.green(c),
                    0.33f, 0.33f, 0.33f, 0.0f,  Color.blue(c),
                    0.0f,  0.0f,  0.0f,  1.0f,  0.0f
            });
            clipartView.getBackground().setColorFilter(cmmColorMatrixColorFilter);
            // The chosen colour is stored as the clipart's tag, and performLongClick fires any
            // long-click listener set on this view.
            clipartView.setTag(c);
            shapeLayout.performLongClick();
        }

    }
    /**
     * Calculates the euclidean distance between two points (x1, y1), and (x2, y2)
     * @param x1
     * @param y1
     * @param x2
     * @param y2
     * @return distance
     */
    private double distanceBetween(double x1, double y1, double x2, double y2) {
        double tmp = Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2);
        return Math.sqrt(tmp);
    }

    /**
     * Converts the given dp to pixel depending on the display density
     * @param dp
     * @param context
     * @return pixel amount
     */
    private static int dpToPx(float dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // At 160 dpi one dp equals one px. For example, 100 dp at 480 dpi is 300 px, and the cast
        // drops any fraction.
        return (int) (dp * (displayMetrics.densityDpi / 160f));
    }

    /**
     * Freezes the view so it can't be moved, resized, rotated or edited.
     *
     */
    public void setFreeze( boolean freeze) {
        // While set, dragging, resizing, rotating, deleting and opacity or colour edits are
        // skipped, but touches still show the controls.
        frozen = freeze;
    }

    /**
     * used to set id for clipart
     */
    public void setImageId()
    {
        // The counter starts at 0, so the first call gives the clipart this view's own id and each
        // later call adds one more.
        clipartView.setId(ShapeView.this.shapeLayout.getId()+imageIdCounter);
        imageIdCounter++;
    }

    public void setLocation() {

        parentLayout = (RelativeLayout) getParent();

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) shapeLayout
                .getLayoutParams();

        // The random margins leave a 400 px band at the right and bottom. For example, a 1000 by
        // 800 parent gives left in [0, 600) and top in [0, 400), while a parent not yet measured
        // has size 0 and gives margins in (-400, 0].
        layoutParams.topMargin = (int) (Math.random() * (parentLayout.getHeight() - 400));
        layoutParams.leftMargin = (int) (Math.random() * (parentLayout.getWidth() - 400));

        shapeLayout.setLayoutParams(layoutParams);

    }

    /**
     * Shows the border and icons
     */
    public void showControls() {

        deleteButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        scaleButton.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        opacityButton.setVisibility(View.VISIBLE);

    }
}
