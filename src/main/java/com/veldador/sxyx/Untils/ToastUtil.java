/*
 * init must run before the one-argument showToast, since appContext is otherwise null. Keeping the
 * application context avoids holding an activity.
 */
package com.veldador.sxyx.Untils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void showToast(String msg) {
        showToast(appContext, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
