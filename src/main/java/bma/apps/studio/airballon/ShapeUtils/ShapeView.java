/*
 * A draggable, resizable, rotatable overlay that shows a bitmap as the background of an inner
 * ImageView, with handle buttons for delete, scale, rotate and opacity. Dragging the body moves it
 * by changing RelativeLayout margins. The scale handle grows or shrinks width and height by the
 * same amount, and the rotate handle sets the view rotation from the finger's angle around the
 * centre. While frozen, every edit is ignored, although touching the body still shows the handles.
 * It must sit inside a RelativeLayout, because drag, rotate, delete and setLocation cast
 * getParent() to one, and it edits the shared AppState.shapeItems list and the caller's panels.
 */
package bma.apps.studio.airballon.ShapeUtils;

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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import bma.apps.studio.airballon.utils.AppState;
import bma.apps.studio.leaf.R;

import java.util.ArrayList;

public class ShapeView extends RelativeLayout {

	public interface ShapeChangeListener {

		void onShapeChanged();

	}

	public static final String LOG_TAG = "com.knef.stickerView";

	//Default Sticker handler size parameters
	private static final int MIN_SIZE_DP = 100;
	private static final int DEFAULT_PADDING = 30;


	Bitmap stickerBitmap;
	RelativeLayout parentView;
    Bitmap bitmap;
    Context context;
    int initialWidth,initialHeight;
    public LayoutInflater inflater;

	/**
	 * The view centre in screen coordinates, captured when the scale gesture goes down. Each move
	 * measures distance and direction from it.
	 */
	private double centerX, centerY;
	private float startX = -1, startY = -1;

	/**
	 * The pointer's raw position at the previous scale event. Each move's step is measured from
	 * here, and the value is updated at the end of every move.
	 */
	private float lastRawX = -1;
    private float lastRawY = -1;
    private double startWidth = -1;
    private double startHeight = -1;
	private float prevRawX = -1;
	private float prevRawY = -1;
	private float touchRawX = -1;
	private float touchRawY = -1;

    private float pivotX = -1;
	private float pivotY = -1;

	int imageIdCounter;
	int shapeProgress;

	/**
	 * When true, drag, scale, rotate, delete, opacity and colour changes do nothing; set through
	 * setFreeze.
	 */
	boolean frozen = false;

	/**
	 * dragOffsetX/Y are shared by two gestures: the body drag stores the finger-to-margin offset,
	 * and the rotate handle stores the vector from the centre to the finger with y flipped.
	 * pivotCenterX/Y hold the centre in parent coordinates when a rotation starts.
	 */
	int dragOffsetX, dragOffsetY,pivotCenterX,pivotCenterY;
	RelativeLayout contentLayout,rootLayout;

	ImageButton deleteButton, rotateButton,scaleButton,opacityButton;
	ImageView topHandle,bottomHandle,leftHandle,rightHandle;
	ImageView borderImage,clipArtView;
	RelativeLayout.LayoutParams layoutParams;
	int alpha = 0;
	LinearLayout progressLayout,rotateLayout,opacityLayout,menuLayout;
	SeekBar opacitySeekBar;
	int sourceIndex,sourceCount;
	/**
	 * The view's rotation when the rotate gesture went down; each move adds its angle to this base
	 * instead of accumulating step by step.
	 */
	float rotation;

