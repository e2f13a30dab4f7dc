/*
 * A draggable overlay that shows a bitmap as the background of an inner image view and carries
 * delete, rotate, scale and opacity handles inflated from the shape layout. Dragging the body
 * moves the view by changing its RelativeLayout margins, the scale handle adds to or subtracts
 * from width and height equally, and the rotate handle sets rotation from the finger's angle
 * around the view's center. Every handler casts getParent() to RelativeLayout, so the view must
 * sit in one. The frozen flag blocks all edits. Delete also updates EditSession.shapeItems and the
 * toolbars, and the opacity button wires the shared seek bar to this view's background alpha.
 */
package bma.apps.studio.interior.ShapeUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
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

import bma.apps.studio.interior.utils.EditSession;
import bma.apps.studio.leaf.R;

import java.util.ArrayList;

public class ShapeView extends RelativeLayout {
    private static final int MIN_SIZE_DP = 100;
    public static final String logTag = "com.knef.stickerView";
    int lastHeight;
    int lastWidth;
    int startX;
    int startY;
    RelativeLayout.LayoutParams layoutParams;
    RelativeLayout parentLayout;
    public LayoutInflater inflater;
    ImageButton deleteButton;
    Bitmap cachedBitmap;
    Bitmap clipBitmap;
    /**
     * Scale-gesture state: the view position and touch points in raw screen coordinates, with -1
     * meaning not yet recorded.
     */
    private float startViewX = -1.0f;
    private float startViewY = -1.0f;
    private float lastTouchX = -1.0f;
    private float lastTouchY = -1.0f;
    /**
     * View center in screen coordinates, computed on the scale handle's ACTION_DOWN and used for
     * the angle and distance tests.
     */
    private double centerX;
    private double centerY;
    private double initialWidth = -1.0;
    private double initialHeight = -1.0;
    private float rotateCenterX = -1.0f;
    private float rotateCenterY = -1.0f;
    private float prevTouchX = -1.0f;
    private float prevTouchY = -1.0f;
    private float currentTouchX = -1.0f;
    private float currentTouchY = -1.0f;

    private static final int HANDLE_SIZE = 30;
    ImageButton rotateButton;
    ImageButton scaleButton;
    ImageView imageView;
    ImageView clipartView;
    private ImageView scaleIconView;
    private ImageView rotateIconView;
    private ImageView flipIconView;
    private ImageView alphaIconView;
    Context context;
    private float pivotX = -1.0f;
    private float pivotY = -1.0f;
    /**
     * When true, drag, scale, rotate, delete, opacity and color changes are ignored, but touching
     * the body still shows the handles, because showControls runs before the check.
     */
    boolean frozen = false;
    RelativeLayout rootLayout;
    /**
     * The view's rotation when a rotate gesture starts; move events add the angle swept since
     * then.
     */
    float baseRotation;
    /**
     * Shared by the drag and rotate handlers: drag stores the finger-to-margin offset here, and
     * rotate stores the start touch vector from the center with y pointing up. Each gesture resets
     * them on ACTION_DOWN.
     */
    int offsetX;
    int offsetY;
    RelativeLayout containerLayout;
    int rotateX;
    int rotateY;
    int imageIdCounter;
    LinearLayout frameMenu;
    LinearLayout effectMenu;
    LinearLayout mainToolbar;
    SeekBar opacitySeekBar;
    LinearLayout opacityPanel;
    ImageButton opacityButton;

    public interface ShapeListener {
        void onShapeEvent();
    }

    /**
     * Empty hook; the scale handle calls it with true after growing and false after shrinking.
     */
    protected void onResize(boolean resized) {
    }

    /**
     * Last seek-bar value; shapeProgress mirrors it through setShapeProgressValue so callers can
     * read it.
     */
    int opacityProgress = 0;
    int shapeProgress;

