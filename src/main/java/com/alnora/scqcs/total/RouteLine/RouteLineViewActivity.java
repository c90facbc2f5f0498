/*
 * Shows one route line passed in as the "route" extra: the header image and summary from the
 * RouteObject, then the per-day plan that LineParamAsyncTask fetches from the server into
 * lineParamObjectList. showDay fills the day views for one index. The schedule menu item sends the
 * whole list to ScheduleListActivity, and the "position" it returns picks the day. The favourite
 * item reads and updates the app-wide collect map in MyApp through CollectAsyncTask, with
 * isCollecting blocking a second request. Menu changes go through supportInvalidateOptionsMenu,
 * which rebuilds both items from the current state.
 */
package com.alnora.scqcs.total.RouteLine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CollectReturnObject;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.LineParamObject;
import com.alnora.scqcs.total.model.ObjectTypeIdList;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.model.SpotObject;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;
import com.alnora.scqcs.total.user.LoginActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行程线路: 输入 "route" (RouteObject)。显示线路信息, 由 /tour/LineParam 取得每天的安排,
 * 显示一天的景点; 菜单"日程"打开 ScheduleListActivity 选天, "收藏"收藏或取消收藏本线路。
 */
public class RouteLineViewActivity extends MyActivity {
    /**
     * Request code that lets onActivityResult tell the schedule picker's answer apart from other
     * results.
     */
    public static final int GO_TO_SCHEDULE = 1212;

