/*
 * Overlay view that shows one bitmap as the background of an inner image view, framed by four
 * handle buttons. Touching the body shows the handles and drags the view by changing its left and
 * top margins. The scale handle resizes it when the finger moves toward or away from its center,
 * and the rotate handle turns it about that center. The delete handle removes it from its parent
 * and AssetUtils.shapeItems; the opacity handle opens the alpha panel and binds the shared seek
 * bar to it. Listeners share layoutParams and touchOffsetX/Y, each reset on its own down event,
 * and frozen disables editing.
 */
package bma.apps.studio.fruit.ShapeUtils;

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

import bma.apps.studio.fruit.utils.AssetUtils;
import bma.apps.studio.leaf.R;

import java.util.ArrayList;

/**
 * Base class for image editing
 */
public class ShapeView extends RelativeLayout {
    /**
     * Log tag for the scale handler's angle trace.
     */
    public static final String TAG = "com.knef.stickerView";
    private static final int MIN_SIZE=30;
    /**
     * Converted to pixels in the scale handler; shrinking continues only while both sides exceed
     * half of it, 50 dp.
     */
    private static final int DEFAULT_SIZE_DP=100;
    /**
     * Scale handler state; lastRawX/Y hold the previous move's raw screen point.
     */
    private float startX = -1, startY = -1, lastRawX =-1, lastRawY =-1;
    /**
     * View center in screen coordinates, captured when the scale handle is pressed.
     */
    private double startWidth = -1, startHeight = -1, centerX, centerY;
    private float prevRawX =-1, prevRawY =-1, curRawX =-1, curRawY =-1;
    private float initialScaleX =-1, initialScaleY =-1;
    /**
     * Refers to this view itself, so anonymous listeners can reach it.
     */
    RelativeLayout root;
    RelativeLayout contentLayout;
    ImageView frameView;
    ImageView clipartView;
    ImageButton scaleButton;
    ImageButton rotateButton;
    ImageButton deleteButton;
    ImageButton opacityButton;
    private ImageView scaleIconView,rotateIconView,deleteIconView,opacityIconView;
    int id;
    Bitmap shapeBitmap;
    Bitmap overlayBitmap;
    LinearLayout opacityPanel;
    LinearLayout shapePanel;
    int shapeProgress,opacityProgress;
    SeekBar opacitySeekBar;
    /**
     * Added to the root id by setImageId to give the clipart view successive ids.
     */
    int imageIdCounter;
    LinearLayout mainToolbar,scalePanel;
    private RelativeLayout.LayoutParams layoutParams;
    RelativeLayout parentView;
    public LayoutInflater inflater;
    Context context;
    int spacing;
    int baseSize;
    int stepSize;
    int pivotX;
    int pivotY;
    /**
     * Shared by the drag and rotate handlers with different meanings: finger minus margins for a
     * drag, finger minus pivot for a rotation.
     */
    int touchOffsetX;
    int touchOffsetY;
    /**
     * Rotation when the rotate handle was pressed; each move adds its angle to this, not to the
     * current rotation.
     */
    float initialRotation;
    /**
     * When true, touches still show the handles, but dragging, scaling, rotating, deleting, the
     * opacity panel, setOpacity and setColor all do nothing.
     */
    boolean frozen=false;

    public int getShapeProgressValue() {
        return shapeProgress;
    }

    public void setShapeProgressValue(int shapeProgress) {
        this.shapeProgress = shapeProgress;
    }

