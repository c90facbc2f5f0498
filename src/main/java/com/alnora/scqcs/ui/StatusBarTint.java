/*
 * Static helpers that, on API 19 and above, make the status bar translucent and use
 * SystemBarTintManager to draw a tint behind it. tintActivity colours the tint from the app's
 * status-bar colour resource, and fullTintActivity sets its alpha to 0 so content shows through.
 * Below API 19 both do nothing, and any exception is swallowed.
 */
package com.alnora.scqcs.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.alnora.scqcs.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarTint {
    @SuppressLint("InlinedApi")
    public static void tintActivity(Activity aty) {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Window win = aty.getWindow();
                // make the status bar translucent
                win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(aty);
                tintManager.setStatusBarTintEnabled(true);
                // The colour resource is read as a string and parsed; a value parseColor rejects
                // throws and is swallowed, leaving the bar translucent with the tint's default
                // colour.
                int color = Color.parseColor(aty.getString(R.color.color_status_bar));
                tintManager.setStatusBarTintColor(color);
            } catch (Exception ex) {

            }

        }
    }

    @SuppressLint("InlinedApi")
    public static void fullTintActivity(Activity aty) {
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                Window win = aty.getWindow();
                // make the status bar translucent
                win.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                SystemBarTintManager tintManager = new SystemBarTintManager(aty);
                tintManager.setStatusBarTintEnabled(true);
                // Alpha 0 makes the tint view invisible, so the activity's own content shows under
                // the status bar.
                tintManager.setStatusBarAlpha(0f);
            } catch (Exception ex) {
            }
        }
    }

}