    /**
     * The four layouts are the opacity panel, main toolbar, frame menu and effect menu, in that
     * order. The seek bar drives opacity.
     */
    public ShapeView(Context context, Bitmap bitmap, SeekBar seekBar,
                     LinearLayout opacityPanel, LinearLayout mainToolbar,
                     LinearLayout frameMenu, LinearLayout effectMenu) {
        super(context);
        this.context = context;
        this.rootLayout = this;
        this.clipBitmap = bitmap;
        this.opacityPanel = opacityPanel;
        this.opacitySeekBar = seekBar;
        this.mainToolbar = mainToolbar;
        this.frameMenu = frameMenu;
        this.effectMenu = effectMenu;
        this.offsetX = 0;
        this.offsetY = 0;
        this.rotateX = 0;
        this.rotateY = 0;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so the findViewById calls below find the handles among
        // its own children.
        this.inflater.inflate(R.layout.shape, this, true);

        this.deleteButton = findViewById(R.id.del);
        this.rotateButton = findViewById(R.id.rotate);
        this.scaleButton = findViewById(R.id.sacle);
        this.opacityButton = findViewById(R.id.opacity);
        this.imageView = findViewById(R.id.image);
        // A fixed starting size of 500x500 pixels, not dp; the scale handle changes these same
        // params later.
        this.layoutParams = new RelativeLayout.LayoutParams(500, 500);
        this.rootLayout.setLayoutParams(this.layoutParams);
        this.clipartView = findViewById(R.id.clipart);

        // The bitmap is set as the background, not the image source, and the opacity and color
        // methods all act on that background drawable.
        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), this.clipBitmap);
        this.clipartView.setBackground(bitmapDrawable);

        setOnTouchListener(new OnTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    return false;
                }
            });

            public boolean onTouch(View v, MotionEvent event) {
                showControls();
                if (!frozen) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            rootLayout.invalidate();
                            gestureDetector.onTouchEvent(event);
                            rootLayout.bringToFront();
                            rootLayout.performClick();
                            // Offset = raw position minus current margin, so moves keep the same
                            // point of the view under the finger. Example: margin 100, touch at
                            // 160 gives offset 60, and a move to 200 sets the margin to 140.
                            offsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            offsetY = (int) (event.getRawY() - layoutParams.topMargin);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            int rawX = (int) event.getRawX();
                            int rawY = (int) event.getRawY();
                            // The parent is re-read on each move; its size bounds the margins
                            // below.
                            parentLayout = (RelativeLayout) getParent();
                            // Keep at least a third of the view inside the parent
                            if (rawX - offsetX > -(rootLayout.getWidth() * 2 / 3) && rawX - offsetX < parentLayout.getWidth() - rootLayout.getWidth() / 3) {
                                // Example: a 300 px wide view in a 1000 px parent accepts left
                                // margins strictly between -200 and 900; a move outside that keeps
                                // the old margin on that axis only.
                                layoutParams.leftMargin = rawX - offsetX;
                            }
                            if (rawY - offsetY > -(rootLayout.getHeight() * 2 / 3) && rawY - offsetY < parentLayout.getHeight() - rootLayout.getHeight() / 3) {
                                layoutParams.topMargin = rawY - offsetY;
                            }
                            // Right and bottom margins are reset from a resource integer on every
                            // move.
                            layoutParams.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            layoutParams.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            rootLayout.setLayoutParams(layoutParams);
                            break;
                    }
                }
                return true;
            }
        });

        this.scaleButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The center is this view's position plus its parent's position plus
                            // half its size. The status bar height is added to y so the center can
                            // be compared with raw screen coordinates.
                            startViewX = getX();
                            startViewY = getY();
                            lastTouchX = event.getRawX();
                            lastTouchY = event.getRawY();
                            initialWidth = (double) getLayoutParams().width;
                            initialHeight = (double) getLayoutParams().height;
                            prevTouchX = event.getRawX();
                            prevTouchY = event.getRawY();
                            centerX = getX() + ((View) getParent()).getX() + (((float) getWidth()) / 2.0f);
                            // Looks up the platform dimension by name; when it is not found the id
                            // is 0 and no height is added.
                            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                            double statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
                            centerY = getY() + ((View) getParent()).getY() + statusBarHeight + (((float) getHeight()) / 2.0f);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            currentTouchX = event.getRawX();
                            currentTouchY = event.getRawY();
                            // The angle in degrees between the finger's movement (last touch to
                            // current) and the direction from the center to the last touch: near 0
                            // means moving straight outward, and near 180 means moving straight
                            // inward.
                            double angleDiff = Math.abs(Math.atan2(event.getRawY() - lastTouchY, event.getRawX() - lastTouchX) - Math.atan2(lastTouchY - centerY, lastTouchX - centerX)) * 180.0d / Math.PI;
                            Log.v(ShapeView.logTag, "angle_diff: " + angleDiff);
                            if (angleDiff > 180) angleDiff = 360 - angleDiff; // directions either side of +/-180 degrees are close
                            // Comparing distances from the center before and after the move
                            // decides whether to grow or shrink.
                            double oldDistance = distance(centerX, centerY, (double) lastTouchX, (double) lastTouchY);
                            double newDistance = distance(centerX, centerY, (double) event.getRawX(), (double) event.getRawY());
                            // Shrinking is allowed only while both sides exceed half of 100 dp; on
                            // a 320 dpi screen that is 200 px, so the check requires more than 100
                            // px.
                            int minSizePx = ShapeView.dpToPx(100.0f, getContext());
                            // Resize only when dragging roughly along the line through the center
                            if (newDistance > oldDistance && (angleDiff < 25.0d || Math.abs(angleDiff - 180.0d) < 25.0d)) {
                                // The step is the larger of |dx| and |dy|, added to both sides, so
                                // the size difference is kept but not the ratio. Example: 500x400
                                // with a step of 12 becomes 512x412.
                                double delta = Math.round(Math.max((double) Math.abs(event.getRawX() - lastTouchX), (double) Math.abs(event.getRawY() - lastTouchY)));
                                getLayoutParams().width = (int) (((double) getLayoutParams().width) + delta);
                                getLayoutParams().height = (int) (((double) getLayoutParams().height) + delta);
                                onResize(true);
                            } else if (newDistance < oldDistance && (angleDiff < 25.0d || Math.abs(angleDiff - 180.0d) < 25.0d)) {
                                int width = getLayoutParams().width;
                                int halfMinSize = minSizePx / 2;
                                if (width > halfMinSize && getLayoutParams().height > halfMinSize) {
                                    double delta = Math.round(Math.max((double) Math.abs(event.getRawX() - lastTouchX), (double) Math.abs(event.getRawY() - lastTouchY)));
                                    getLayoutParams().width = (int) (((double) getLayoutParams().width) - delta);
                                    getLayoutParams().height = (int) (((double) getLayoutParams().height) - delta);
                                    onResize(false);
                                }
                            }
                            Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX);
                            onShapeChanged();
                            // The last touch is updated after resizing, so the next event's angle
                            // and distance are measured from this one.
                            prevTouchX = currentTouchX;
                            prevTouchY = currentTouchY;
                            lastTouchX = event.getRawX();
                            lastTouchY = event.getRawY();
                            // Sizes were changed on the existing params object, so a relayout is
                            // requested to apply them.
                            postInvalidate();
                            requestLayout();
                            break;
                    }
                }
                return true;
            }
        });

        this.rotateButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View v, MotionEvent event) {
                if (!frozen) {
                    layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();
                    int[] parentPos = new int[2];
                    parentLayout.getLocationOnScreen(parentPos);
                    // Converts the touch to parent-relative coordinates so it matches the margins
                    // used for the center.
                    int touchX = ((int) event.getRawX()) - parentPos[0];
                    int touchY = ((int) event.getRawY()) - parentPos[1];
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            rootLayout.invalidate();
                            baseRotation = rootLayout.getRotation();
                            // Center of the unrotated layout box in parent coordinates, from its
                            // margins plus half its size.
                            rotateX = layoutParams.leftMargin + (getWidth() / 2);
                            rotateY = layoutParams.topMargin + (getHeight() / 2);
                            offsetX = touchX - rotateX;
                            offsetY = rotateY - touchY;
                            break;
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        // Start angle minus current angle, both with y pointing up. Example:
                        // starting right of the center (0 degrees) and moving to directly below it
                        // (-90 degrees) gives 0 - (-90) = 90, a clockwise turn, which matches the
                        // sign of setRotation.
                        int targetRotate = (int) (Math.toDegrees(Math.atan2((double) offsetY, (double) offsetX)) - Math.toDegrees(Math.atan2((double) (rotateY - touchY), (double) (touchX - rotateX))));
                        // Negative results are wrapped into 0 to 359, and the sum with
                        // baseRotation is reduced modulo 360; for example, 350 + 30 gives 20.
                        if (targetRotate < 0) {
                            targetRotate += 360;
                        }
                        float rotationToSet = (baseRotation + targetRotate) % 360.0f;
                        rootLayout.setRotation(rotationToSet);
                    }
                }
                return true;
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!frozen) {
                    // The parent gets a click before this view is removed from it.
                    parentLayout = (RelativeLayout) getParent();
                    parentLayout.performClick();
                    parentLayout.removeView(rootLayout);
                    ArrayList<ShapeItem> shapeItems = EditSession.shapeItems;
                    int size = EditSession.shapeItems.size();
                    int childCount = 0;
                    // The size is read before any removal, so 1 means this was the last shape: the
                    // main toolbar returns and the effect menu hides.
                    if (size == 1) {
                        mainToolbar.setVisibility(View.VISIBLE);
                        effectMenu.setVisibility(View.GONE);
                    }
                    if (shapeItems.size() != 0) {
                        for (; childCount < shapeItems.size(); childCount++) {
                            // Entries are matched by viewId against this view's id.
                            if (shapeItems.get(childCount).getViewId() == rootLayout.getId()) {
                                shapeItems.remove(childCount);
                            }
                        }
                    } else {
                        shapeItems.clear();
                        Log.e(" ShapeView Else Size", "0");
                    }
                }
            }
        });

        this.opacityButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (!frozen) {
                    // Hides the other three panels and shows the opacity panel.
                    mainToolbar.setVisibility(View.GONE);
                    frameMenu.setVisibility(View.GONE);
                    effectMenu.setVisibility(View.GONE);
                    opacityPanel.setVisibility(View.VISIBLE);
                    // The shared seek bar's listener is replaced on each click, so it controls
                    // whichever shape opened it last.
                    opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            opacityProgress = progress;
                            // The progress value is applied directly as alpha, which uses 0 to
                            // 255, so a seek bar max of 255 spans fully transparent to opaque.
                            clipartView.getBackground().setAlpha(opacityProgress);
                            setShapeProgressValue ( opacityProgress );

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
     * Only stores the value and does not change the alpha.
     */
    public void setShapeProgressValue(int progress)
    {
        this.shapeProgress = progress;
    }


    protected void onShapeChanged() {
    }

    /**
     * INVISIBLE rather than GONE keeps the handles' space, so the layout does not shift when they
     * are hidden.
     */
    public void hideControls() {
        this.deleteButton.setVisibility(View.INVISIBLE);
        this.rotateButton.setVisibility(View.INVISIBLE);
        this.scaleButton.setVisibility(View.INVISIBLE);
        this.imageView.setVisibility(View.INVISIBLE);
        this.opacityButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns the view holding the bitmap background, not the imageView field.
     */
    public ImageView getImageView() {
        return this.clipartView;
    }

    public float getOpacity() {
        // Maps alpha from 0 to 255 onto 0 to 1; for example, 128 gives about 0.502.
        return this.clipartView.getBackground().getAlpha() / 255f;
    }

    /**
     * Unlike the seek bar, this sets alpha without updating opacityProgress or shapeProgress.
     */
    public void setOpacity(int alpha) {
        if (!this.frozen) {
            Log.e("freeze", "" + this.frozen);
            this.clipartView.getBackground().setAlpha(alpha);
        }
    }

    public void setColor(int t) {
        if (!this.frozen) {
            // Each output color channel is 0.33 times (R+G+B) plus the matching channel of t, and
            // alpha is kept. Example: pixel (90,120,150) with a red channel of 100 in t gives red
            // ≈ 118.8 + 100 = 218.8. The tag keeps t so the color can be read back.
            ColorMatrix colorMatrix = new ColorMatrix(new float[]{0.33f, 0.33f, 0.33f, 0.0f, (float) Color.red(t), 0.33f, 0.33f, 0.33f, 0.0f, (float) Color.green(t), 0.33f, 0.33f, 0.33f, 0.0f, (float) Color.blue(t), 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
            this.clipartView.getBackground().setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            this.clipartView.setTag(Integer.valueOf(t));
            this.rootLayout.performLongClick();
        }
    }

    private double distance(double x1, double y1, double x2, double y2) {
        // Euclidean distance between the two points.
        return Math.sqrt(Math.pow(y2 - y1, 2.0d) + Math.pow(x2 - x1, 2.0d));
    }

    private static int dpToPx(float dp, Context context) {
        // Scales by densityDpi/160 and truncates; for example, 100 dp at 480 dpi gives 300 px.
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    public void setFreeze(boolean freeze) {
        this.frozen = freeze;
    }

    /**
     * Sets the clip view's id to the root id plus a counter, then increments the counter; the
     * first call gives the clip view the same id as the root.
     */
    public void setImageId() {
        this.clipartView.setId(this.rootLayout.getId() + this.imageIdCounter);
        this.imageIdCounter++;
    }

    /**
     * Needs a measured parent: it places the top-left corner at random within [0, parent size -
     * 400) pixels on each axis.
     */
    public void setLocation() {
        this.parentLayout = (RelativeLayout) getParent();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
        params.topMargin = (int) (Math.random() * ((double) (this.parentLayout.getHeight() - 400)));
        params.leftMargin = (int) (Math.random() * ((double) (this.parentLayout.getWidth() - 400)));
        this.rootLayout.setLayoutParams(params);
    }

    /**
     * Counterpart of hideControls; it is called on every touch of the body, frozen or not.
     */
    public void showControls() {
        this.deleteButton.setVisibility(View.VISIBLE);
        this.rotateButton.setVisibility(View.VISIBLE);
        this.scaleButton.setVisibility(View.VISIBLE);
        this.imageView.setVisibility(View.VISIBLE);
        this.opacityButton.setVisibility(View.VISIBLE);
    }
}
