/*
 * Stand-in for githang's status-bar-compat library (StatusBarCompat), which no registry here serves.
 * Sets the activity window's status bar colour and its light-status-bar appearance (dark icons on
 * a light bar) through the Window API.
 */
package com.githang.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarCompat {

    private StatusBarCompat() {
    }

    /**
     * Paints the status bar with {@code color}; {@code lightStatusBar} asks for dark status-bar
     * icons (for a light colour such as white), false for light icons.
     */
    public static void setStatusBarColor(Activity activity, int color, boolean lightStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
