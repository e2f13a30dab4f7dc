package com.standlib.imagetasklib.bitmaputils;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the image task library's message helper: shows a short toast.
 */
public class MessageHelper {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int messageRes) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show();
    }
}
