/*
 * A RelativeLayout sticker that shows a bitmap as the background of an inner image view,
 * surrounded by delete, rotate, scale and opacity handles inflated from R.layout.shape. Dragging
 * the body moves it by changing its margins within bounds set by the parent. The scale handle
 * grows or shrinks the layout size, the rotate handle turns the whole view about its center, and
 * the opacity handle switches the editor's panels and binds the shared seek bar to the background
 * alpha. Each handle, setOpacity and setColor check the frozen flag from setFreeze. The view must
 * sit in a RelativeLayout parent before dragging, rotating, deleting or setLocation, because those
 * cast getParent() to that type.
 */
package bma.apps.studio.snowhill.ShapeUtils;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import bma.apps.studio.leaf.R;
import bma.apps.studio.snowhill.utils.AppState;

import java.util.ArrayList;

public class ShapeView extends RelativeLayout {

    /**
     * Tag for the angle log written on each scale move.
     */
    public static final String LOG_TAG = "com.knef.stickerView";

    private static final int MIN_SIZE = 30;
    /**
     * Used in two ways: as 100 dp for the scale handle's minimum size, and as a raw 400 px reserve
     * in setLocation.
     */
    private static final int ICON_DP = 100;

    /**
     * Center of the view taken when the scale handle is pressed, in raw screen terms, and used as
     * the reference for every move that follows.
     */
    private double centerX;
    private double centerY;

    /**
     * Rotation the view had when the rotate handle was pressed; each move adds its gesture angle
     * to it.
     */
    float baseRotation ;
    /**
     * Mirrors the last opacity seek bar progress.
     */
    int shapeProgress;

    boolean frozen = false;
    /**
     * Latest seek bar value; it stays 0 until the seek bar moves.
     */
    int opacity = 0;

    /**
     * Offset added to this layout's id in setImageId, increased after each use.
     */
    int imageIdCounter;
    /**
     * Shared by two gestures, and each one sets them again on its own DOWN event: dragging stores
     * the pointer minus the margins, and rotating stores the vector from the pivot to the pointer
     * with y flipped.
     */
    int dragOffsetX;
    int dragOffsetY;
    /**
     * Center of the view in parent coordinates, taken as the margins plus half the size.
     */
    int pivotX;
    int pivotY;

    int spareX;
    int spareY;


    ImageView borderView;
    ImageButton rotateButton;
    ImageButton deleteButton;
    ImageButton scaleButton;
    ImageButton opacityButton;

    ImageView clipArtView;
    RelativeLayout parentView;
    RelativeLayout stickerLayout;
    LinearLayout mainToolsPanel;
    LinearLayout opacityPanel;
    LinearLayout colorPanel;
    LinearLayout shapePanel;
    SeekBar opacitySeekBar;


    RelativeLayout frameLayout;
    Context context;
    Bitmap sourceBitmap;
    /**
     * Starts as the 500x500 params set in the constructor. The scale and rotate handles reload it
     * from the live params, so dragging always writes margins onto the object currently attached.
     */
    RelativeLayout.LayoutParams layoutParams;


    public LayoutInflater inflater;

    int minWidth;
    int minHeight;
    Bitmap bitmap;

    /**
     * All are -1 until the first scale press. touchX and touchY then track the previous move
     * point.
     */
    private float initialX = -1, initialY = -1, touchX = -1, touchY = -1;
    private double startWidth = -1, startHeight = -1;
    private float downRawX = -1, downRawY = -1;
    private float lastRawX = -1, lastRawY = -1;
    private float anchorX = -1, anchorY = -1;

    /**
     * Empty hooks for subclasses. onShapeChanged runs on each scale move, and onScaled receives
     * true on growth and false on shrink.
     */
    protected void onShapeChanged(){}
    protected void onScaled(boolean scaleUp){}

    public int getShapeProgressValue() {
        return shapeProgress ;
    }
    public void setShapeProgressValue(int progress) {
         shapeProgress = progress  ;
    }


    public interface ShapeEventListener {
        void onShapeEvent();
    }

    /**
     * Hides the four handles and the border; the shape image itself stays visible.
     */
    public void hideControls() {
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        borderView.setVisibility(INVISIBLE);
        opacityButton.setVisibility(INVISIBLE);

    }

    public void showControls() {
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        borderView.setVisibility(VISIBLE);
        opacityButton.setVisibility(VISIBLE);
    }

    public ImageView getImageView() {
        return clipArtView;
    }

