package com.alnora.scqcs.total;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.NewGuidMapActivity_SdkMapNew;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;

/** The detail page's jobs: a favourite tapped before login, navigation to a spot, the guide map of the item. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private final MyApp app = MyApp.getInstance();
    private String audioTourPath;

    @Before
    public void setUp() throws Exception {
        AppRunner.server();
        audioTourPath = AppRunner.useTestStorage();
    }

    @After
    public void tearDown() {
        DefinitionAdv.AUDIOTOUR_PATH = audioTourPath;
    }

    /** West Lake's page, opened with the scene the server sends, as the Index tab's scene banner does, once its data show. */
    private DetailActivity westLake() throws Exception {
        JSONArray reply = new JSONArray(new ConnectServerObject().getSceneInfoUseID(11).getRaw());
        DetailActivity detail = (DetailActivity) AppRunner.start(new Intent(app, DetailActivity.class)
                .putExtra("object", DecodeJSONObject.decodeSceneObject(reply).get(0)));
        waitFor(() -> shown(detail, R.id.rv_hot_scene_or_spot));
        return detail;
    }

    /** AppRunner.waitFor with the looper's clock moving on, so that what the page posts with a delay runs too. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        AppRunner.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    private static boolean shown(DetailActivity detail, int id) {
        View v = detail.findViewById(id);
        return v != null && v.isShown();
    }

    @Test
    public void aFavouriteTappedLoggedOutIsAddedOnTheServerAfterLogin() throws Exception {
        DetailActivity detail = westLake();
        detail.findViewById(R.id.ll_woxiangqu).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(detail).getNextStartedActivityForResult();
        Activity login = AppRunner.login(toLogin.intent);
        shadowOf(detail).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);

        // user 1 already has favourites (a scene and a route); West Lake is added to them
        waitFor(() -> app.getCollectList() != null && app.getCollectList().containsKey("2,11"));
        assertTrue(app.getCollectList().containsKey("2,21"));
        assertTrue(app.getCollectList().containsKey("2,11"));
        assertEquals(R.drawable.bt_fav_checked,
                shadowOf(((ImageView) detail.findViewById(R.id.iv_heart)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aSpotOpenedFromItsScenesPageOffersNavigation() throws Exception {
        DetailActivity scene = westLake();
        RecyclerView spots = (RecyclerView) scene.findViewById(R.id.rv_hot_scene_or_spot);
        assertEquals("Broken Bridge", ((TextView) spots.getChildAt(0).findViewWithTag("textView")).getText().toString());
        spots.getChildAt(0).findViewWithTag("view").performClick();
        DetailActivity spot = (DetailActivity) AppRunner.start(shadowOf(app).getNextStartedActivity());
        Menu menu = shadowOf(spot).getOptionsMenu();
        waitFor(() -> menu.size() > 1 && menu.getItem(1).isVisible());   // share shows once the spot's data do
        assertEquals(app.getString(R.string.menu_navi), menu.getItem(0).getTitle().toString());
        assertTrue(menu.getItem(0).isVisible());
    }

    @Test
    public void aPageLeftBeforeItsDataFailToComeShowsNoDialog() throws Exception {
        JSONArray reply = new JSONArray(new ConnectServerObject().getSceneInfoUseID(11).getRaw());
        reply.getJSONObject(0).put("scene_id", "999");   // a scene that the server does not hold
        Intent intent = new Intent(app, DetailActivity.class).putExtra("object", DecodeJSONObject.decodeSceneObject(reply).get(0));
        PausedExecutorService downloads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(downloads);
        AppRunner.start(intent).finish();   // left before its download is done
        AppRunner.start(intent);   // and opened again, and kept
        downloads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());   // the kept page's "no data" alone
    }

    @Test
    public void theMapButtonOpensTheGuideMapOnThisItem() throws Exception {
        DetailActivity detail = westLake();
        detail.findViewById(R.id.floatingActionButton).performClick();
        Intent toMap = shadowOf(app).getNextStartedActivity();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();   // the map in front (FloatWindowService.isHome)
        task.topActivity = toMap.getComponent();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ActivityController<NewGuidMapActivity_SdkMapNew> guide = Robolectric.buildActivity(NewGuidMapActivity_SdkMapNew.class, toMap).setup();
        Activity map = guide.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));   // the layout, then its first camera
        AMap aMap = ((SupportMapFragment) ((FragmentActivity) map).getSupportFragmentManager()
                .findFragmentById(R.id.amap_fragment)).getMap();
        // on West Lake (30.246, 120.149), not on the default Beijing
        assertEquals(30.246, aMap.getCameraPosition().target.latitude, 0.02);
        assertEquals(120.149, aMap.getCameraPosition().target.longitude, 0.02);
        waitFor(() -> aMap.getMarkers().size() >= 4);   // and shows its four spots
        assertTrue(aMap.getMarkers().size() >= 4);
        // its spot list lists West Lake's four spots
        map.findViewById(R.id.btn_spot_list).performClick();
        Activity spots = AppRunner.start(shadowOf(map).getNextStartedActivity());
        assertEquals(4, ((ListView) spots.findViewById(R.id.lv_spots)).getAdapter().getCount());
        // closed, the map leaves no receiver behind
        guide.pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            assertTrue(!receiver.broadcastReceiver.getClass().getName().startsWith(NewGuidMapActivity_SdkMapNew.class.getName()));
        }
    }
}
