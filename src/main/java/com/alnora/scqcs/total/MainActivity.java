/*
 * Hosts the app's home screen: a toolbar, a left navigation drawer and a three-tab pager whose
 * index, destination and route fragments are filled from one serialized list kept in the app
 * cache. Startup builds the views and fragments, shows a progress bar, then renders whatever the
 * cache holds. A pull-to-refresh, a retry, or a return from network settings runs
 * GetAllDataAsyncTask, which on success overwrites the cache and renders it again. When the cache
 * is empty or a fetch fails, an alert offers network settings plus retry and exit, or just cancel
 * when older data is still shown. Each resume also updates the drawer's login state and, unless a
 * reload is pending, may open an installer dialog when SpeechUtility's service is not installed.
 */
package com.alnora.scqcs.total;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.Pair;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.ApkXFInstaller;
import com.alnora.scqcs.AudioTourSetActivity;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.PreferencesUtils;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.GooglePlayUtil;
import com.alnora.scqcs.happytour.utils.feedBackUtil;
import com.alnora.scqcs.total.common.SystemShareUtil;
import com.alnora.scqcs.total.download.DownloadActivity;
import com.alnora.scqcs.total.fragment.DestinationFragment;
import com.alnora.scqcs.total.fragment.MainActivityDataReturn;
import com.alnora.scqcs.total.fragment.MainFragment;
import com.alnora.scqcs.total.fragment.MyFragment;
import com.alnora.scqcs.total.fragment.RouteFragment;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.ThemePlayObject;
import com.alnora.scqcs.total.model.TopRecommendObject;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.GetAllDataAsyncTask;
import com.alnora.scqcs.total.network.ServerConnectionReturn2;
import com.alnora.scqcs.total.user.FavoritiesActivity;
import com.alnora.scqcs.total.user.GetRouteLineCollectAsyncTask;
import com.alnora.scqcs.total.user.LoginActivity;
import com.alnora.scqcs.total.user.ModifyInfomationActivity;
import com.alnora.scqcs.total.user.RouteLineCollectActivity;
import com.alnora.scqcs.total.widget.CustomViewPager;
import com.iflytek.cloud.SpeechUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for drawer menu items, view clicks, popup menu items and
 * pull-to-refresh.
 */
