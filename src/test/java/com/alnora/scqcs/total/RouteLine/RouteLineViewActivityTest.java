/*
 * Decodes route 41 from the server's raw JSON with the app's own decoder, opens its
 * RouteLineViewActivity, and waits until the stops are added to ll_spots. It then checks the day's
 * title and the names of its three stops in order.
 */
package com.alnora.scqcs.total.RouteLine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.network.ConnectServerObject;

/** A route line's page: its days come from /tour/LineParam and the first day shows with its stops in order. */
@RunWith(RobolectricTestRunner.class)
public class RouteLineViewActivityTest {

    @Test
    public void theFirstDayShowsItsStopsInOrder() throws Exception {
        AppRunner.server();
        // get(0) takes the only route in the reply; an empty reply would throw here.
        RouteObject route = DecodeJSONObject.decodeRouteObejct(new JSONArray(new ConnectServerObject().getRouteLineUseId(41).getRaw())).get(0);
        final RouteLineViewActivity view = (RouteLineViewActivity) AppRunner.start(
                new Intent(MyApp.getInstance(), RouteLineViewActivity.class).putExtra("route", route));
        final ViewGroup stops = (ViewGroup) view.findViewById(R.id.ll_spots);
        // The stops are added once the page's own request is answered, so the test waits until
        // there are any.
        AppRunner.waitFor(() -> stops.getChildCount() > 0);

        // The title is the day label, the day number 1, a tab character, then the first stop's
        // name.
        assertEquals(view.getString(R.string.title_day) + "1\tWest Lake", ((TextView) view.findViewById(R.id.tv_day_title)).getText().toString());
        assertEquals(3, stops.getChildCount());
        String[] names = {"West Lake", "Broken Bridge", "Leifeng Pagoda"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) stops.getChildAt(i).findViewById(R.id.tv_spot_name)).getText().toString());
        }
    }
}
