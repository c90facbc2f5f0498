/*
 * Opens the China-city list of MoreActivity against the test server and scrolls its grid to the
 * end twice to drive the paging. The first scroll brings the second page, one city, making 11
 * items. The second asks for a third page, which is empty, so a "no more" toast shows while the
 * count and the network-error view stay as they were.
 */
package com.alnora.scqcs.total;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;

/** The paged "more" list, as the Destination tab opens it for China cities (11 in the seed, 10 a page). */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Test
    public void scrollingToTheEndLoadsTheSecondPageThenSaysNoMore() throws Exception {
        AppRunner.server();
        MyApp app = MyApp.getInstance();
        MoreActivity more = (MoreActivity) AppRunner.start(
                new Intent(app, MoreActivity.class).putExtra("data", MoreActivity.LOCAL_CITY));
        RecyclerView grid = (RecyclerView) more.findViewById(R.id.rv_main);

        // The first page arrives asynchronously, so the test waits before counting.
        AppRunner.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals("Hangzhou", name(grid.getChildAt(0)));

        // 100000 px is far past the grid's content, so this reaches the last row, which starts the
        // load of the next page.
        grid.scrollBy(0, 100000);
        AppRunner.waitFor(() -> grid.getAdapter().getItemCount() > 10);
        assertEquals(11, grid.getAdapter().getItemCount());
        // on to the new end: Xiamen shows, and the third page, which is empty, says there is no more
        grid.scrollBy(0, 100000);
        // Runs the layout and the callbacks the scroll posted before the last child is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Xiamen", name(grid.getChildAt(grid.getChildCount() - 1)));
        AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.no_more), ShadowToast.getTextOfLatestToast());
        assertEquals(11, grid.getAdapter().getItemCount());
        // An empty page does not show the no-network view.
        assertEquals(View.GONE, more.findViewById(R.id.tv_no_network).getVisibility());
    }

    private static String name(View cell) {
        // Cells mark their name view with the tag "textView".
        return ((TextView) cell.findViewWithTag("textView")).getText().toString();
    }
}