    /**
     * This reads the background drawable's alpha, which the opacity seek bar changes, as 0 to 1.
     */
    public float getOpacity() {
        // For example, alpha 255 gives 1.0 and alpha 128 gives about 0.50.
        return  clipArtView.getBackground().getAlpha() / 255f;
    }


    /**
     * Works on the background bitmap set in the constructor.
     * Alpha runs from 0 (clear) to 255 (opaque).
     */
    public void setOpacity(int value) {
        // Ignored while frozen. The value is not clamped here.
        if (!frozen) {
        Log.e("freeze",frozen+"");
        clipArtView.getBackground().setAlpha(value);
        }
    }

    /**
     * Each output channel is 0.33 times the sum of the source r, g and b, plus the chosen color's
     * channel as an offset, and alpha is kept. For example, with red (255,0,0) a black pixel
     * becomes pure red, while a white pixel becomes (255,252,252) after clamping. The color is
     * stored as the view's tag, and any long-click listener on the layout fires.
     */
    public void setColor(int color) {
        if (!frozen) {
           float r=Color.red(color);
           float g=Color.green(color);
           float b=Color.blue(color);
            ColorMatrix colorMatrix = new ColorMatrix(new float[]{
                    0.33f,0.33f, 0.33f, 0, r,
                    0.33f, 0.33f, 0.33f, 0, g,
                    0.33f, 0.33f, 0.33f, 0, b,
                    0f, 0f, 0f, 1.0f, 0
            });
            clipArtView.getBackground().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            clipArtView.setTag(color);
            stickerLayout.performLongClick();
        }
    }