    /**
     * Constructor
     * @param context
     * @param bmpShape
     * @param sb
     * @param alphaPanel
     * @param mainToolbar
     * @param upperToolBar
     * @param shapePanel
     */
    public ShapeView(Context context,Bitmap bmpShape, SeekBar sb, LinearLayout alphaPanel,LinearLayout mainToolbar,LinearLayout upperToolBar,LinearLayout shapePanel){
        super(context);
        this.context=context;
        root=this;
        shapeBitmap=bmpShape;
        opacityPanel=alphaPanel;
        opacitySeekBar=sb;
        this.mainToolbar=mainToolbar;
        scalePanel=upperToolBar;
        this.shapePanel=shapePanel;
        touchOffsetX=0;
        touchOffsetY=0;
        pivotX=0;
        pivotY=0;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout into this view, so the handles and image views below are children of
        // root.
        inflater.inflate(R.layout.shape,this,true);
        deleteButton=(ImageButton)findViewById(R.id.del);
        rotateButton=(ImageButton)findViewById(R.id.rotate);
        scaleButton=(ImageButton)findViewById(R.id.sacle);
        opacityButton=(ImageButton)findViewById(R.id.opacity);
        frameView=(ImageView)findViewById(R.id.image);
        // Starts at 500 by 500 pixels; the drag handler keeps changing this object, and the scale
        // and rotate handlers re-read it from root.
        layoutParams = new RelativeLayout.LayoutParams(500, 500);
        root.setLayoutParams(layoutParams);
        clipartView=(ImageView)findViewById(R.id.clipart);
        BitmapDrawable bd=new BitmapDrawable(getResources(), shapeBitmap);
        // The bitmap goes in as the background drawable, which is what opacity and color changes
        // later act on.
        clipartView.setBackground(bd);
        setOnTouchListener(new OnTouchListener() {
            // Receives only down events; double taps are not consumed.
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });

            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Handles reappear on every touch, frozen or not.
                showControls();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // When frozen, control passes into the move case, whose own check also
                        // fails, so nothing moves.
                        if(!frozen) {
                            root.invalidate();
                            gestureDetector.onTouchEvent(motionEvent);
                            // Draws this shape above its siblings.
                            root.bringToFront();
                            root.performClick();
                            // Finger offset from the view's top left, kept during the drag so the
                            // view does not jump under the finger.
                            touchOffsetX = (int) (motionEvent.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (motionEvent.getRawY() - layoutParams.topMargin);
                            break;
                        }
                    case MotionEvent.ACTION_MOVE:
                        if(!frozen) {
                            int current_x = (int) motionEvent.getRawX();
                            int current_y = (int) motionEvent.getRawY();
                            parentView = (RelativeLayout) getParent();
                            int rightPermittedX = current_x - touchOffsetX;
                            int topPermittedY = current_y - touchOffsetY;
                            // A margin is accepted only between minus two thirds of the size and
                            // the parent size minus a third, so at least a third stays inside;
                            // width 300 in a 1080 parent allows leftMargin in (-200, 980).
                            // Out-of-range moves keep the last accepted margin.
                            if (rightPermittedX > -(root.getWidth() * 2 / 3) && (rightPermittedX < parentView.getWidth() - root.getWidth() / 3))
                                layoutParams.leftMargin = current_x - touchOffsetX;
                            if (topPermittedY > -(root.getHeight() * 2 / 3) && (topPermittedY < parentView.getHeight() - root.getHeight() / 3))
                                layoutParams.topMargin = current_y - touchOffsetY;
                            layoutParams.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            layoutParams.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            root.setLayoutParams(layoutParams);
                            break;
                        }

                }
                // Consuming the down event is what makes Android deliver the following move events
                // to this listener.
                return true;
            }
        });
        scaleButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if(!frozen) {
                    layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                    double angle_diff;
                    // At 480 dpi this is 300 px, so shrinking stops once a side is 150 px or less.
                    int minWidth=dpToPx(DEFAULT_SIZE_DP,getContext());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = getX();
                            startY = getY();
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            startWidth = getLayoutParams().width;
                            startHeight = getLayoutParams().height;
                            prevRawX =event.getRawX();
                            prevRawY =event.getRawY();
                            // Center in screen terms to compare with raw touch points: position in
                            // the parent plus the parent's position plus half the size.
                            centerX= getX() + ((View)getParent()).getX() + getWidth() / 2.0f;
                            // The platform status bar height, when that resource exists, is added
                            // to the vertical center; otherwise 0.
                            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                            double statusbar_height=0;
                            if(resId>0)
                                statusbar_height=getResources().getDimensionPixelSize(resId);
                            centerY= getY()+ ((View)getParent()).getY()+ statusbar_height + getHeight() / 2.0f;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            curRawX=event.getRawX();
                            curRawY=event.getRawY();

                            // Direction of the finger since the previous event and direction from
                            // the center to the previous point; their gap in degrees is folded
                            // into 0 to 180 below.
                            double angleOfLastMove= Math.atan2(event.getRawY() - lastRawY,event.getRawX() - lastRawX);
                            double angleOfScaleMove=Math.atan2(lastRawY - centerY,lastRawX - centerX);
                            angle_diff= Math.abs(angleOfLastMove - angleOfScaleMove) * 180 / Math.PI;
                            Log.v(TAG, "angle_diff: "+ angle_diff);
                            if (angle_diff > 180) angle_diff = 360 - angle_diff; // directions either side of +/-180 degrees are close

                            // new_distance is center to previous point and last_distance center to
                            // current point, so a larger last_distance means an outward move; only
                            // moves within 25 degrees of the radius line, either way, resize.
                            double new_distance=distanceBetween(centerX,centerY,lastRawX,lastRawY);
                            double last_distance=distanceBetween(centerX,centerY,event.getRawX(),event.getRawY());

                            //Check if angle of scale is near angle of touch movement
                            if(last_distance>new_distance && (angle_diff < 25 || Math.abs(angle_diff - 180)<25)) {
                                //Calculate new width and height increase for image
                                double change = Math.round(Math.max((double) Math.abs(event.getRawX() - lastRawX), (double) Math.abs(event.getRawY() - lastRawY)));
                                // Grows by the larger of the x and y moves, rounded, added equally
                                // to both sides; an outward move of dx 6, dy -4 turns 300 by 300
                                // into 306 by 306.
                                ViewGroup.LayoutParams p = getLayoutParams();
                                p.width = (int) (p.width + change);
                                p.height = (int) (p.height + change);
                                onScaleChanged(true);
                            }
                            else if(last_distance<new_distance && (angle_diff < 25 || Math.abs(angle_diff - 180)<25) ) {
                                // The size check is made before the step is subtracted.
                                if(getLayoutParams().width>minWidth/2 && getLayoutParams().height>minWidth/2 ){
                                    //Calculate new width and height decrease for image
                                    double change = Math.round(Math.max((double) Math.abs(event.getRawX() - lastRawX), (double) Math.abs(event.getRawY() - lastRawY)));
                                    ViewGroup.LayoutParams p = getLayoutParams();
                                    p.width = (int) (p.width - change);
                                    p.height = (int) (p.height - change);
                                    onScaleChanged(false);

                                }
                            }
                            // Hook runs on every scale move, whether or not the size changed.
                            onRotationChanged();
                            prevRawX =curRawX;
                            prevRawY =curRawY;
                            // The current point becomes the reference for the next move.
                            lastRawX=event.getRawX();
                            lastRawY=event.getRawY();
                            postInvalidate();
                            // Applies the width and height written into the params in place.
                            requestLayout();
                            break;
                    }
                    return true;
                }
                return true;
            }
        });

        rotateButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {

                if(!frozen) {
                    layoutParams = (RelativeLayout.LayoutParams) root.getLayoutParams();
                    // Touch point is converted to parent coordinates so it can be compared with
                    // margins.
                    parentView = (RelativeLayout) getParent();
                    int[] location = new int[2];
                    parentView.getLocationOnScreen(location);
                    int x = (int) event.getRawX() - location[0];
                    int y = (int) event.getRawY() - location[1];
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            root.invalidate();
                            initialRotation = root.getRotation();
                            // Pivot is the view's center in parent coordinates, from margins and
                            // unrotated size.
                            pivotX = layoutParams.leftMargin + getWidth() / 2;
                            pivotY = layoutParams.topMargin + getHeight() / 2;
                            touchOffsetX = x - pivotX;
                            // Y offsets are pivot minus touch, flipping the screen's downward y so
                            // atan2 gives counterclockwise angles.
                            touchOffsetY = pivotY - y;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int pivotOffsetX = x - pivotX;
                            int pivotOffsetY = pivotY - y;
                            double cur_angle = Math.toDegrees(Math.atan2(touchOffsetY, touchOffsetX));
                            double new_angle = Math.toDegrees(Math.atan2(pivotOffsetY, pivotOffsetX));
                            // Start angle minus current angle, so a clockwise sweep is positive,
                            // as setRotation expects; offset (100, 0) at 0 degrees moved to (0,
                            // -100) at -90 degrees gives 90, a quarter turn clockwise.
                            int degrees = (int) (cur_angle - new_angle);
                            // Negative values are shifted into 0 to 359, and the sum is wrapped
                            // with % 360.
                            if (degrees < 0) degrees += 360;
                            root.setRotation((initialRotation + degrees) % 360);
                            break;
                    }
                    return true;
                }
                return true;
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                if(!frozen) {
                    parentView = (RelativeLayout) getParent();
                    // The parent is clicked before this view is removed from it.
                    parentView.performClick();
                    parentView.removeView(root);
                    ArrayList<ShapeItem> imageItems = AssetUtils.shapeItems;
                    int shapeItemsSize = AssetUtils.shapeItems.size();
                    // If this is the only tracked shape, the main toolbar returns and the shape
                    // panel hides.
                    if (shapeItemsSize == 1) {
                        mainToolbar.setVisibility(VISIBLE);
                        shapePanel.setVisibility(GONE);
                    }
                    if (imageItems.size() != 0) {
                        // Entries are matched by comparing their stored id with this view's id.
                        for (int i = 0; i < imageItems.size(); i++) {
                            if (imageItems.get(i).getId() == root.getId())
                                imageItems.remove(i);
                        }
                    } else {
                        imageItems.clear();
                        Log.e(" ShapeView Else Size", "0");
                    }
                }
            }
        });

        opacityButton.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {

                if(!frozen) {
                    // Other panels are hidden so only the opacity panel shows.
                    mainToolbar.setVisibility(GONE);
                    scalePanel.setVisibility(GONE);
                    shapePanel.setVisibility(GONE);
                    opacityPanel.setVisibility(VISIBLE);
                    // The seek bar is shared, so this listener points it at this shape, replacing
                    // the previous one.
                    opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                            opacityProgress = progress;
                            // Progress is used directly as drawable alpha, whose range is 0 to
                            // 255, and is also stored via setShapeProgressValue.
                            clipartView.getBackground().setAlpha(opacityProgress);
                            setShapeProgressValue(opacityProgress);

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
     * Hides the handles and frame while keeping their layout space.
     */
    public void hideControls(){
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        frameView.setVisibility(INVISIBLE);
        opacityButton.setVisibility(INVISIBLE);
    }

    public ImageView getImageView() { return clipartView; }


    /**
     * Returns the alpha of the background that holds the bitmap, set by the seek bar, as 0.0 to 1.0.
     */
    public float getOpacity() { return  this.clipartView.getBackground().getAlpha() / 255f; }

    //Opacity
    public void setOpacity(int opacity) {
        if(!frozen) {
            Log.e("freeze", frozen+"");
            // Applied as drawable alpha in the range 0 to 255.
            clipartView.getBackground().setAlpha(opacity);
        }
    }

    public void setColor(int color){
        if(!frozen) {
            // Each output channel is 0.33 times the sum of red, green and blue plus that channel
            // of color, giving a tinted gray; pixel (90, 90, 90) with color (100, 0, 0) becomes
            // about (189, 89, 89). Alpha is kept.
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(new float[]{
                    0.33f, 0.33f, 0.33f, 0, Color.red(color),
                    0.33f, 0.33f, 0.33f, 0, Color.green(color),
                    0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                    0, 0, 0, 1, 0});
            clipartView.getBackground().setColorFilter(colorFilter);
            // The color is kept in the tag, and any long-click listener on this view is fired.
            clipartView.setTag(color);
            root.performLongClick();
        }
    }

    /**
     * Empty hook, called on each scale handle move.
     */
    protected void onRotationChanged(){
    }

    private double distanceBetween(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow((y2 - y1), 2) + Math.pow((x2 - x1), 2));
    }

    /**
     * Empty hook, called with true after growing and false after shrinking.
     */
    protected void onScaleChanged(boolean increased) {
    }

    private static int dpToPx(float dp,Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Scale is densityDpi over 160; at 320 dpi, 100 dp is 200 px.
        return (int)(dp * (dm.densityDpi / 160.0f));
    }


    public void setFreeze(boolean value){
        this.frozen=value;
    }

    public void setImageId() {
        // Root id 10 gives the clipart id 10, then 11 on the next call.
        this.clipartView.setId(this.root.getId()+imageIdCounter);
        imageIdCounter++;
    }

    public void setLocation() {
        parentView = (RelativeLayout) getParent();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) root.getLayoutParams();
        // Random margins within the parent less 400 px; the view must already be attached, and a
        // parent under 400 px gives negative margins.
        p.topMargin = (int) (Math.random() * (parentView.getHeight()-400));
        p.leftMargin = (int) (Math.random() * (parentView.getWidth()-400));
        root.setLayoutParams(p);
    }

    public void showControls(){
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        frameView.setVisibility(VISIBLE);
        opacityButton.setVisibility(VISIBLE);
    }

    public interface OnShapeEventListener{
        void onShapeEvent();
    }

}
