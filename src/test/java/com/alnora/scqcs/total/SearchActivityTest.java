/*
 * Types into the search field and presses Enter, then reads the shown rows as texts. enter sets
 * the text, sends an Enter key-down and idles the main looper so that what the key handler posts
 * runs. shown walks only visible, laid-out views, unlike MainActivityTest's reader, so rows off
 * screen are not counted. The first test follows a city result's click to the DetailActivity
 * intent; the second checks the not-found label and that an empty field leaves the history list in
 * place.
 */
package com.alnora.scqcs.total;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.alnora.scqcs.total.model.CityObject;

/** Searching cities, scenes and spots by name, as MainActivity's search bar opens it. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final MyApp app = MyApp.getInstance();

    @Test
    public void searchListsTheMatchesAndACityResultOpensItsDetail() throws Exception {
        AppRunner.server();
        SearchActivity search = (SearchActivity) AppRunner.start(new Intent(app, SearchActivity.class));
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.rv_main);

        enter(search, "su");
        AppRunner.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // "su" gives the result header, then one city and one spot.
        assertEquals(Arrays.asList(app.getString(R.string.search_result), "Suzhou", "Su Causeway"), shown(rows));

        rows.getChildAt(0).findViewById(R.id.rl_search).performClick();
        Intent[] next = new Intent[1];
        AppRunner.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(DetailActivity.class.getName(), next[0].getComponent().getClassName());
        // The city result carries its CityObject as the "object" extra of the detail intent.
        assertEquals("Suzhou", ((CityObject) next[0].getSerializableExtra("object")).getName());
    }

    @Test
    public void emptyFieldSendsNothingAndANameWithoutMatchSaysNothingFound() throws Exception {
        AppRunner.server();
        SearchActivity search = (SearchActivity) AppRunner.start(new Intent(app, SearchActivity.class));
        RecyclerView rows = (RecyclerView) search.findViewById(R.id.rv_main);
        TextView noResult = (TextView) search.findViewById(R.id.tv_no_result);

        enter(search, "atlantis");
        // No match shows tv_no_result instead of adding rows, so the test waits on that view.
        AppRunner.waitFor(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_search_result), noResult.getText().toString());
        assertEquals(0, rows.getAdapter().getItemCount());

        // the emptied field shows the history; Enter on it searches nothing and keeps the history
        enter(search, "");
        // The sleep and idle give any background search time to post its result, so the history
        // rows checked below show that none replaced them.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, noResult.getVisibility());
        // The history keeps the earlier query "atlantis".
        assertEquals(Arrays.asList(app.getString(R.string.search_history), "atlantis", "Clear history"), shown(rows));
    }

    private static void enter(SearchActivity search, String text) {
        EditText field = (EditText) search.findViewById(R.id.aet_search);
        field.setText(text);
        // Only a key-down is sent; that alone starts the search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> shown(View v) {
        List<String> texts = new ArrayList<>();
        // Invisible and gone subtrees are skipped whole.
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                texts.add(((TextView) v).getText().toString());
            } else if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    texts.addAll(shown(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