	/**
	 * The panels passed in are only toggled by the delete and opacity buttons. The view does not
	 * add itself to a parent, so the caller must do that before dragging or setLocation.
	 */
	public ShapeView(Context context, Bitmap bitmap, SeekBar opacitySeekBar, LinearLayout progressLayout, LinearLayout menuLayout, LinearLayout opacityLayout, LinearLayout rotateLayout) {
		super(context);

		this.context = context;
		this.rootLayout = this;
		this.bitmap = bitmap;
		this.progressLayout = progressLayout;
		this.opacitySeekBar = opacitySeekBar;
		this.menuLayout = menuLayout;
		this.opacityLayout = opacityLayout;
		this.rotateLayout = rotateLayout;

		this.dragOffsetX = 0;
		this.dragOffsetY = 0;
		this.pivotCenterX = 0;
		this.pivotCenterY = 0;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with this view as root and attached, so the findViewById calls below search
		// this view's children.
		inflater.inflate(R.layout.shape, this, true);

		deleteButton = (ImageButton) findViewById(R.id.del);
		rotateButton = (ImageButton) findViewById(R.id.rotate);
		scaleButton = (ImageButton) findViewById(R.id.sacle);
		opacityButton = (ImageButton) findViewById(R.id.opacity);
		borderImage = (ImageView) findViewById(R.id.image);

		// Starts at 500×500 px, and the scale handle later changes this same params object in
		// place.
		this.layoutParams = new RelativeLayout.LayoutParams(500,500);
		this.rootLayout.setLayoutParams(layoutParams);
        this.clipArtView = (ImageView) findViewById(R.id.clipart);

		BitmapDrawable drawable = new BitmapDrawable(getResources(), this.bitmap);
        // Set as the background rather than the image source, so opacity and colour filters act
        // through getBackground() and the bitmap stretches with the view size.
        this.clipArtView.setBackground(drawable);

		setOnTouchListener(new OnTouchListener() {
			private final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDoubleTap(MotionEvent e) {

					return false;
				}
			});
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Runs before the frozen check, so even a frozen view shows its handles when
				// touched.
				showButtons();
				if (!frozen){
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							rootLayout.invalidate();
							gestureDetector.onTouchEvent(event);
							rootLayout.bringToFront();
							rootLayout.performClick();

							// Stores the finger's distance from the left and top margins so the
							// view moves with the finger instead of jumping. For example, a touch
							// at raw x 300 with leftMargin 250 gives an offset of 50, and moving
							// to 400 sets leftMargin to 350.
							dragOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
							dragOffsetY = (int) (event.getRawY() - layoutParams.topMargin);

							break;
						case MotionEvent.ACTION_MOVE:
							int x = (int) event.getRawX();
							int y = (int) event.getRawY();

							parentView = (RelativeLayout) getParent();

							// Up to two thirds of the view may leave the left edge, and at least a
							// third must stay inside on the right. For a 300-px view in a 1080-px
							// parent, leftMargin is accepted strictly between -200 and 980.
							// Positions outside that range are dropped rather than clamped, so
							// that axis keeps its last value.
							if (x - dragOffsetX > -(rootLayout.getWidth() * 2/ 3) && x - dragOffsetX < (parentView.getWidth() - rootLayout.getWidth() / 3)) {
								layoutParams.leftMargin = x - dragOffsetX;
							}
							if (y - dragOffsetY > -(rootLayout.getHeight() * 2 / 3) && y - dragOffsetY < parentView.getHeight() - rootLayout.getHeight()/ 3) {
								layoutParams.topMargin = y - dragOffsetY;
							}
                            layoutParams.rightMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            layoutParams.bottomMargin = context.getResources().getInteger(R.integer.layout_group_margin);
                            rootLayout.setLayoutParams(layoutParams);
							break;
					}
					return true;
				}
				else {
					return true; //Clipart is frozen
				}
			}
		});

		scaleButton.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!frozen) {

					layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN: {
							//Save the start position and size of the view
							startX = getX();
							startY = getY();
							lastRawX = event.getRawX();
							lastRawY = event.getRawY();
							startWidth = getLayoutParams().width;
							startHeight = getLayoutParams().height;
							prevRawX = event.getRawX();
							prevRawY = event.getRawY();

							//Get the center of the view in screen coordinates
							centerX = getX() + ((View) getParent()).getX() + getWidth() / 2f;
							int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
							double statusBarHeight = 0;

							if (statusBarResId > 0) {
								statusBarHeight = getResources().getDimensionPixelSize(statusBarResId);
							}
							centerY = getY() + ((View) getParent()).getY() + statusBarHeight + getHeight() / 2f;
							break;
						}
						case MotionEvent.ACTION_MOVE: {
							touchRawX = event.getRawX();
							touchRawY = event.getRawY();

							// Compares the direction of this move step with the direction from the
							// centre to the previous pointer. A difference near 0° or 180° means
							// the finger moves along the radius. For example, with the centre at
							// (500,500) and a move from (600,600) to (610,610), both directions
							// are 45° and the distance grows, so the view scales up.
							double angleStart = Math.atan2(touchRawY - lastRawY, touchRawX - lastRawX);
							double angleNow = Math.atan2((lastRawY - centerY), (lastRawX - centerX));
							double angle_diff = Math.abs(angleStart - angleNow) * 180 / Math.PI;
							Log.v(LOG_TAG, "angle_diff: " + angle_diff);
							if (angle_diff > 180) angle_diff = 360 - angle_diff; // directions either side of +/-180 degrees are close
							double distanceStart = distance(centerX, centerY, lastRawX, lastRawY);
							double distanceNow = distance(centerX, centerY, event.getRawX(), event.getRawY());

//							Get the min size for the Handler
							int minSize = dpToPx(MIN_SIZE_DP, getContext());

//                          Scale up
							if (distanceNow > distanceStart && (angle_diff < 25 || Math.abs(angle_diff - 180) < 25)) {
								// The step is the larger axis displacement, rounded and added to
								// both width and height. A move of (10,4) adds 10 px to each side.
								double scale = Math.round(Math.max((double) Math.abs(event.getRawX() - lastRawX), (double) Math.abs(event.getRawY() - lastRawY)));
								getLayoutParams().width += scale;
								getLayoutParams().height += scale;
								onScaled(true);
							} else {
//                          Scale down
								if (distanceNow < distanceStart && (angle_diff < 25 || Math.abs(angle_diff - 180) < 25)) {
									// Shrinking is checked against the size before the step, so
									// one large step can take a side below half of minSize.
									if (getLayoutParams().width > minSize / 2 && getLayoutParams().height > minSize / 2) {
										double scale = Math.round(Math.max((double) Math.abs(event.getRawX() - lastRawX), (double) Math.abs(event.getRawY() - lastRawY)));

										getLayoutParams().width -= scale;
										getLayoutParams().height -= scale;
										onScaled(false);
									}
								}

							}
							angleStart = Math.atan2(event.getRawY() - centerY, event.getRawX() - centerX);
							// onScaled and onRotated are empty hooks here, meant for subclasses to
							// override.
							onRotated();
							prevRawX = touchRawX;
							prevRawY = touchRawY;
							lastRawX = event.getRawX();
							lastRawY = event.getRawY();

							postInvalidate();
							// Needed because width and height were changed on the params object
							// without calling setLayoutParams.
							requestLayout();
							break;
						}
					}
				}
				return true;
			}
		});

		rotateButton.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (!frozen) {
					layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
					parentView = (RelativeLayout) getParent();

					int location[] = new int[2];
					// Raw coordinates are shifted by the parent's screen position so they match
					// the margin-based centre.
					parentView.getLocationOnScreen(location);

					final int x = (int) event.getRawX() - location[0];
					final int y = (int) event.getRawY() - location[1];

					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							rootLayout.invalidate();
							rotation = rootLayout.getRotation();

							// The margins plus half the size give the centre, which is also the
							// view's default rotation pivot.
							pivotCenterX = layoutParams.leftMargin + getWidth() / 2;
                            pivotCenterY = layoutParams.topMargin + getHeight() / 2;

							dragOffsetX = x - pivotCenterX;
							// The y term is flipped (centre minus touch) so that atan2 works with
							// y pointing up.
							dragOffsetY = pivotCenterY - y;
							break;
						case MotionEvent.ACTION_MOVE:

							pivotX = pivotCenterX;
                            pivotY = pivotCenterY;

//                        The angle for each move event calculated we used atan2 (y, x) which will return the
//                        angle between the X axis of the polar coordinates system and a line
//                        From the pivot point (center of the RootLayout) to specific point. (x, y) is the moved point.
							int angleRad = (int) (Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX)) - Math.toDegrees(Math.atan2((pivotY - y), (x - pivotX))));
							if (angleRad < 0) {
								angleRad += 360;
							}
							rootLayout.setRotation((rotation + angleRad) % 360);
							break;
					}
					return true;
				}
				else {
					return true;
				}
			}
		});

		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!frozen) {
					parentView = (RelativeLayout) getParent();
					parentView.performClick();
					// Removes this view from its parent. The matching AppState entry is removed
					// below by comparing ids.
					parentView.removeView(rootLayout);

					ArrayList<ShapeItem>  imageItems = AppState.shapeItems;

					// The size is checked before removal, so a size of 1 means the last shape is
					// being deleted; the main menu then returns and the rotate panel hides.
					if(AppState.shapeItems.size() == 1){
						menuLayout.setVisibility(VISIBLE);
                        rotateLayout.setVisibility(GONE);
					}


					if (imageItems.size() != 0)
						for (int i = 0; i < imageItems.size(); i++) {
							if (imageItems.get(i).getId() == rootLayout.getId()) {
								imageItems.remove(i);
							}
						}
					else
					{
						imageItems.clear();
						Log.e(" ShapeView Else Size","0");
					}
				}
			}
		});

		opacityButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!frozen) {
					// Switches the bottom bar to the opacity slider. The shared SeekBar's listener
					// is replaced on each tap, so it controls only the view whose opacity button
					// was tapped last.
					menuLayout.setVisibility(GONE);
					opacityLayout.setVisibility(GONE);
					rotateLayout.setVisibility(GONE);
					progressLayout.setVisibility(VISIBLE);
					opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
						@Override
						public void onProgressChanged(SeekBar seekBar, final int progress, boolean isChangeByUser) {
							alpha = progress;

							// The progress value is used directly as the drawable alpha, where 0
							// is transparent and 255 is opaque.
							clipArtView.getBackground().setAlpha(alpha);
							setShapeProgressValue(alpha);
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
	 * The last value from the opacity slider, which stays 0 until the slider moves; setOpacity
	 * does not update it.
	 */
	public int getShapeProgressValue() {
		return shapeProgress;
	}

	public void setShapeProgressValue(int shapeProgressValue) {
		this.shapeProgress = shapeProgressValue;

	}
	/**
	 * Uses INVISIBLE rather than GONE, so the handles still take up space and the overlay's layout
	 * does not shift.
	 */
	public void hideButtons(){
		deleteButton.setVisibility(INVISIBLE);
		rotateButton.setVisibility(INVISIBLE);
		scaleButton.setVisibility(INVISIBLE);
		borderImage.setVisibility(INVISIBLE);
		opacityButton.setVisibility(INVISIBLE);
	}
    public ImageView getImageView() {
        return this.clipArtView;
    }
    public float getOpacity() {
        // Returns the drawable's 0–255 alpha as a fraction; for example, 128 gives about 0.5.
        return clipArtView.getBackground().getAlpha() / 255f;
    }
	public void setOpacity(int opacity) {
		if (!frozen) {
            Log.e("freeze", ""+frozen);
            clipArtView.getBackground().setAlpha(opacity);
		}
	}
	public void setColor(int color) {

		if (!frozen) {
			// Each output channel is the weighted sum 0.33·(R+G+B) plus the chosen colour's
			// channel, so the image is turned grey and then tinted; alpha passes through
			// unchanged. For pure red, a pixel summing to 300 becomes (255, 99, 99) after
			// clamping.
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[]
					{  0.33f, 0.33f, 0.33f, 0, Color.red(color),
                            0.33f, 0.33f, 0.33f, 0, Color.green(color),
                            0.33f, 0.33f, 0.33f, 0, Color.blue(color),
                            0,       0,           0,     1,     0
                    });

            clipArtView.getBackground().setColorFilter(filter);
            // The tag keeps the applied colour so callers can read it back from the image view.
            clipArtView.setTag(color);
			// Triggers any long-click listener the caller has set on this view, letting it react
			// to a colour change.
			rootLayout.performLongClick();
		}
	}

	protected void onScaled(boolean b) {
	}

	protected void onRotated() {
	}

	private double distance(double fx, double fy, double sx, double sy) {
		// Euclidean distance between (fx,fy) and (sx,sy), used to tell whether the pointer moved
		// away from or toward the centre.
		return Math.sqrt(Math.pow((sy - fy), 2) + Math.pow((sx - fx), 2));
	}

	/*----------------------------------------------------------------*/
	//Function to convert the DP to PX
	private static int dpToPx(float dp, Context context) {
		// Scales dp by densityDpi/160 and truncates the result; 100 dp at 480 dpi gives 300 px.
		return (int) (dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
	}
	/*----------------------------------------------------------------*/
	public void setFreeze(boolean isFrozen) {
		this.frozen = isFrozen;
	}

	public void setImageId() {
		// The inner image id is the root id plus a counter that increases on each call. The root
		// id must be set first, or the ids start from the default id.
		this.clipArtView.setId(this.rootLayout.getId() + imageIdCounter);
		this.imageIdCounter++;
	}
	public void setLocation() {
		int ax, ay;

		parentView = (RelativeLayout) getParent();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.rootLayout.getLayoutParams();
		// Picks random top and left margins that keep a 400-px strip free at the bottom and right;
		// in a 1080-px-wide parent, leftMargin falls in [0, 680). The view must already be
		// attached and its parent laid out, otherwise the parent size is 0 and the margins come
		// out negative.
		ay = (int) (Math.random() * (parentView.getHeight() - 400));
		ax = (int) (Math.random() * (parentView.getWidth() - 400));

		params.topMargin = ay;
        params.leftMargin = ax;
        rootLayout.setLayoutParams(params);
	}
	public void showButtons() {
		deleteButton.setVisibility(VISIBLE);
		rotateButton.setVisibility(VISIBLE);
		scaleButton.setVisibility(VISIBLE);
		borderImage.setVisibility(VISIBLE);
		opacityButton.setVisibility(VISIBLE);
	}
}