    private RouteObject routeObject;
    /**
     * Filled once by the server callback. Until it has entries, the schedule menu item stays
     * hidden and showDay must not be called.
     */
    private List<LineParamObject> lineParamObjectList = new ArrayList<LineParamObject>();
    private ImageView iv_route;
    private TextView tv_day_title, tv_day_note, tv_day_tip, tv_no_network;
    private LinearLayout ll_spots;
    private ProgressBar progressBar;
    /**
     * True from the start to the end of a CollectAsyncTask, so repeated taps on the favourite item
     * send only one request at a time.
     */
    private boolean isCollecting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeObject = (RouteObject) getIntent().getSerializableExtra("route");
        // Without a route nothing can be shown or fetched, so the screen closes before any view is
        // built.
        if (routeObject == null) {
            finish();
            return;
        }
        initView();
        getLineParam();
    }

    private void initView() {
        setContentView(R.layout.activity_route_line_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(routeObject.getName());
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 与 RouteFragment 的行一样: 全宽, 高为宽的 73%
        iv_route = (ImageView) findViewById(R.id.iv_route);
        ViewGroup.LayoutParams lp = iv_route.getLayoutParams();
        // The header is full width and its height is 73% of the screen width: a 1080 px wide
        // screen gives (int) 788.4 = 788 px.
        lp.height = (int) (screenWidth() * 0.73);
        iv_route.setLayoutParams(lp);
        // The shared default bitmap stays in place until the download succeeds; on failure it is
        // simply kept.
        iv_route.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
        MyApp.getInstance().loadMidImageUnlimted(routeObject.getThumb_file_id(), iv_route, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bmp, ImageView iv) {
                // The downloaded bitmap goes into bmps so onDestroy recycles it along with the
                // rest of this screen's images.
                bmps.add(bmp);
                iv_route.setImageBitmap(bmp);
            }

            @Override
            public void onFailed() {
            }
        });

        ((TextView) findViewById(R.id.tv_route_detail)).setText(getString(R.string.day_num) + routeObject.getRoute_line_day()
                + getString(R.string.day) + "\t" + getString(R.string.route_location) + routeObject.getRoute_line_address());
        ((TextView) findViewById(R.id.tv_route_note)).setText(routeObject.getRoute_line_note());
        ((TextView) findViewById(R.id.tv_route_tip)).setText(routeObject.getRoute_line_tip());

        tv_day_title = (TextView) findViewById(R.id.tv_day_title);
        tv_day_note = (TextView) findViewById(R.id.tv_day_note);
        tv_day_tip = (TextView) findViewById(R.id.tv_day_tip);
        ll_spots = (LinearLayout) findViewById(R.id.ll_spots);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_no_network = (TextView) findViewById(R.id.tv_no_network);
        // Hidden until the day plan turns out to be empty.
        tv_no_network.setVisibility(View.GONE);
    }

    private void getLineParam() {
        new LineParamAsyncTask(routeObject.getId(), new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // The spinner is hidden whatever the outcome. This callback only runs when the
                // task produced a status object.
                progressBar.setVisibility(View.GONE);
                // Only status 111 is parsed. A JSONException leaves the list empty, which falls
                // into the "no data" branch below.
                if (ioStatusObject.getStatus() == 111) {
                    try {
                        lineParamObjectList.addAll(DecodeJSONObject.decodeLineParamObject(new JSONArray(ioStatusObject.getRaw())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (lineParamObjectList.size() > 0) {
                    showDay(0);
                    // 有了日程, 菜单里的"日程"才可用
                    supportInvalidateOptionsMenu();
                } else {
                    // With no days to show, the message is made visible. Its text is replaced by
                    // the server-error string only when the device has a network, so the layout's
                    // own text is kept when there is none.
                    tv_no_network.setVisibility(View.VISIBLE);
                    if (MyApp.getInstance().isNetworkConnected()) {
                        tv_no_network.setText(getString(R.string.server_connect_error));
                    }
                }
            }
        }).execute();
    }

    /**
     * Shows one day (position counts from 0, shown from 1 as ScheduleListActivity does) and its
     * spots in their order.
     */
    private void showDay(int position) {
        // The position must be a valid index into lineParamObjectList; ScheduleListActivity's
        // result is passed in unchecked.
        LineParamObject lineParamObject = lineParamObjectList.get(position);
        // The title numbers days from 1: position 2 is shown as day 3.
        tv_day_title.setText(getString(R.string.title_day) + (position + 1) + "\t" + lineParamObject.getDay_title());
        tv_day_note.setText(lineParamObject.getDay_note());
        tv_day_tip.setText(lineParamObject.getDay_tip());
        // Removing the previous day's rows first means a newly chosen day replaces the spots
        // instead of adding to them.
        ll_spots.removeAllViews();
        for (SpotObject spotObject : lineParamObject.getSpotList()) {
            // The row is inflated with its parent for layout params but without attaching, and is
            // added by addView once filled.
            View view = getLayoutInflater().inflate(R.layout.view_route_line_spot, ll_spots, false);
            ((TextView) view.findViewById(R.id.tv_spot_name)).setText(spotObject.getName());
            ((TextView) view.findViewById(R.id.tv_spot_desc)).setText(spotObject.getDesc());
            ImageView iv_spot = (ImageView) view.findViewById(R.id.iv_spot);
            iv_spot.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            MyApp.getInstance().loadMidImage(spotObject.getThumb_file_id(), iv_spot, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv) {
                    // The callback sets the bitmap on the ImageView it hands back, which here is
                    // the iv_spot of this row.
                    bmps.add(bmp);
                    iv.setImageBitmap(bmp);
                }

                @Override
                public void onFailed() {
                }
            });
            ll_spots.addView(view);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem schedule = menu.add(0, 0, 0, getString(R.string.menu_schedule));
        schedule.setIcon(getResources().getDrawable(R.drawable.menu_route_con_day));
        schedule.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Hidden until days are loaded. The server callback and onResume rebuild the menu, so it
        // appears once the list has entries.
        schedule.setVisible(lineParamObjectList.size() > 0);
        schedule.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                gotoSchedule();
                return true;
            }
        });

        // The title and icon of the favourite item both follow the current state of the collect
        // map, read each time the menu is rebuilt.
        boolean isCollected = isCollected();
        MenuItem collect = menu.add(0, 1, 1, getString(isCollected ? R.string.cancel_collect : R.string.collect));
        collect.setIcon(getResources().getDrawable(isCollected ? R.drawable.bt_fav_checked : R.drawable.bt_fav_unchecked));
        collect.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        collect.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                collect();
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void gotoSchedule() {
        Intent intent = new Intent(this, ScheduleListActivity.class);
        Bundle bundle = new Bundle();
        // The list field is an ArrayList, so it can be put in the bundle as Serializable; the
        // picker gets all days at once.
        bundle.putSerializable("line", (Serializable) lineParamObjectList);
        intent.putExtras(bundle);
        startActivityForResult(intent, GO_TO_SCHEDULE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or one that sent no data leaves the current day as it is. A missing
        // "position" extra shows the first day.
        if (requestCode == GO_TO_SCHEDULE && resultCode == RESULT_OK && data != null) {
            showDay(data.getIntExtra("position", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 登录或收藏列表在别处可能已改变
        supportInvalidateOptionsMenu();
    }

    /**
     * Route lines are kept in the collect map under "7,<route id>".
     */
    private boolean isCollected() {
        Map<String, CollectReturnObject> collectList = MyApp.getInstance().getCollectList();
        // A null collect map counts as not collected.
        return collectList != null && collectList.get(ObjectTypeIdList.CityRoute + "," + routeObject.getId()) != null;
    }

    /**
     * Adds or removes this route from the favourites; needs login. As for other favourites, an
     * add answers with the collect record and a removal with status 180.
     */
    private void collect() {
        // Without a login the login screen is opened and nothing is sent. Coming back triggers
        // onResume, which refreshes the menu.
        if (!MyApp.getInstance().isLogin()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (isCollecting) {
            return;
        }
        // The direction is chosen from the current map: a collected route is removed, any other
        // route is added.
        final boolean isAdd = !isCollected();
        new CollectAsyncTask(isAdd, MyApp.getInstance().getUserObject(), new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {
                    try {
                        // The menu is rebuilt below in every case, so the item shows the map's
                        // state after this call, whether or not the map changed.
                        JSONObject jsonObject = new JSONObject(ioStatusObject.getRaw());
                        if (isAdd) {
                            CollectReturnObject collectReturnObject = DecodeJSONObject.getCollectReturnObject(jsonObject);
                            if (collectReturnObject != null) {
                                MyApp.getInstance().addCollectToCollectList(collectReturnObject);
                            }
                        } else if (jsonObject.optInt("status") == 180) {
                            MyApp.getInstance().removeCollectFromCollectList(ObjectTypeIdList.CityRoute, routeObject.getId());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                supportInvalidateOptionsMenu();
            }
        }).execute();
    }

    /**
     * Fetches the day plan for one route id on a background thread and hands the status object to
     * the callback on the UI thread.
     */
    public class LineParamAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private int id;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;

        public LineParamAsyncTask(int id, ServerConnectionReturn serverConnectionReturn) {
            this.id = id;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                // The numeric id is sent as its decimal string, for example 42 becomes "42".
                ioStatusObject = new ConnectServerObject().getLineParam(id + "");
            }
            // The Integer result is not used; the outcome travels in ioStatusObject.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // When the request produced nothing or the task was cancelled, the callback is skipped
            // entirely.
            if (!isCancelled() && ioStatusObject != null) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }

    /**
     * Sends an add or a remove request for this screen's route, using the logged-in user's type,
     * phone and password, and reports through the callback.
     */
    public class CollectAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private boolean isAdd;
        private UserObject userObject;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;

        public CollectAsyncTask(boolean isAdd, UserObject userObject, ServerConnectionReturn serverConnectionReturn) {
            this.isAdd = isAdd;
            this.userObject = userObject;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts, so the flag is already set
            // when collect() checks it on a later tap.
            isCollecting = true;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                ConnectServerObject connectServerObject = new ConnectServerObject();
                if (isAdd) {
                    ioStatusObject = connectServerObject.collectRouteLine(routeObject.getId(), userObject.getU_type(),
                            userObject.getUser_phone(), userObject.getPw());
                } else {
                    ioStatusObject = connectServerObject.removeCollectRouteLine(routeObject.getId(), userObject.getU_type(),
                            userObject.getUser_phone(), userObject.getPw());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The flag is cleared before the callback, so the menu rebuilt there already allows a
            // new request.
            isCollecting = false;
            if (!isCancelled() && ioStatusObject != null) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }
}
