/*
 * A sticker that shows one drawable; StickerView supplies all the dragging, scaling, rotating and
 * opacity handling.
 */
package bma.apps.studio.fruit.StickUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * A sticker picture (a smiley), 300 by 300 pixels to begin with.
 */
public class ClipArt extends StickerView {

    public ClipArt(Context context, Drawable drawable, SeekBar opacitySeekBar, LinearLayout mainToolbar,
                   LinearLayout opacityPanel, LinearLayout frameMenu, LinearLayout effectMenu) {
        // The toolbar and opacity panel arrive in the opposite order to StickerView's constructor
        // and are passed on in its order.
        super(context, opacitySeekBar, opacityPanel, mainToolbar, frameMenu, effectMenu);
        ((ImageView) contentView).setImageDrawable(drawable);
        // With no layout rules, the sticker starts at the parent's top-left corner until it is
        // dragged.
        setLayoutParams(new RelativeLayout.LayoutParams(300, 300));
    }

    public void hideControls() {
        setControlItemsHidden();
    }
}
