/*
 * Shows the given text as a short toast, which needs a thread with a Looper.
 */
package com.renvoza.onelogin.utils;

import android.content.Context;
import android.widget.Toast;

public class Utils {

    public static void toastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
