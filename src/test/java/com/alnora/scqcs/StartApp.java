/*
 * Boots the app under Robolectric as a real launch would, follows it to the first working screen
 * of whichever build it is, prints the visible text and writes a PNG of that screen.
 * AppRunner.server is started before anything else, and then the activity is launched. The build
 * type read from GlobalParam chooses the screen to wait for, and it also chooses the screenshot's
 * name.
 */
package com.alnora.scqcs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.total.MainActivity;

/**
 * The start (not part of the normal test run; see README): starts the tour server, launches the manifest's
 * launcher as Android does, runs to the build's first working screen, prints what it shows and saves a
 * screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner.server();
        // App type 1 is read as the single-scene build. Any other value takes the world path,
        // whose first screen is MainActivity.
        boolean single = GlobalParam.getCurrentAppType() == 1;
        Activity first = AppRunner.launch();
        View entry = first.findViewById(R.id.splash_entry);
        if (single && entry.getVisibility() == View.VISIBLE) {
            entry.performClick();   // a first run waits for the user to tap the entry button
        }
        // Up to 60 s of run time for the splash to hand over to the expected activity.
        Activity screen = AppRunner.runUntil(first, single ? AudioTourTestActivityNew.class : MainActivity.class, 60000);
        // Two more seconds on the same screen let anything the screen posted after it opened run
        // before it is read.
        AppRunner.runUntil(screen, screen.getClass(), 2000);
        System.out.println("=== " + (single ? "single-scene" : "world") + " build: " + screen.getClass().getName() + " ===");
        View root = screen.getWindow().getDecorView();
        print(root);
        // The decor view is measured and laid out at the full display size by hand, so draw has
        // bounds to paint into the bitmap.
        int w = screen.getResources().getDisplayMetrics().widthPixels, h = screen.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, and target/ must already exist or
        // FileOutputStream throws.
        File png = new File("target", (single ? "start-single" : "start-world") + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getPath() + " ===");
    }

    /**
     * Walks the tree depth first. A view that is INVISIBLE or GONE hides its whole subtree, and
     * empty text views print nothing.
     */
    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
