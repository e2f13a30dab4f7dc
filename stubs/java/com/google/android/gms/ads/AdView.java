package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' banner (ad services are not rebuilt here): a plain grey box
 * that says "Ad". It loads nothing.
 */
public class AdView extends TextView {

    /**
     * Here the attributes only style a TextView. The Google Mobile Ads AdView reads its ad size
     * and ad unit id from them and shows nothing until an ad request is loaded.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }
}
