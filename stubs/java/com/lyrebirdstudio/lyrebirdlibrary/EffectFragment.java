package com.lyrebirdstudio.lyrebirdlibrary;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

/**
 * Stand-in for the photo effects library (not served): effect i is a colour matrix, applied to
 * the pixels of a mutable bitmap in place.
 */
public class EffectFragment {

    /**
     * Per effect: saturation, red, green and blue scale, offset added to each channel, and a
     * rotation in degrees about one colour axis.
     */
    private static final float[][] SPECS = {
            {0, 1, 1, 1, 0, 0}, {0, 1.07f, 0.95f, 0.78f, 10, 0}, {1, -1, -1, -1, 255, 0},
            {1, 1, 1, 1, 40, 0}, {1, 0.7f, 0.7f, 0.7f, 0, 0}, {1, 1.5f, 1.5f, 1.5f, -64, 0},
            {0.7f, 0.8f, 0.8f, 0.8f, 40, 0}, {1.8f, 1, 1, 1, 0, 0}, {0.4f, 1, 1, 1, 0, 0},
            {1, 1.1f, 1, 0.85f, 0, 0}, {1, 0.85f, 1, 1.1f, 0, 0}, {1, 1.3f, 0.9f, 0.9f, 0, 0},
            {1, 0.9f, 1.3f, 0.9f, 0, 0}, {1, 0.9f, 0.9f, 1.3f, 0, 0}, {1, 0.8f, 1.1f, 1.1f, 0, 0},
            {1, 1.1f, 0.8f, 1.1f, 0, 0}, {1, 1.1f, 1.1f, 0.8f, 0, 0},
            {1, 1, 1, 1, 0, 30}, {1, 1, 1, 1, 0, 60}, {1, 1, 1, 1, 0, 90}, {1, 1, 1, 1, 0, 120},
            {1, 1, 1, 1, 0, 150}, {1, 1, 1, 1, 0, 180}, {1, 1, 1, 1, 0, 210},
            {1, 1, 1, 1, 0, 240}, {1, 1, 1, 1, 0, 270}, {1, 1, 1, 1, 0, 300},
            {1, 1, 1, 1, 0, 330}, {0, 0.6f, 0.8f, 1, 0, 0}, {0.6f, 1.1f, 1, 0.8f, 20, 0},
            {1, 0.9f, 1.2f, 0.7f, 0, 0}, {1, 1.2f, 0.85f, 0.95f, 0, 0},
            {1, 1.2f, 1.05f, 0.6f, 0, 0}, {0, 0.95f, 0.97f, 1.05f, 20, 0}};

    /** The effects' colour matrices; null until a() builds them. */
    public static float[][] d;

    public static void a() {
        float[][] matrices = new float[SPECS.length][];
        for (int i = 0; i < SPECS.length; i++) {
            float[] s = SPECS[i];
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(s[0]);
            matrix.postConcat(new ColorMatrix(new float[]{s[1], 0, 0, 0, s[4], 0, s[2], 0, 0, s[4],
                    0, 0, s[3], 0, s[4], 0, 0, 0, 1, 0}));
            if (s[5] != 0) {
                ColorMatrix rotation = new ColorMatrix();
                rotation.setRotate(i % 3, s[5]);
                matrix.postConcat(rotation);
            }
            matrices[i] = matrix.getArray();
        }
        d = matrices;
    }

    /**
     * Applies effect index to the mutable bitmap.
     */
    public static void a(int index, Bitmap bitmap) {
        if (d == null) {
            a();
        }
        float[] m = d[index];
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            int[] out = new int[4];
            for (int row = 0; row < 4; row++) {
                float v = m[row * 5] * r + m[row * 5 + 1] * g + m[row * 5 + 2] * b
                        + m[row * 5 + 3] * a + m[row * 5 + 4];
                out[row] = Math.max(0, Math.min(255, Math.round(v)));
            }
            pixels[i] = out[3] << 24 | out[0] << 16 | out[1] << 8 | out[2];
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
