/*
 * The sticker frame shared by ClipArt and StickerTextView. It inflates the content, border and
 * four buttons, then wires every gesture in the constructor, each one writing the sticker's own
 * layout params or rotation. Dragging moves it by its margins, the corner buttons resize and turn
 * it, delete removes it from its parent, and the opacity button hands the shared seek bar to this
 * sticker. Subclasses swap the content through setContent, and the editors hide the controls with
 * setControlItemsHidden.
 */
package bma.apps.studio.fruit.StickUtils;

import android.content.Context;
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

/**
 * Base of the stickers placed over the photos: dragged by itself, scaled and rotated by its
 * corner buttons, deleted, and made transparent with the shared opacity seek bar (0 to 255).
 */
public class StickerView extends RelativeLayout {

    /**
     * Pixel floor for width and height when scaling, so a sticker cannot shrink below 60 by 60.
     */
    private static final int MIN_SIZE = 60;
    /**
     * Package-private so subclasses can set or replace it; opacity changes only this view's alpha,
     * so the border and buttons stay opaque.
     */
    View contentView;
    ImageView borderView;
    ImageButton deleteButton, rotateButton, scaleButton, opacityButton;
    /**
     * Gesture state kept between events: the grab offset for dragging, the last raw point for
     * scaling, and the angle and rotation at the press for turning.
     */
    private float touchOffsetX, touchOffsetY, lastRawX, lastRawY, startAngle, startRotation;

    public StickerView(Context context, final SeekBar opacitySeekBar, final LinearLayout opacityPanel,
                       final LinearLayout mainToolbar, final LinearLayout frameMenu,
                       final LinearLayout effectMenu) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.shape, this, true);
        contentView = findViewById(R.id.clipart);
        borderView = (ImageView) findViewById(R.id.image);
        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        opacityButton = (ImageButton) findViewById(R.id.opacity);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // The same params object is changed on press and handed back with setLayoutParams
                // on move, so the new margins and the removed rule take effect at the first move.
                LayoutParams params = (LayoutParams) getLayoutParams();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bringToFront();
                    // The editors' click listeners hide every sticker's controls first.
                    performClick();
                    showControls();
                    // From here on the sticker is placed by its margins alone.
                    params.leftMargin = getLeft();
                    params.topMargin = getTop();
                    params.removeRule(CENTER_IN_PARENT);
                    // The offset between finger and margin keeps the grab point fixed: with
                    // leftMargin 100 and a press at raw x 250 the offset is 150, so a move to 300
                    // sets leftMargin to 150.
                    touchOffsetX = event.getRawX() - params.leftMargin;
                    touchOffsetY = event.getRawY() - params.topMargin;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    params.leftMargin = (int) (event.getRawX() - touchOffsetX);
                    params.topMargin = (int) (event.getRawY() - touchOffsetY);
                    setLayoutParams(params);
                }
                // Consuming every event keeps the following move events coming to this listener.
                return true;
            }
        });

        scaleButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Dragging the corner outwards grows the sticker by the mean of the two moves.
                    float change = (event.getRawX() - lastRawX + event.getRawY() - lastRawY) / 2;
                    ViewGroup.LayoutParams params = getLayoutParams();
                    params.width = Math.max(MIN_SIZE, (int) (getWidth() + change));
                    params.height = Math.max(MIN_SIZE, (int) (getHeight() + change));
                    setLayoutParams(params);
                }
                // Stored on every event, the press included, so the first move is measured from
                // where the finger went down.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            }
        });

        rotateButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int[] location = new int[2];
                ((View) getParent()).getLocationOnScreen(location);
                // This is the angle from the sticker's unrotated centre to the finger in screen
                // coordinates; the parent's screen position plus getX and getY gives the sticker's
                // corner.
                double angle = Math.toDegrees(Math.atan2(
                        event.getRawY() - location[1] - getY() - getHeight() / 2f,
                        event.getRawX() - location[0] - getX() - getWidth() / 2f));
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startAngle = (float) angle;
                    startRotation = getRotation();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A press at 30 degrees with rotation 10, then a move to 75, gives (10 + 75 -
                    // 30 + 360) % 360 = 55; the added 360 keeps a backward turn from going
                    // negative.
                    setRotation((startRotation + (float) angle - startAngle + 360) % 360);
                }
                return true;
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ViewGroup) getParent()).removeView(StickerView.this);
            }
        });

        opacityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mainToolbar.setVisibility(GONE);
                frameMenu.setVisibility(GONE);
                effectMenu.setVisibility(GONE);
                opacityPanel.setVisibility(VISIBLE);
                // The seek bar is shared: the sticker whose button was pressed last follows it.
                opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Progress 0 to 255 maps to alpha 0 to 1, so 128 gives about 0.5.
                        contentView.setAlpha(progress / 255f);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
        });
    }

    /** Puts view in the place of the sticker's content, under the same id. */
    void setContent(View view) {
        // The replacement takes the old content's index, id and layout params, so lookups by
        // R.id.clipart and its stacking under the border and buttons stay as they were.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        int index = parent.indexOfChild(contentView);
        parent.removeViewAt(index);
        view.setId(R.id.clipart);
        parent.addView(view, index, contentView.getLayoutParams());
        contentView = view;
    }

    public void setControlItemsHidden() {
        setControlsVisibility(INVISIBLE);
    }

    void showControls() {
        setControlsVisibility(VISIBLE);
    }

    /**
     * INVISIBLE keeps the controls' space in the layout, so hiding them does not move or resize
     * the content.
     */
    private void setControlsVisibility(int visibility) {
        borderView.setVisibility(visibility);
        deleteButton.setVisibility(visibility);
        rotateButton.setVisibility(visibility);
        scaleButton.setVisibility(visibility);
        opacityButton.setVisibility(visibility);
    }
}
