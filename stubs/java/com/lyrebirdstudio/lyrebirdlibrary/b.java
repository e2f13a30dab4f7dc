package com.lyrebirdstudio.lyrebirdlibrary;

/**
 * Stand-in for the photo effects library (not served): the names of the effects that the effect
 * list shows. Index i runs EffectFragment's effect i; the last entry keeps the photo as it is.
 */
public class b {

    public static final String[] a = {"Gray", "Sepia", "Invert", "Bright", "Dark", "Contrast",
            "Fade", "Vivid", "Mute", "Warm", "Cool", "Red", "Green", "Blue", "Cyan", "Magenta",
            "Yellow", "Hue 1", "Hue 2", "Hue 3", "Hue 4", "Hue 5", "Hue 6", "Hue 7", "Hue 8",
            "Hue 9", "Hue 10", "Hue 11", "Night", "Retro", "Lime", "Rose", "Gold", "Silver",
            "Original"};
}
