/*
 * Runs the picture activities under Robolectric. The first test reads isFinishing right after
 * start, so each screen must finish during its own creation. The second test builds a viewer with
 * two list entries, recreates it, runs the main looper, then taps the first page and checks that
 * the toolbar beside the pager is hidden.
 */
package com.alnora.scqcs.total.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;

/** The picture screens of a detail page: without their data they close; a viewer that Android rebuilds keeps its page. */
@RunWith(RobolectricTestRunner.class)
public class ShowPictureActivityTest {
    private final MyApp app = MyApp.getInstance();

    @Test
    public void withoutTheirDataThePictureScreensClose() {
        // Only id and type are given here, and only position on the next line.
        assertTrue(AppRunner.start(new Intent(app, CityPicturesActivity.class).putExtra("id", 1).putExtra("type", 2)).isFinishing());
        assertTrue(AppRunner.start(new Intent(app, ShowPictureActivity.class).putExtra("position", 0)).isFinishing());
    }

    @Test
    public void aRebuiltViewerStillShowsItsPageAndATapStillHidesTheBar() {
        // Position 0 makes the first pager child the page that is tapped below.
        Intent intent = new Intent(app, ShowPictureActivity.class).putExtra("position", 0)
                .putExtra("list", new ArrayList<>(Arrays.asList("img1", "img2")));
        ActivityController<ShowPictureActivity> viewer = Robolectric.buildActivity(ShowPictureActivity.class, intent).setup();
        // Recreation rebuilds each page's fragment without its click listener.
        viewer.recreate();   // as after a rotation: the pages come back through their empty constructor
        // Lets the rebuilt pager attach its pages before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Activity rebuilt = viewer.get();
        // The pager is looked up by this fixed id, so the test depends on the viewer keeping it.
        ViewGroup pager = (ViewGroup) rebuilt.findViewById(4096);
        // After recreation this tap reaches the activity only through PictureFragment's fallback
        // to its activity as listener.
        pager.getChildAt(0).performClick();
        // Assumes the toolbar is the second child of the pager's parent.
        Toolbar bar = (Toolbar) ((ViewGroup) pager.getParent()).getChildAt(1);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
