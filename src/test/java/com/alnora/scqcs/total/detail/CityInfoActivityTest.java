/*
 * Opens the info screen for city id 1 and follows its drill-down: the group list, the first
 * group's item list in a new activity, then the first item's intent to CityBriefActivity. Each tap
 * goes through the row's view tagged "press". Each started intent is taken from the application's
 * shadow and, except the last, started with AppRunner.start. Row names are read from the views
 * tagged "textView".
 */
package com.alnora.scqcs.total.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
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

/** A city's practical info, as its detail page opens it: groups from assets/1.txt, a group's items, an item's text. */
@RunWith(RobolectricTestRunner.class)
public class CityInfoActivityTest {
    private final MyApp app = MyApp.getInstance();

    @Test
    public void aGroupOpensItsItemsAndAnItemOpensItsText() throws Exception {
        Activity info = AppRunner.start(new Intent(app, CityInfoActivity.class).putExtra("id", 1));
        RecyclerView groups = list(info);
        assertEquals(Arrays.asList("Emergencies", "Getting around", "Money", "Visas"), names(groups));   // by group, each by sort_id

        // Row 0 is Emergencies, as checked above; the click only records an intent, which the next
        // line starts.
        groups.getChildAt(0).findViewWithTag("press").performClick();
        Activity emergencies = AppRunner.start(shadowOf(app).getNextStartedActivity());
        RecyclerView items = list(emergencies);
        assertEquals(Arrays.asList("Phone numbers", "Lost passport"), names(items));

        items.getChildAt(0).findViewWithTag("press").performClick();
        // The brief screen is not started; only the intent's target and its title and data extras
        // are checked.
        Intent brief = shadowOf(app).getNextStartedActivity();
        assertEquals(CityBriefActivity.class.getName(), brief.getComponent().getClassName());
        assertEquals("Phone numbers", brief.getStringExtra("title"));
        assertEquals("Police 110, fire 119, ambulance 120.", brief.getStringExtra("data"));
    }

    /** The screen's main list (the first RecyclerView under the toolbar). */
    private static RecyclerView list(Activity screen) {
        // Content root, then its first child, then that child's second child; a change in the
        // layout's child order breaks this lookup.
        ViewGroup content = (ViewGroup) ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        return (RecyclerView) content.getChildAt(0);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // getChildCount counts only the rows currently laid out, so every expected row must fit on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewWithTag("textView")).getText().toString());
        }
        return names;
    }
}
