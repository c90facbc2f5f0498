package com.alnora.scqcs.total.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;

/** My favourites, as the drawer opens it for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class FavoritiesActivityTest {
    private final MyApp app = MyApp.getInstance();

    @Test
    public void theUsersFavouritesShowOnceTheyArrive() throws Exception {
        AppRunner.server();
        AppRunner.login(new Intent(app, LoginActivity.class));

        // the list request answers only after the screen is up and its spinner has made its first choice, as on a device
        List<Runnable> requests = new ArrayList<>();
        // Queues AsyncTasks instead of running them, so no answer can arrive before the screen is
        // set up.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        FavoritiesActivity favourites = (FavoritiesActivity) AppRunner.start(new Intent(app, FavoritiesActivity.class));
        // Runs the pending main-thread work: creation and the spinner's first selection.
        shadowOf(Looper.getMainLooper()).idle();
        // Each queued request runs on its own thread, off the main looper.
        requests.forEach(request -> new Thread(request).start());
        RecyclerView list = (RecyclerView) favourites.findViewById(R.id.recyclerView);
        // user 1 has a scene (Humble Administrator's Garden) and a route, which the page leaves to the route list
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // The no-content placeholder stays hidden once rows arrive.
        assertEquals(View.GONE, favourites.findViewById(R.id.ll_no_content).getVisibility());
    }
}
