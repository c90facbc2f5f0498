/*
 * Launches the app against the test server until MainActivity is up, then reads each of the three
 * tab fragments' lists as text through the lists' own adapters. holderAt builds and binds one row
 * detached from the screen. shown does that for every position, and collect walks each row's views
 * depth-first, descending into nested RecyclerViews through their adapters, so the assertions see
 * all rows, not only those laid out. Each test starts the server before the launch, because the
 * tabs fill from what it answers. A "More" click is followed to the intent or MoreActivity it
 * starts.
 */
package com.alnora.scqcs.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.fragment.DestinationFragment;
import com.alnora.scqcs.total.fragment.MainFragment;
import com.alnora.scqcs.total.fragment.RouteFragment;
import com.alnora.scqcs.total.model.SceneObject;

/** The three tabs of MainActivity show the catalogue the tour server sent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabShowsTheCatalogueFromTheServer() throws Exception {
        AppRunner.server();
        // runUntil follows the activities started from the launched one until a MainActivity
        // appears, waiting up to 30000 ms; the cast holds because that class is the one asked for.
        MainActivity main = (MainActivity) AppRunner.runUntil(AppRunner.launch(), MainActivity.class, 30000);
        // The checks below take the fragments in the order Index, Destination, Route, and each
        // instanceof check confirms one slot.
        List<Fragment> tabs = main.getSupportFragmentManager().getFragments();
        MyApp app = MyApp.getInstance();

        // Index: the recommended scenes (Kiyomizu-dera is not recommended) and the themes
        List<String> index = shown(list(tabs.get(0)));
        assertTrue(tabs.get(0) instanceof MainFragment);
        assertTrue(index.containsAll(Arrays.asList("West Lake", "Lingyin Temple", "Humble Administrator's Garden",
                "Lakes and water towns", "Temples")));
        assertFalse(index.contains("Kiyomizu-dera"));

        // Destination: hot (all) cities, China cities (first page of 10), other cities, each after its title and "More"
        assertTrue(tabs.get(1) instanceof DestinationFragment);
        List<String> destination = shown(list(tabs.get(1)));
        // china and other are the positions of the China and other-city group titles in the
        // flattened texts; indexOf gives -1 if a title is missing, and the subList calls below
        // then fail.
        int china = destination.indexOf(app.getString(R.string.local_city)), other = destination.indexOf(app.getString(R.string.foreign_city));
        assertEquals(app.getString(R.string.hot_city), destination.get(0));
        // Positions 2 to 4 skip the hot title at 0 and its "More" at 1; the same +2 offset is used
        // after the China and other titles.
        assertEquals(Arrays.asList("Hangzhou", "Suzhou", "Kyoto"), destination.subList(2, 5));
        assertEquals(Arrays.asList("Hangzhou", "Suzhou", "Nanjing"), destination.subList(china + 2, china + 5));
        // The China group fills 12 positions (its title, its "More" and a first page of 10
        // cities), so the other-city title sits at china + 12.
        assertEquals(12, other - china);
        // Running to the end of the list shows that Kyoto is the last text in the tab.
        assertEquals(Arrays.asList("Kyoto"), destination.subList(other + 2, destination.size()));
        // "More" on the China title (row 11, after the hot title and its 10 cities) opens the paged list of China cities
        holderAt(list(tabs.get(1)), 11).findViewById(R.id.v_more).performClick();
        // Robolectric's getNextStartedActivity removes the intent it returns, so this sees only
        // what the click started.
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // The -1 default makes a missing "data" extra fail instead of matching a real list kind.
        assertEquals(MoreActivity.LOCAL_CITY, more.getIntExtra("data", -1));

        // Route: the recommended routes 41-43
        assertTrue(tabs.get(2) instanceof RouteFragment);
        List<String> route = shown(list(tabs.get(2)));
        assertTrue(route.containsAll(Arrays.asList("Two days in Hangzhou", "A day in the Suzhou gardens", "Kyoto temples")));
        // containsAll ignores order, so the order of the first and last routes is checked here.
        assertTrue(route.indexOf("Two days in Hangzhou") < route.indexOf("Kyoto temples"));
    }

    @Test
    public void aSceneBannerOpensThatScenesDetail() throws Exception {
        AppRunner.server();
        MainActivity main = (MainActivity) AppRunner.runUntil(AppRunner.launch(), MainActivity.class, 30000);
        // The banner pager is in the Index list's first laid-out child, read from the live list
        // rather than from holderAt, so it holds its own laid-out pages.
        ViewPager banner = (ViewPager) list(main.getSupportFragmentManager().getFragments().get(0)).getChildAt(0).findViewById(R.id.vp_top);
        banner.getChildAt(1).performClick();   // the second banner, of type 2: the scene West Lake
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // Polled, because the click may start the detail page only after later work on the main
        // thread.
        AppRunner.waitFor(() -> (next[0] = shadowOf(MyApp.getInstance()).getNextStartedActivity()) != null);
        assertEquals(DetailActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("West Lake", ((SceneObject) next[0].getSerializableExtra("object")).getName());
    }

    @Test
    public void theFirstDestinationGroupsMoreListsTheSameCities() throws Exception {
        AppRunner.server();
        MainActivity main = (MainActivity) AppRunner.runUntil(AppRunner.launch(), MainActivity.class, 30000);
        RecyclerView destination = list(main.getSupportFragmentManager().getFragments().get(1));
        holderAt(destination, 0).findViewById(R.id.v_more).performClick();
        MoreActivity more = (MoreActivity) AppRunner.runUntil(main, MoreActivity.class, 5000);
        RecyclerView grid = (RecyclerView) more.findViewById(R.id.rv_main);
        AppRunner.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // subList(2, 12) is the ten hot cities after the hot title and its "More", compared with
        // the whole first page of the grid.
        assertEquals(shown(destination).subList(2, 12), shown(grid));
    }

    /**
     * Each tab's list has the id rv_main; getView is null until the fragment's view exists, so
     * call this only once MainActivity is up.
     */
    private static RecyclerView list(Fragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.rv_main);
    }

    /** The row at position, made and bound by the list's own adapter (as the list does when it comes on screen). */
    private static View holderAt(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is made by the adapter for this position's view type and is never attached,
        // so the list on screen is left unchanged.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The texts of every row of the list, nested lists included, in order (all rows, not only those on screen). */
    private static List<String> shown(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Each position gets a fresh holder, so a list of n items builds n rows.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            collect(holderAt(list, i), texts);
        }
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        // Views that are invisible or gone add nothing, and neither do their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text is taken whole, and an empty one adds nothing, since a TextView is
        // not a ViewGroup.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            texts.add(((TextView) v).getText().toString());
        } else if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null) {
            texts.addAll(shown((RecyclerView) v));
        } else if (v instanceof ViewGroup) {
            // Children are walked in index order, which keeps the texts in layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
