/*
 * Serves fixed colour tables for text: a list of sixteen solid colours and fourteen gradients,
 * each gradient an array of ARGB ints. Solid colours come back as a fresh list on every call. Each
 * gradient getter hands out the shared row itself, so getGradient(i) and the matching named getter
 * return the very same array object.
 */
package bma.apps.studio.fruit.utils;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The text colours: the solid swatches and the 14 gradients, in the order of the add-text
 * screen's gradient buttons (TEXT_SHADER_POS).
 */
public class ColorPalettes {

    /**
     * Boxed Integer rather than int so that Arrays.asList yields a List<Integer>; from an int[] it
     * would yield a one-element List<int[]>.
     */
    private static final Integer[] SOLID = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED,
            0xFFFF9800, Color.YELLOW, 0xFF8BC34A, Color.GREEN, 0xFF009688, Color.CYAN, Color.BLUE,
            0xFF3F51B5, 0xFF9C27B0, Color.MAGENTA, 0xFFE91E63, 0xFF795548};

    /**
     * Row 0 holds seven colours and rows 1 to 13 hold two each, so code that reads a row must go
     * by its length.
     */
    private static final int[][] GRADIENTS = {
            {Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF4B0082, 0xFF9400D3},
            {Color.YELLOW, 0xFFFF9800}, {Color.RED, Color.BLUE}, {0xFFFF9800, 0xFFE91E63},
            {0xFF009688, Color.GRAY}, {Color.CYAN, Color.BLUE}, {Color.YELLOW, Color.GREEN},
            {0xFF03A9F4, 0xFF4CAF50}, {0xFFFF5722, 0xFF607D8B}, {0xFFFF5722, 0xFF9C27B0},
            {0xFF009688, 0xFFE91E63}, {0xFF9C27B0, 0xFFFF9800}, {0xFF009688, 0xFF03A9F4},
            {Color.CYAN, 0xFF8BC34A}};

    public static ArrayList<Integer> getSolidColors() {
        // Copies into a new ArrayList on each call, so a caller may add or remove items without
        // touching SOLID or another caller's list.
        return new ArrayList<>(Arrays.asList(SOLID));
    }

    /** Gradient index 0..13, as the getters below. */
    public static int[] getGradient(int index) {
        // No bounds check: an index outside 0..13 throws ArrayIndexOutOfBoundsException. The row
        // is not copied, so a write into it changes that gradient for every later call.
        return GRADIENTS[index];
    }

    public static int[] getRainbowGradient() {
        return GRADIENTS[0];
    }

    public static int[] getYellowOrangeGradient() {
        return GRADIENTS[1];
    }

    public static int[] getRedBlueGradient() {
        return GRADIENTS[2];
    }

    public static int[] getOrangePinkGradient() {
        return GRADIENTS[3];
    }

    public static int[] getTealGreyGradient() {
        return GRADIENTS[4];
    }

    public static int[] getCyanBlueGradient() {
        return GRADIENTS[5];
    }

    public static int[] getYellowGreenGradient() {
        return GRADIENTS[6];
    }

    public static int[] getLtBlueGreenGradient() {
        return GRADIENTS[7];
    }

    public static int[] getDpOrangeBlueGreyGradient() {
        return GRADIENTS[8];
    }

    public static int[] getDpOrangePurpleGradient() {
        return GRADIENTS[9];
    }

    public static int[] getTealPinkGradient() {
        return GRADIENTS[10];
    }

    public static int[] getPurpleOrangeGradient() {
        return GRADIENTS[11];
    }

    public static int[] getTealLightBlueGradient() {
        return GRADIENTS[12];
    }

    public static int[] getCyanLightGreenGradient() {
        return GRADIENTS[13];
    }
}