    /**
     * Straight-line distance between two points.
     */
    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(y2 - y1, 2) + Math.pow(x2 - x1, 2));
    }

    /**
     * Scales by densityDpi/160 and truncates; for example, 100 dp at 320 dpi gives 200 px.
     */
    private static int dpToPx(float dp, Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float px = dp * (displayMetrics.densityDpi / 160f);
        return (int) px;
    }
    public void setFreeze( boolean isFreeze) {
        this.frozen=isFreeze;
    }

    /**
     * Gives the image view this layout's id plus the counter, then increases the counter; with
     * layout id 5 the first call gives 5 and the next gives 6.
     */
    public void setImageId() {
        clipArtView.setId(stickerLayout.getId() + imageIdCounter);
        imageIdCounter ++;
    }

    /**
     * Places the view at random margins between 0 and the parent's size minus 400 px, so the
     * parent must already be laid out.
     */
    public void setLocation(){
        parentView =(RelativeLayout) getParent();
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) stickerLayout.getLayoutParams();
        p.topMargin = (int) (Math.random() * (parentView.getHeight()-ICON_DP*4));
        p.leftMargin = (int) (Math.random() * (parentView.getWidth()-ICON_DP*4));
        stickerLayout.setLayoutParams(p);
    }
    /**
     * The bitmap becomes the background drawable of the image view, which is what setOpacity,
     * getOpacity and setColor act on.
     */
    @SuppressLint("ClickableViewAccessibility")
    public ShapeView(Context context, Bitmap bitmap, final SeekBar opacitySeekBar, final LinearLayout opacityPanel,
      final LinearLayout mainToolsPanel,final LinearLayout colorPanel,  final LinearLayout shapePanel) {
        super(context);

        this.context = context;
        // Alias for this view, used inside the listeners.
        stickerLayout = ShapeView.this;
        this.sourceBitmap = bitmap;
        this.opacityPanel = opacityPanel;
        this.opacitySeekBar = opacitySeekBar;
        this.mainToolsPanel = mainToolsPanel;
        this.colorPanel = colorPanel;
        this.shapePanel = shapePanel;

        dragOffsetX = 0;
        dragOffsetY = 0;
        pivotX = 0;
        pivotY = 0;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.shape, this, true);
        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        opacityButton = findViewById(R.id.opacity);
        borderView = (ImageView) findViewById(R.id.image);

        // Initial size of 500 by 500 px.
        layoutParams = new RelativeLayout.LayoutParams(500, 500);

        stickerLayout.setLayoutParams(layoutParams);
        clipArtView = (ImageView) findViewById(R.id.clipart);
        BitmapDrawable ob = new BitmapDrawable(getResources(), this.sourceBitmap);
        this.clipArtView.setBackground(ob);

        /******************************************** Drag **************************************************/

        stickerLayout.setOnTouchListener(new View.OnTouchListener() {

            // Receives only DOWN events, and its double-tap handler returns false.
            final GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onDoubleTap(MotionEvent event) {
                            return false;
                        }
                    });

            @SuppressLint("ClickableViewAccessibility")
            @SuppressWarnings("null")
            public boolean onTouch(View v, MotionEvent event) {
                // The handles are shown on every touch, frozen or not.
                showControls();
                if (!frozen) {
                int X, Y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        stickerLayout.invalidate();
                        gestureDetector.onTouchEvent(event);
                        stickerLayout.bringToFront();
                        stickerLayout.performClick();
                        // Keeps the grab point under the finger: with a left margin of 100 and a
                        // raw x of 250 the offset is 150, so moving to raw 300 sets the margin to
                        // 150.
                        dragOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                        dragOffsetY = (int) (event.getRawY() - layoutParams.topMargin);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        X = (int) event.getRawX();
                        Y = (int) event.getRawY();
                        parentView =(RelativeLayout) getParent();
                        // Keeps at least a third of the view inside the parent on each axis; with
                        // width 300 and parent width 1080, the left margin must stay strictly
                        // between -200 and 980.
                        if (X-dragOffsetX> -(stickerLayout.getWidth()*2/3) && X - dragOffsetX < parentView.getWidth()-stickerLayout.getWidth()/3) {

                            layoutParams.leftMargin = X - dragOffsetX;
                        }
                        if (Y-dragOffsetY>-(stickerLayout.getHeight()*2/3) && Y - dragOffsetY < parentView.getHeight()-stickerLayout.getHeight()/3) {
                            layoutParams.topMargin = Y - dragOffsetY;
                        }

                        // Right and bottom margins are reset from a resource integer on each move.
                        layoutParams.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                        layoutParams.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                        stickerLayout.setLayoutParams(layoutParams);

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                }
                // The event is consumed both when frozen and when not.
                return true;
                }else
                    return true;
            }
        });

        /******************************************** Scale **************************************************/

        scaleButton.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {

                if (!frozen) {

                    // Reloads the live params so later changes affect the attached object.
                    layoutParams=(RelativeLayout.LayoutParams) stickerLayout.getLayoutParams();

                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            initialX = getX();
                            initialY = getY();
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            startWidth = getLayoutParams().width;
                            startHeight = getLayoutParams().height;
                            downRawX = event.getRawX();
                            downRawY = event.getRawY();
                            // Compute the view's center coordinates
                            centerX = getX() + ((View) getParent()).getX() + getWidth() / 2f;
                            int stId = getResources()
                                    .getIdentifier("status_bar_height", "dimen", "android");
                            double statusBarHeight = stId > 0
                                    ? getResources().getDimensionPixelSize(stId)
                                    : 0;
                            centerY = getY() + ((View) getParent()).getY() + statusBarHeight + getHeight() / 2f;

                            break;
                        case MotionEvent.ACTION_MOVE:
                            lastRawX = event.getRawX();
                            lastRawY = event.getRawY();
                            // Compute the rotation difference since the last move relative to the center of the view
                            double diff = Math.abs(Math.atan2(event.getRawY() - touchY, event.getRawX() - touchX) - Math.atan2(touchY - centerY, touchX - centerX));
                            // Convert the radians difference to an angle in degrees
                            double diff_deg = diff * 180 / Math.PI;
                            Log.v(LOG_TAG, "angle_diff: " + diff_deg);
                            if (diff_deg > 180) diff_deg = 360 - diff_deg; // directions either side of +/-180 degrees are close
                            // Calculate the distance between the touch event and the center of the view
                            double newDist = distance(centerX, centerY, event.getRawX(), event.getRawY());
                            double oldDist = distance(centerX, centerY, touchX, touchY);
                            // The view is not shrunk below half of 100 dp in either direction
                            int min_size = dpToPx(ICON_DP, getContext());

                            // Grows only when the finger moves away from the center and along the
                            // radial line within 25 degrees. The step is the larger of |dx| and
                            // |dy|, added to both sides; a move of dx 12, dy -5 adds 12 to each.
                            if (newDist > oldDist && (diff_deg < 25 || Math.abs(diff_deg - 180) < 25)) {
                                int sizeDiff = Math.round(Math.max(Math.abs(event.getRawX() - touchX), Math.abs(event.getRawY() - touchY)));
                                // Increase the size of the view
                                getLayoutParams().width += sizeDiff;
                                getLayoutParams().height += sizeDiff;
                                onScaled(true);
                            } else if (newDist < oldDist && (diff_deg < 25 || Math.abs(diff_deg - 180) < 25) && getLayoutParams().width > min_size / 2 && getLayoutParams().height > min_size / 2) {
                                // Calculate the difference in size for the scaled down view
                                int sizeDiff = Math.round(Math.max(Math.abs(event.getRawX() - touchX), Math.abs(event.getRawY() - touchY)));
                                // Decrease the size of the view
                                getLayoutParams().width -= sizeDiff;
                                // Both sides lose the same step, so a square view stays square.
                                getLayoutParams().height -= sizeDiff;
                                onScaled(false);
                            }

                            // Compute the angle of the touch event in radians
                            double angle = Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX);
                            // Runs on every move, whether or not the size changed.
                            onShapeChanged();

                            downRawX = lastRawX;
                            downRawY = lastRawY;
                            // Update the touch points
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            stickerLayout.postInvalidate();
                            // Width and height were changed in place without calling
                            // setLayoutParams, so a new layout pass is requested.
                            stickerLayout.requestLayout();

                            break;
                        case MotionEvent.ACTION_UP:

                            break;
                    }

                }
                // Returns true even when frozen, so the handle always consumes its touches.
                return true;

            }
        });


        /******************************************** Rotate **************************************************/
        rotateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {

                if (!frozen) {

                    layoutParams = (RelativeLayout.LayoutParams) stickerLayout
                            .getLayoutParams();
                    parentView = (RelativeLayout) getParent();
                    int event_x[] = new int[2];
                    parentView.getLocationOnScreen(event_x);
                    // Pointer position in parent coordinates, found by subtracting the parent's
                    // position on screen.
                    int x = (int) event.getRawX() - event_x[0];
                    int y = (int) event.getRawY() - event_x[1];
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            stickerLayout.invalidate();
                            baseRotation = stickerLayout.getRotation();
                            // Center of the view from its margins, which stay at the unrotated
                            // position.
                            pivotX = layoutParams.leftMargin + getWidth() / 2;
                            pivotY = layoutParams.topMargin + getHeight() / 2;

                            dragOffsetX = (x - pivotX);
                            // The y axis is flipped so that atan2 works with upward as positive.
                            dragOffsetY = (pivotY - y);

                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Angle at press minus current angle, so a clockwise drag gives a
                            // positive value; going from right of the pivot (0°) to below it
                            // (-90°) gives 90, a quarter turn clockwise.
                            int nRotation = (int) (Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX))
                                    - Math.toDegrees(Math.atan2(pivotY - y, x - pivotX)));
                            // A negative angle is wrapped into 0–359 before adding; for example,
                            // base 300 plus 90 gives 390 % 360 = 30.
                            if (nRotation < 0) nRotation += 360;
                            stickerLayout.setRotation((baseRotation + nRotation) % 360);
                            break;
                        case MotionEvent.ACTION_UP:

                    }
                }
                return true;

            }
        });


        /******************************************** Delete **************************************************/
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!frozen) {
                    // Clicks the parent and removes this view before the list is updated.
                    parentView = (RelativeLayout) getParent();
                    parentView.performClick();
                    parentView.removeView(stickerLayout);
                    ArrayList<ShapeItem> stickers = AppState.shapeItems;
                    // The size is checked before removal, so a size of 1 means this was the last
                    // shape; the main tools return and the shape panel hides.
                    if (AppState.shapeItems.size() == 1) {
                        mainToolsPanel.setVisibility(VISIBLE);
                        shapePanel.setVisibility(GONE);

                    }
                    if (stickers.size() != 0) {
                        for (int i = 0; i < stickers.size(); i++) {
                            // Items are matched by comparing their stored id with this layout's
                            // id.
                            if (stickers.get(i).getId() == stickerLayout.getId()) {
                                stickers.remove(i);
                            }
                        }
                    } else {
                        // Runs only when the list is already empty.
                        stickers.clear();
                        Log.e(" ShapeView Else Size", 0 + "");
                    }

                }
            }
        });


        /******************************************** Opacity **************************************************/

        opacityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen) {
                    // Hides the other panels and shows the opacity panel. Setting a new listener
                    // on the shared seek bar makes it drive this shape from now on.
                    mainToolsPanel.setVisibility(GONE);
                    colorPanel.setVisibility(GONE);
                    shapePanel.setVisibility(GONE);
                    opacityPanel.setVisibility(VISIBLE);

                    opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Progress is used as the alpha directly, so progress 128 leaves the
                            // background about half transparent. This listener does not check the
                            // frozen flag.
                            opacity = progress;
                            clipArtView.getBackground().setAlpha(opacity);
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
}