public class MainActivity extends MyActivity implements NavigationView.OnNavigationItemSelectedListener,
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private TextView tv_title;

    private SwipeRefreshLayout swipeRefreshLayout;

    private CustomViewPager viewPager;

    private TabLayout tabLayout;
    private MainFragment indexFragment;
    private DestinationFragment destinationFragment;
    private RouteFragment routeFragment;
    private LuyouFragmentPagerAdatper luyouFragmentPagerAdatper;

    private LinearLayout ll_left, ll_search, ll_navigation, ll_user;
    private ImageView iv_face;
    private LinearLayout ll_modify;

    /**
     * Name under which the fetched lists are written and read in MyApp's cache path; saveObject in
     * initData and getObject in loadDiskCache must use the same name.
     */
    private String cacheName = "index_data";
    private TextView tv_alias;
    private ImageView iv_user_image;
    private View view_1;
    /**
     * Set when the user leaves the no-data alert for network settings, so the next onResume
     * fetches again instead of running the speech service check; cleared after any successful
     * cache load.
     */
    private boolean needReloading = false;

    /**
     * Month sent with the server request and to MainFragment.loadData; re-read from MyApp on every
     * fetch.
     */
    private int nowMonth = 1;
    /**
     * True until the first successful cache load; while true, the pager and tabs stay hidden
     * behind the progress bar and pull-to-refresh is not wired up.
     */
    private boolean isFirstLoading = true;
    private ProgressBar progressBar;

    private ApkXFInstaller apkInstaller;
    /**
     * Static, so it outlives this activity: once the install dialog has been shown, later
     * instances with isG true skip it until the process restarts.
     */
    private static boolean isShowDownload = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("devlog", getClass().getName() + ":onCreate");
        nowMonth = MyApp.getInstance().getMonth();

        initView();
        initFragments();

        Intent intent = getIntent();
        // When the launching intent lacks isGetNewData or sets it false, loadDiskCache receives
        // notGet true, so cached content is shown with the cancelable server error alert on top;
        // with true it renders silently.
        boolean isGetNewData = intent.getBooleanExtra("isGetNewData", false);
        boolean isNeedReLogin = intent.getBooleanExtra("isNeedReLogin", false);

        tabLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        // Only the cache is read here; no network fetch starts in onCreate, because needReloading
        // is still false when the first onResume runs.
        loadDiskCache(!isGetNewData);

        if (isNeedReLogin) {
            Log.e("devlog", "isNeedReLogin");
        }
    }

    /**
     * Starts an asynchronous fetch of all home data for nowMonth; the result comes back through
     * ServerConnectionReturn2 and always ends in loadDiskCache, so the screen is drawn from the
     * cache in both outcomes.
     */
    private void initData() {
        nowMonth = MyApp.getInstance().getMonth();

        // Only the first load hides content behind the progress bar; later refreshes keep the
        // current pages visible under the swipe spinner.
        if (isFirstLoading) {
            tabLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
        GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(nowMonth, new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object o) {
                MainActivityDataReturn mainActivityDataReturn = (MainActivityDataReturn) o;
                int status = mainActivityDataReturn.getStatus();
                // On failure, loadDiskCache(true) keeps any older cache on screen with the
                // cancelable alert, or shows the blocking alert when no cache exists.
                if (status == MainActivityDataReturn.STATUS_OK) {
                    //		获取到数据，序列化保存后重新载入
                    List<Object> lists = mainActivityDataReturn.getLists();
                    Log.e("devlog", "" + lists.size());
                    // The fresh list is written to the cache first and then read back with notGet
                    // false, so a successful fetch shows no alert.
                    saveObject(lists, MyApp.getInstance().getCachePath(), cacheName);
                    loadDiskCache(false);

                    Log.e("devlog", "获取到了");
                } else {
                    //	没有获取到数据，也直接提示
                    loadDiskCache(true);
                    Log.e("devlog", "没有获取到");
                }
            }
        }, null);
        getAllDataAsyncTask.execute();
    }

    /**
     * Reads the cached list and spreads its eight entries over the three fragments; notGet true
     * means the latest fetch was skipped or failed, so an alert follows the render. A missing
     * cache (null) instead shows the blocking alert and leaves the progress bar or refresh spinner
     * as they were.
     */
    private void loadDiskCache(boolean notGet) {
        List<Object> objects = (List<Object>) getObject(MyApp.getInstance().getCachePath(), cacheName);

        if (objects == null) {
            showNoDataDialog(false);
            Log.e("devlog", "没有序列化保存的文件");
        } else {
            // The cached list must hold at least eight entries in this fixed order: top
            // recommends, scenes, cities, theme plays, all cities, China cities, other cities,
            // routes. A shorter list throws IndexOutOfBoundsException, and because the casts are
            // unchecked, entries of the wrong element type only fail where the fragments read
            // them.
            List<TopRecommendObject> topRecommendObjectList = (List<TopRecommendObject>) objects.get(0);
            List<SceneObject> sceneObjectList = (List<SceneObject>) objects.get(1);
            List<CityObject> cityObjectList = (List<CityObject>) objects.get(2);
            List<ThemePlayObject> themePlayObjectList = (List<ThemePlayObject>) objects.get(3);
            List<CityObject> allCityObjectList = (List<CityObject>) objects.get(4);
            List<CityObject> chinaCityObjectList = (List<CityObject>) objects.get(5);
            List<CityObject> otherCityObjectList = (List<CityObject>) objects.get(6);
            List<RouteObject> routeObjectList = (List<RouteObject>) objects.get(7);

            indexFragment.loadData(topRecommendObjectList, sceneObjectList, cityObjectList, themePlayObjectList,
                    nowMonth);
            destinationFragment.setData(allCityObjectList, chinaCityObjectList, otherCityObjectList);
            routeFragment.setData(routeObjectList);

            // The first success reveals tabs and pager and only now registers the refresh
            // listener; later successes just stop the swipe spinner started by onRefresh.
            if (isFirstLoading) {
                progressBar.setVisibility(View.GONE);
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setOnRefreshListener(this);
                isFirstLoading = false;
            } else {
                swipeRefreshLayout.setRefreshing(false);
            }
            Log.e("devlog", "数据载入成功");
            // A good load cancels any pending reload requested from the no-data alert.
            needReloading = false;
            if (notGet) showNoDataDialog(true);
        }
    }

    /**
     * Shows the server error alert in two modes. With hasData false, nothing is cached: the alert
     * cannot be closed by back or an outside touch and offers exit, network settings and retry.
     * With hasData true it is cancelable and offers only cancel and network settings.
     */
    private void showNoDataDialog(final boolean hasData) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEUTRAL:
                        //重试
                        if (!hasData) {
                            // Retry exists only in the no-data mode; initData shows the progress
                            // bar again because nothing has loaded yet.
                            initData();
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Only in the no-data mode does leaving for settings flag a reload, which
                        // onResume runs when the user comes back.
                        if (!hasData) {
                            needReloading = true;
                        }
                        gotoNetworkSetActivity(MainActivity.this);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        // The positive button means cancel when data is shown and exit otherwise;
                        // finish closes the home screen because there is nothing to display.
                        if (hasData) {
                            //取消
                            dialog.dismiss();
                        } else {
                            //退出
                            finish();
                        }
                        break;
                }
            }
        };
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                .setTitle(getString(R.string.hint)).setMessage(getString(R.string.server_error)).create();
        String positiveButtonName;
        if (hasData) {
            positiveButtonName = getString(R.string.cancel);
        } else {
            positiveButtonName = getString(R.string.exit);
            // Blocking the no-data alert forces a choice, since closing it would leave only the
            // progress bar on screen.
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveButtonName, onClickListener);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.setting), onClickListener);
        if (!hasData) {
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.retry), onClickListener);
        }
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Inflates the layout and binds views and click handlers; it must run before initFragments,
     * which needs viewPager and tabLayout.
     */
    private void initView() {
        setContentView(R.layout.activity_main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        iv_face = (ImageView) findViewById(R.id.iv_face);

        ll_left = (LinearLayout) findViewById(R.id.ll_left);
        ll_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearchActivity();
            }
        });

        ll_navigation = (LinearLayout) findViewById(R.id.ll_navigation);
        ll_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(MainActivity.this, "test", Toast.LENGTH_SHORT).show();
            }
        });

        view_1 = findViewById(R.id.view_1);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.total_color_primary),
                getResources().getColor(R.color.color_card_title));

        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        // With only three pages, this limit keeps all of them attached instead of destroying pages
        // that are off screen.
        viewPager.setOffscreenPageLimit(3);
        // Disables pull-to-refresh while a finger moves across the pager, so horizontal swipes
        // between tabs are not taken as a refresh pull; it is re-enabled on release or cancel.
        // Returning false leaves the event to the pager itself.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        swipeRefreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
                return false;
            }
        });

        navigationView = (NavigationView) findViewById(R.id.navigationView);
        navigationView.addHeaderView(new View(this));
        navigationView.setNavigationItemSelectedListener(this);

        ll_user = (LinearLayout) findViewById(R.id.ll_user);
        ll_user.setOnClickListener(this);
        iv_user_image = (ImageView) findViewById(R.id.iv_user_image);
        iv_user_image.setOnClickListener(this);
        tv_alias = (TextView) findViewById(R.id.tv_alias);
        ll_user.setOnClickListener(this);

        ll_modify = (LinearLayout) findViewById(R.id.ll_modify);
        ll_modify.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so a login made or changed in the login or profile
        // screens shows up in the drawer and toolbar.
        setIsLogin();
        // A pending reload replaces the speech service check for this resume.
        if (needReloading) {
            initData();
        } else {
            checkAndInstallXunfei();
        }
    }

    /**
     * Syncs the drawer header and toolbar title with MyApp's login state. When logged in it shows
     * the user name, sets a default avatar, then swaps the rounded downloaded head image into both
     * image views, falling back to the default on failure. It also starts one collect-list fetch
     * when MyApp has none yet.
     */
    private void setIsLogin() {
        if (MyApp.getInstance().isLogin()) {
            UserObject userObject = MyApp.getInstance().getUserObject();
            //	账号已登录
            ll_modify.setVisibility(View.VISIBLE);
            String name = userObject.getUser_name();
            tv_title.setText(name);
            tv_alias.setText(name);

            iv_face.setImageDrawable(getResources().getDrawable(R.drawable.btn_user_userdefault));
            //	更新头像
            MyApp.getInstance().downloadHeadImage(userObject.getUser_id(), null, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv) {
                    Drawable drawable = MyApp.getInstance().getRoundedDrawable(bmp);
                    iv_face.setImageDrawable(drawable);
                    iv_user_image.setImageDrawable(drawable);
                }

                @Override
                public void onFailed() {
                    iv_face.setImageDrawable(getResources().getDrawable(R.drawable.btn_user_userdefault));
                    iv_user_image.setImageDrawable(getResources().getDrawable(R.drawable.btn_user_userdefault));
                }
            });

            //        更新RouteCollect
            if (MyApp.getInstance().getCollectList() == null) {
                //        还未获取收藏列表，进行服务器端连接
                GetRouteLineCollectAsyncTask getRouteLineCollectAsyncTask = new GetRouteLineCollectAsyncTask(userObject.getU_type(),
                        userObject.getUser_phone(), userObject.getPw(), new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
                    @Override
                    public void onRouteLineCollectAsyncTaskFinish(int status, Object o) {
                    }
                }, null);
                getRouteLineCollectAsyncTask.execute();
            }
        } else {
            //	账号未登录
            ll_modify.setVisibility(View.GONE);
            iv_face.setImageDrawable(getResources().getDrawable(R.drawable.btn_user_userdefault));
            iv_user_image.setImageDrawable(getResources().getDrawable(R.drawable.btn_user_userdefault));
            tv_title.setText(getString(R.string.not_login));
            tv_title.setTextColor(getResources().getColor(R.color.color_toolobar_title_color_not_login));
            tv_alias.setText(getString(R.string.press_to_login));
        }
    }

    /**
     * Creates the three tab fragments; their list order is the tab order, and each title set here
     * is what getPageTitle returns for the TabLayout.
     */
    private void initFragments() {
        indexFragment = new MainFragment();
        indexFragment.setTitle(getString(R.string.index));
        destinationFragment = new DestinationFragment();
        destinationFragment.setTitle(getString(R.string.destination));
        routeFragment = new RouteFragment();
        routeFragment.setTitle(getString(R.string.route));
        List<MyFragment> fragments = new ArrayList<>();
        fragments.add(indexFragment);
        fragments.add(destinationFragment);
        fragments.add(routeFragment);

        luyouFragmentPagerAdatper = new LuyouFragmentPagerAdatper(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(luyouFragmentPagerAdatper);
        // setupWithViewPager builds the tabs from the adapter, so the adapter has to be set first.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Closes the drawer, then routes the chosen item. Logged-in users reach every listed screen.
     * Without a login, download, settings, share and feedback still work, while any other item,
     * such as my lines or favorites, opens the login screen. Returning true marks the item as
     * handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        drawerLayout.closeDrawer(Gravity.LEFT);
        if (MyApp.getInstance().isLogin()) {
            switch (menuItem.getItemId()) {
                case R.id.menu_my_line:
                    gotoRouteLineCollectActivity();
                    break;
                case R.id.menu_my_favorite:
                    gotoFavoritiesActivity();
                    break;
                case R.id.menu_my_download:
                    gotoDownloadActivity();
                    break;
                case R.id.menu_setting:
                    gotoSettingActivity();
                    break;
                case R.id.menu_share_app:
                    share();
                    break;
                case R.id.menu_feedback:
                    feedBackUtil.gotoFeedback(this);
                    break;
            }
        } else {
            if (menuItem.getItemId() == R.id.menu_my_download) {
                gotoDownloadActivity();
            } else if (menuItem.getItemId() == R.id.menu_setting) {
                gotoSettingActivity();
            } else if (menuItem.getItemId() == R.id.menu_share_app) {
                share();
            } else if (menuItem.getItemId() == R.id.menu_feedback) {
                feedBackUtil.gotoFeedback(this);
            } else {
                gotoLoginActivity();
            }
        }
        return true;
    }

    private void gotoSettingActivity() {
        Intent intent = new Intent(this, AudioTourSetActivity.class);
        startActivity(intent);
    }

    private void gotoRouteLineCollectActivity() {
        Intent intent = new Intent(this, RouteLineCollectActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The avatar opens the profile editor when logged in and the login screen otherwise;
        // ll_modify is visible only when logged in, so it goes straight to the editor.
        switch (v.getId()) {
            case R.id.iv_user_image:
                if (MyApp.getInstance().isLogin()) {
                    gotoModifyInfomationActivity();
                } else {
                    gotoLoginActivity();
                }
                break;
            case R.id.ll_modify:
                gotoModifyInfomationActivity();
                break;
        }
    }

    /**
     * Request code for launching the profile editor.
     */
    public static final int GOTO_MODIFYINFOMATIONACTIVITY = 321;

    /**
     * Opens the profile editor with a shared-element transition named image on the avatar; the
     * options bundle is passed only on API 16 and later, where startActivityForResult accepts one.
     */
    @SuppressLint("NewApi")
    private void gotoModifyInfomationActivity() {
        Intent intent = new Intent(this, ModifyInfomationActivity.class);
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this
                , iv_user_image, "image");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivityForResult(intent, GOTO_MODIFYINFOMATIONACTIVITY, activityOptionsCompat.toBundle());
        } else {
            startActivityForResult(intent, GOTO_MODIFYINFOMATIONACTIVITY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void gotoFavoritiesActivity() {
        Intent intent = new Intent(this, FavoritiesActivity.class);
        startActivity(intent);
    }

    private void gotoDownloadActivity() {
        Intent intent = new Intent(this, DownloadActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return false;
    }


    /**
     * Opens search with a two-view shared-element transition, using view_1 under the name view and
     * the search bar under the name a; the search screen needs views with matching transition
     * names for the animation to run.
     */
    @SuppressLint("NewApi")
    private void gotoSearchActivity() {
        Pair<View, String> pair1 = Pair.create(view_1, "view");
        Pair<View, String> pair2 = Pair.create(ll_search, "a");
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair1, pair2);
        Intent intent = new Intent(this, SearchActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent, activityOptionsCompat.toBundle());
        } else {
            startActivity(intent);
        }
    }

    /**
     * Back first closes an open drawer and leaves the screen only when the drawer is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Serves the given fragment list by position and holds it by reference, so positions 0 to 2
     * map to index, destination and route, and the tab titles come from each fragment's getTitle.
     */
    private class LuyouFragmentPagerAdatper extends FragmentPagerAdapter {
        private List<MyFragment> fragments;

        public LuyouFragmentPagerAdatper(FragmentManager fm, List<MyFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }
    }

    /**
     * Opens the system wireless settings. Above API 10 it uses the public settings action; on API
     * 10 and below it targets the settings app's WirelessSettings component by name. It is static
     * and takes any Context, so it can be called outside this activity.
     */
    public static void gotoNetworkSetActivity(Context context) {
        Intent intent;
        if (android.os.Build.VERSION.SDK_INT > 10) {
            intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            intent = new Intent();
            ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
            intent.setComponent(component);
            intent.setAction("android.intent.action.VIEW");
        }
        context.startActivity(intent);
    }


    /**
     * Builds the share text from two format strings: the package name fills txt_other_app_share,
     * then that result and the app name fill txt_share_text, in that order. If the package lookup
     * fails, the hard-coded package name is used instead.
     */
    private void share() {
        String packageNames = "com.alnora.scqcs";
        try {
            PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
            packageNames = pkg.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String origin = getString(R.string.txt_share_text);
        String appName = getString(R.string.app_name);
        String url = getString(R.string.txt_other_app_share);
        url = String.format(url, packageNames);
        origin = String.format(origin, url, appName);

        SystemShareUtil.shareText(this, origin, appName);
    }

    /**
     * Pull-to-refresh fetches again only after the first load; before that it just stops the
     * spinner, because the initial load still controls the screen.
     */
    @Override
    public void onRefresh() {
        if (!isFirstLoading) {
            initData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("devlog", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    //判断讯飞引擎是否已经安装
    private void checkAndInstallXunfei() {
        Log.e("devlog4", "checkAndInstallXunfei");
        boolean cont = true;
        boolean isG = false;
        // Nothing further happens when checkNetworkStatus returns 0.
        if (0 == MyApp.checkNetworkStatus()) cont = false;
        if (cont) {
            // isG becomes true when GooglePlayUtil.isGoogle returns false. The prompt check then
            // runs on every resume when isG is false, but only once per process when isG is true,
            // because isShowDownload is cleared after the first dialog.
            if (!GooglePlayUtil.isGoogle(this)) {
                isG = true;
            } else {
                isG = false;
            }
            if (!isG || isShowDownload) {
                // The dialog appears only when SpeechUtility has no instance or reports its
                // service as not installed; choice 1 is set on the installer and saved under
                // PlayModeKey before the dialog opens with isG.
                if (SpeechUtility.getUtility() == null || !SpeechUtility.getUtility().checkServiceInstalled()) {
                    ApkXFInstaller.iCurrentChoice = 1;
                    apkInstaller = new ApkXFInstaller(this);
                    PreferencesUtils.putInt(ApkXFInstaller.PlayModeKey, 1);
                    apkInstaller.initDownDialog(isG);
                    isShowDownload = false;
                    Log.e("devlog4", "test");
                }
            }
        }
    }
}
