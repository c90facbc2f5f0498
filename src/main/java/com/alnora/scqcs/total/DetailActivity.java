/*
 * Shows the detail page for one city, scene or spot that the launching intent passes as a
 * serialized "object" extra, optionally with a ready "spotPlace". onCreate reads that object into
 * now_type and now_id and builds the header and the single-row DetailAdapter from it. It then has
 * DataDownloader fetch the data and LoadITourDataAsyncTask load iTourData, which fills the full
 * row, the navigation and share menu items and the newest comments. From the page the user can
 * mark "want to go" (logging in first if needed) and "been there", open sub-pages, share, hear the
 * brief read aloud, and, for cities and scenes, queue an offline package with DownloadService.
 * Download progress arrives by broadcasts that are only received between onResume and onPause.
 */
package com.alnora.scqcs.total;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.NewGuidMapActivity_SdkMapNew;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.ThirdpartyNavigationUtil;
import com.alnora.scqcs.onekeyshare.OnekeyShare;
import com.alnora.scqcs.spotrectification.SpotImageErrorActivity;
import com.alnora.scqcs.spotrectification.SpotOtherErrorActivity;
import com.alnora.scqcs.total.common.StringProcesser;
import com.alnora.scqcs.total.datadownloader.DataDownloader;
import com.alnora.scqcs.total.datadownloader.OnDataDownloadReturn;
import com.alnora.scqcs.total.detail.CheckHaveDownloadPackageAsyncTask;
import com.alnora.scqcs.total.detail.CityBriefActivity;
import com.alnora.scqcs.total.detail.CityInfoActivity;
import com.alnora.scqcs.total.detail.CityPicturesActivity;
import com.alnora.scqcs.total.detail.CommentActivity;
import com.alnora.scqcs.total.detail.DetailCommentAdapter;
import com.alnora.scqcs.total.detail.GetCommentAsyncTask;
import com.alnora.scqcs.total.detail.LoadITourDataAsyncTask;
import com.alnora.scqcs.total.detail.MoreSceneOrSpotActivity;
import com.alnora.scqcs.total.detail.ShowPictureActivity;
import com.alnora.scqcs.total.detail.SubSceneOrSpotAdapter;
import com.alnora.scqcs.total.detail.SubmitWOQUGUOAsyncTask;
import com.alnora.scqcs.total.download.DownloadActivity;
import com.alnora.scqcs.total.download.DownloadService;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CollectReturnObject;
import com.alnora.scqcs.total.model.CommentObject;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.DownloadDataPackageObject;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.SpotObject;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;
import com.alnora.scqcs.total.network.ServerConnectionReturn2;
import com.alnora.scqcs.total.user.GetRouteLineCollectAsyncTask;
import com.alnora.scqcs.total.user.LoginActivity;
import com.alnora.scqcs.total.widget.SyLinearLayoutManager;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen logic for every detail type; the light object passed in (inObject) drives the first
 * display, and the loaded iTourData, null until it arrives, fills in the rest.
 */
public class DetailActivity extends MyActivity {

    /**
     * Holds the one DetailAdapter row that carries names, score, comments, recommendations and the
     * text-to-speech controls.
     */
    private RecyclerView recyclerView;
    private DetailAdapter detailAdapter;

    /**
     * Resized in initView to a height tied to the screen width, so the header image keeps the same
     * proportion on every device.
     */
    private AppBarLayout appbarLayout;
    private Toolbar toolbar;
    private ProgressBar img_progressBar;
    private CollapsingToolbarLayout collapsing_toolbar;
    private ImageView iv_topimg;

    //从上一个界面传入的对象
    private Object inObject;
    //iTourData表示景区或景点可使用的共同数据
    private ITourData iTourData;

    /**
     * Offline-package bar, hidden until checkHaveDownloadPackage finds a package that is not yet
     * downloaded.
     */
    private RelativeLayout rl_download;
    private TextView tv_download_text;

    //浮动的菜单保存起来以便访问
    private Menu menu;

    /**
     * Opens the map page; modifyView hides it on spot pages.
     */
    private FloatingActionButton floatingActionButton;

    //最初的type和id临时存储使用
    private int now_type = -1;
    /**
     * Starts at -1 like now_type; getRawData and the favorite and comment requests skip or
     * misbehave-free only once a real id is set here from inObject.
     */
    private int now_id = -1;

    /**
     * Created first in onCreate because the download callback posts the delayed data load through
     * it.
     */
    private DelayHandler delayHandler;

    /**
     * Built in initView but attached to rv_comments only when the first comments arrive.
     */
    private DetailCommentAdapter detailCommentAdapter;
    /**
     * Same list instance the comment adapter shows; getCommnentList clears and refills it in place
     * instead of replacing it.
     */
    private List<CommentObject> comments;
    /**
     * These comment views are assigned by DetailViewHolder's constructor, not by initView, so they
     * stay null until the adapter creates its row.
     */
    private RecyclerView rv_comments;
    private TextView tv_comment_more;
    private View view_comment_more;
    private LinearLayout ll_no_comment_login;
    private LinearLayout ll_comments;

    //对象是否被加载完毕，尤其是序列化之后的对象
    private boolean isObjectLoaded = false;

    //是否已经添加进数据库
    private boolean isWOQUGUO = false;

    /**
     * The "want to go" heart and label, created in modifyView; checkIsFavorite does nothing while
     * either is still null.
     */
    private ImageView iv_heart;
    private TextView tv_to_text;

    /**
     * The "been there" heart and label, painted from isWOQUGUO in modifyView and again when the
     * server confirms a submission.
     */
    private ImageView iv_heart2;
    private TextView tv_woquguo;

    /**
     * Loading spinner that onBindViewHolder hides once iTourData is available.
     */
    private ProgressBar progressBar;

    /**
     * Snapshot of the login state taken in getData and refreshed only when LoginActivity returns.
     */
    private boolean isLogin;

    /**
     * Loaded lazily in modifyView and shared by both hearts.
     */
    private Drawable drawable_bt_fav_checked;
    private Drawable drawable_bt_fav_unchecked;

    //在收藏之后去登陆注册，保存一个状态
    private boolean isNeedAddWOXIANGQUAfterLogin = false;

    //是否显示“去下载”提示语
    private LinearLayout ll_to_download_view;

    /**
     * Type codes passed as-is to DataDownloader, the server tasks, the share URL and the favorite
     * key "type,id".
     */
    public static final int TYPE_CITY = 0;
    public static final int TYPE_SCENE = 2;
    public static final int TYPE_SPOT = 3;

    /**
     * Request codes that onActivityResult uses to tell the login and comment pages apart.
     */
    public static final int GO_TO_LOGIN_ACTIVITY = 1;
    public static final int GO_TO_COMMENT_ACTIVITY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: getData sets now_type, now_id and inObject before anything reads them,
        // and initView must run before modifyView, which uses rl_img, the toolbar and
        // detailAdapter.
        super.onCreate(savedInstanceState);

        delayHandler = new DelayHandler(this);

        // A finish() inside getData does not return from here, so the later steps still run; each
        // one branches on now_type or now_id and skips its type-specific work while they stay -1.
        getData();
        initView();

        // Starts the asynchronous download and load; its results arrive after modifyView has
        // already drawn the header from inObject.
        getRawData();

        modifyView();

        // Only cities and scenes look for an offline package.
        checkHaveDownloadPackage();

    }


    //获取数据
    private void getData() {

        // Reads the launch extras; a missing bundle or a wrong extra type throws and is swallowed,
        // leaving serializable null so the page finishes.
        Serializable serializable = null;
        SpotPlace spotPlace = null;

        try {

            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            serializable = (Serializable) bundle.getSerializable("object");

            // A spot launched from a parent page also gets its SpotPlace, which becomes iTourData
            // at once, before any download.
            spotPlace = (SpotPlace) bundle.getSerializable("spotPlace");
        } catch (Exception e) {

        }

        //终结这个活动
        if (serializable == null) {
            finish();
        }

        // Two classes share the name CityObject: the model one passed in is spelled out in full,
        // while the imported data one is the loaded iTourData.
        if (serializable instanceof com.alnora.scqcs.total.model.CityObject) {
            Log.e("detail", "city");
            now_type = TYPE_CITY;
            now_id = ((com.alnora.scqcs.total.model.CityObject) serializable).getCity_id();
        } else if (serializable instanceof SceneObject) {
            Log.e("detail", "scene");
            now_type = TYPE_SCENE;
            now_id = ((SceneObject) serializable).getScene_id();
        } else if (serializable instanceof SpotObject) {
            Log.e("detail", "spot");
            now_type = TYPE_SPOT;
            // Spots are keyed by their complex id rather than a plain id.
            now_id = ((SpotObject) serializable).getComplex_id();

            if (spotPlace != null) {
                iTourData = spotPlace;
                Log.e("detail2", "spotPlace_not_null");
            }

        }

        // Kept whatever its type; every later cast of inObject is chosen by now_type, so the two
        // must agree.
        inObject = serializable;

        //结束艹
        if (now_type == -1) {
            finish();
        }

        isLogin = MyApp.getInstance().isLogin();

        // Read from local records by type and id, so the "been there" heart is right before any
        // server call.
        isWOQUGUO = MyApp.getInstance().checkIsWOQUGUO(now_type, now_id);
    }

    private void initView() {

        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_detail);

        appbarLayout = (AppBarLayout) findViewById(R.id.appbarLayout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);

        //修改AppBarLayout的大小
        ViewGroup.LayoutParams layoutParams = appbarLayout.getLayoutParams();
        // The header is 60 percent of the screen width, e.g. a 1080 px wide screen gives a 648 px
        // tall app bar.
        int imageHeight = (int) ((float) screenWidth() * 0.6);
        layoutParams.height = imageHeight;
        appbarLayout.setLayoutParams(layoutParams);

        rl_img = (RelativeLayout) findViewById(R.id.rl_img);
        ViewGroup.LayoutParams rl_img_lp = rl_img.getLayoutParams();
        // The image container gets the same height so the overlay built in modifyView lines up
        // with the bar.
        rl_img_lp.height = imageHeight;
        rl_img.setLayoutParams(rl_img_lp);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        img_progressBar = (ProgressBar) findViewById(R.id.img_progressBar);
        img_progressBar.setVisibility(View.GONE);

        collapsing_toolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title leaves the image clear; the white title shows only when the
        // bar collapses.
        collapsing_toolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsing_toolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));

        iv_topimg = (ImageView) findViewById(R.id.iv_topimg);

        // White background shows until the thumbnail has loaded.
        iv_topimg.setBackgroundColor(getResources().getColor(android.R.color.white));

        // Both views share onClickListener, which dispatches on view id.
        iv_topimg.setOnClickListener(onClickListener);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(onClickListener);

        recyclerView = (RecyclerView) findViewById(R.id.rv_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        tv_download_text = (TextView) findViewById(R.id.tv_download_text);

        // Stays hidden until checkAndShowDataDownloadButton finds something to download.
        rl_download.setVisibility(View.GONE);

        comments = new ArrayList<>();
        detailCommentAdapter = new DetailCommentAdapter(this, comments);
        detailCommentAdapter.setPress(true);
        // Tapping any comment opens the full comment page instead of acting on that one comment.
        detailCommentAdapter.setOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
            @Override
            public void onRecyclerOnClick(int position, Object... objects) {
                openCommentActivity();
            }
        });

        // The adapter exists before data does; its bind shows a loading state while iTourData is
        // null.
        detailAdapter = new DetailAdapter();
        recyclerView.setAdapter(detailAdapter);

        ll_to_download_view = (LinearLayout) findViewById(R.id.ll_to_download_view);

        // Tapping the "go to download" hint just dismisses it.
        ll_to_download_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ll_to_download_view.setVisibility(View.GONE);
            }
        });

        // Created here because onPrepareOptionsMenu hands it the navigation item, and
        // initITourData later gives it the coordinates.
        thirdpartyNavigationUtil = new ThirdpartyNavigationUtil(this);
    }

    @Override
    protected boolean onPrepareOptionsPanel(View view, Menu menu) {
        // Keeps the menu so modifyView can pass it to onPrepareOptionsMenu directly.
        this.menu = menu;
        return super.onPrepareOptionsPanel(view, menu);
    }


    //查看最高分辨率图片
    private void showTopImage() {

        // Only spot and scene data carry image lists; for a city, or before data loads, a tap on
        // the header does nothing.
        if (iTourData != null) {

            List<String> imageList = null;
            String name = null;

            if(iTourData instanceof SpotPlace){
                SpotPlace spotPlace = (SpotPlace) iTourData;
                imageList = spotPlace.getSpotImageList();
                name = spotPlace.getTourName();
            }else if(iTourData instanceof com.alnora.scqcs.data.SceneObject){
                com.alnora.scqcs.data.SceneObject sceneObject = (com.alnora.scqcs.data.SceneObject) iTourData;
                imageList = sceneObject.getImages();
                name = sceneObject.getTourName();
            }

            // An empty or missing list opens nothing; otherwise the viewer starts at the first
            // image.
            if (imageList != null && imageList.size() > 0) {
                Intent intent = new Intent(this, ShowPictureActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("title", name);
                bundle.putInt("position", 0);

                // The cast requires the list's runtime class to be Serializable, or this throws
                // ClassCastException.
                bundle.putSerializable("list", (Serializable) imageList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Opens SpotOtherErrorActivity with the spot and the spot_info string as its title.
     */
    private void shareSpotInfo(SpotPlace spotPlace) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("spotPlace", spotPlace);
        String strSpotInfo = getResources().getString(R.string.spot_info);
        bundle.putString("title", strSpotInfo);
        intent.putExtras(bundle);
        intent.setClass(this, SpotOtherErrorActivity.class);
        startActivity(intent);
    }

    /**
     * Opens SpotImageErrorActivity with the spot.
     */
    private void shareSpotPic(SpotPlace spotPlace) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("spotPlace", spotPlace);
        intent.putExtras(bundle);
        intent.setClass(this, SpotImageErrorActivity.class);
        startActivity(intent);
    }


    //重写创建菜单
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu preparation; the null checks on the item fields make each item get
        // added once, and only after modifyView sets isObjectLoaded.
        Log.e("detail", "onPrepareOptionsMenu");
        //这里给menu加menuitem

        if (isObjectLoaded) {
            // The menu passed from modifyView may be null when no panel has been prepared yet; the
            // items are then added on a later preparation.
            if (menu != null) {

                if (gotoTripMenuItem == null) {
                    // Skips the navigation item only when now_type is still -1.
                    if (now_type == TYPE_CITY || now_type == TYPE_SCENE || now_type == TYPE_SPOT) {
                        // Order 1 places navigation before share (order 2).
                        gotoTripMenuItem = menu.add(Menu.NONE, Menu.NONE, 1, getString(R.string.menu_navi));
                        gotoTripMenuItem.setIcon(R.drawable.bt_contents_nav);
                        gotoTripMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                        //使menu是隐藏的
                        gotoTripMenuItem.setVisible(false);

                        thirdpartyNavigationUtil.setMenuItem(gotoTripMenuItem);
                    }
                }

                if (shareMenuItem == null) {
                    shareMenuItem = menu.add(Menu.NONE, Menu.NONE, 2, getString(R.string.menu_share));
                    shareMenuItem.setIcon(R.drawable.menu_route_con_share);

                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setOnMenuItemClickListener(onMenuItemClickListener);

                    // Hidden until initITourData shows it after data loads.
                    shareMenuItem.setVisible(false);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    private ThirdpartyNavigationUtil thirdpartyNavigationUtil;

    private RelativeLayout rl_img;

    private MenuItem gotoTripMenuItem;
    private MenuItem shareMenuItem;
    /**
     * Share waits for loaded data; the URL comes from now_id and now_type, and returning true
     * marks the click as handled.
     */
    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            if (iTourData != null) {

                showShare(ConnectServerObject.getShareURL(now_id, now_type));
            }

            return true;
        }
    };

    private void modifyView() {

        // Title and thumbnail come from inObject so the header shows before the download finishes;
        // initITourData may later replace the image.
        String title = null;
        int thumb_id = -1;
        if (now_type == TYPE_SPOT) {

            SpotObject spotObject = (SpotObject) inObject;
            title = spotObject.getName();
            spotObject.getComplex_id();
            thumb_id = spotObject.getThumb_file_id();

            // Spot pages have no map button.
            floatingActionButton.setVisibility(View.GONE);

        } else if (now_type == TYPE_CITY) {

            com.alnora.scqcs.total.model.CityObject cityObject = (com.alnora.scqcs.total.model.CityObject) inObject;
            title = cityObject.getName();
            cityObject.getCity_id();
            thumb_id = cityObject.getThumb_file_id();

        } else if (now_type == TYPE_SCENE) {

            SceneObject sceneObject = (SceneObject) inObject;
            title = sceneObject.getName();
            sceneObject.getScene_id();
            thumb_id = sceneObject.getThumb_file_id();

        }

        if (title != null) {
            collapsing_toolbar.setTitle(title);
        }

        // The thumbnail id is turned into its string key, e.g. 305 becomes "305"; -1 means
        // inObject had no usable type.
        if (thumb_id != -1) {
            MyApp.getInstance().loadMidImageUnlimted("" + thumb_id, iv_topimg, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv) {
                    iv.setImageBitmap(bmp);
                }

                @Override
                public void onFailed() {

                }
            });
        }

        // Loaded once and reused by both hearts and by later repaints.
        if (drawable_bt_fav_checked == null) {
            drawable_bt_fav_checked = getResources().getDrawable(R.drawable.bt_fav_checked);
        }

        if (drawable_bt_fav_unchecked == null) {
            drawable_bt_fav_unchecked = getResources().getDrawable(R.drawable.bt_fav_unchecked);
        }

        //code生成布局
        LinearLayout ll_LeftBottom = new LinearLayout(this);
        // Builds in code a horizontal row pinned 16 dp from the bottom-left of the header, holding
        // the two heart buttons.
        RelativeLayout.LayoutParams ll_LeftBottom_LP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ll_LeftBottom_LP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ll_LeftBottom_LP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ll_LeftBottom_LP.bottomMargin = dp2Px(16);
        ll_LeftBottom_LP.leftMargin = dp2Px(16);
        ll_LeftBottom.setLayoutParams(ll_LeftBottom_LP);
        ll_LeftBottom.setOrientation(LinearLayout.HORIZONTAL);
        rl_img.addView(ll_LeftBottom);

        View woxiangquView = getLayoutInflater().inflate(R.layout.view_woxiangqu, null);
        LinearLayout ll_woxiangqu = (LinearLayout) woxiangquView.findViewById(R.id.ll_woxiangqu);
        ll_LeftBottom.addView(woxiangquView);
        iv_heart = (ImageView) ll_woxiangqu.findViewById(R.id.iv_heart);
        tv_to_text = (TextView) ll_woxiangqu.findViewById(R.id.tv_to_text);

        // Tapping runs woxiangqu through the shared click listener.
        ll_woxiangqu.setOnClickListener(onClickListener);

        // Must run after iv_heart and tv_to_text are assigned, since it skips work while either is
        // null.
        checkIsFavorite();

        View woquguoView = getLayoutInflater().inflate(R.layout.view_woquguoo, null);
        ll_LeftBottom.addView(woquguoView);

        LinearLayout ll_woquguo = (LinearLayout) woquguoView.findViewById(R.id.ll_woquguo);
        ll_woquguo.setOnClickListener(onClickListener);
        tv_woquguo = (TextView) ll_woquguo.findViewById(R.id.tv_woquguo);
        iv_heart2 = (ImageView) ll_woquguo.findViewById(R.id.iv_heart2);

        //是否已经添加进数据库
        if (isWOQUGUO) {
            tv_woquguo.setTextColor(getResources().getColor(R.color.color_favorite_text));
            iv_heart2.setImageDrawable(drawable_bt_fav_checked);
        } else {
            tv_woquguo.setTextColor(getResources().getColor(android.R.color.white));
            iv_heart2.setImageDrawable(drawable_bt_fav_unchecked);
        }

        // Set before the direct onPrepareOptionsMenu call so that call may add the items.
        isObjectLoaded = true;

        onPrepareOptionsMenu(menu);

        // Rebinds the single row so it shows name and score from inObject.
        detailAdapter.notifyDataSetChanged();
    }

    public void getRawData() {

        // Recomputes now_id from inObject the same way getData does.
        if (now_type == TYPE_CITY) {

            com.alnora.scqcs.total.model.CityObject cityObject = (com.alnora.scqcs.total.model.CityObject) inObject;
            now_id = cityObject.getCity_id();

        } else if (now_type == TYPE_SCENE) {

            SceneObject sceneObject = (SceneObject) inObject;
            now_id = sceneObject.getScene_id();

        } else if (now_type == TYPE_SPOT) {

            SpotObject spotObject = (SpotObject) inObject;
            now_id = spotObject.getComplex_id();

        }

        // No download is started while the id is still unset.
        if (now_id != -1) {

            Log.e("detail", "nowtype:" + now_type + ",nowid:" + now_id);

            //注意此时iTourData可能为已经被初始化了的，并且进行了数据下载
            DataDownloader.getInstance().downloadData(now_id, now_type, new OnDataDownloadReturn() {
                @Override
                public void OnDataDownloadSuccess() {
                    if (delayHandler != null && !isFinishing()) {
                        // The load runs 200 ms after download success and goes through
                        // delayHandler, so onDestroy can cancel it. The handler is null only
                        // before onCreate sets it; a page that is closing loads nothing.
                        delayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the data for now_id and now_type and hands the result to
                                // the callback, which stores it and refreshes the page.
                                LoadITourDataAsyncTask loadITourDataAsyncTask = new LoadITourDataAsyncTask(now_id, now_type, new ServerConnectionReturn2() {
                                    @Override
                                    public void ServerConnectionReturn2(Object o) {

                                        //保存从本地数据库中读取的信息
                                        if (o instanceof SpotPlace && iTourData instanceof SpotPlace) {
                                            // loadSpotPlace reads no position or score: keep those of the spot it was given
                                            ((SpotPlace) o).setLat(((SpotPlace) iTourData).getLat());
                                            ((SpotPlace) o).setLon(((SpotPlace) iTourData).getLon());
                                            ((SpotPlace) o).setScore(((SpotPlace) iTourData).getScore());
                                        }
                                        // A null result keeps the earlier iTourData, such as a
                                        // passed SpotPlace; initITourData then opens the no-data
                                        // dialog only if it is still null.
                                        if (o != null) {
                                            iTourData = (ITourData) o;
                                        }

                                        initITourData();
                                    }
                                });

                                loadITourDataAsyncTask.execute();
                            }
                        }, 200);
                    }
                }

                @Override
                public void OnDataDownloadFailed(int status) {
                    Log.e("detail", "什么也没有");
                    //没有数据，又是景点信息，又展示景点
                    if (!isFinishing() && (now_type != TYPE_SPOT || iTourData == null)) {
                        openCannotGetDataDialog(status);
                    }
                }
            });


        }
    }

    /**
     * Explains why data could not be loaded; every button it adds ends by finishing the page.
     */
    private void openCannotGetDataDialog(int status) {

        Log.e("detail", "openCannotGetDataDialog:" + status);

        // Only 200 and 100 get a message and buttons here.
        String message = "";

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    dialogInterface.dismiss();

                    finish();
                } else if (i == DialogInterface.BUTTON_NEGATIVE) {
                    dialogInterface.dismiss();

                    MainActivity.gotoNetworkSetActivity(DetailActivity.this);

                    finish();
                }
            }
        };

        if (status == 200) {

            // Status 200 text depends on connectivity: a connected device gets the server error
            // text, an offline one the network error text.
            if (MyApp.getInstance().isNetworkConnected()) {
                message = getString(R.string.server_connect_error);
            } else {
                message = getString(R.string.download_network_error);
            }

        } else if (status == 100) {
            message = "没有数据";
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                .setMessage(message)
                .create();

        // Cannot be dismissed by back or an outside tap, so the user has to pick a button.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        if (status == 200) {
            // For 200, the positive button closes the page and the negative button opens network
            // settings and then closes it.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.neglect), onClickListener);
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.setting), onClickListener);
        } else if (status == 100) {
            // For 100 the single button only closes the page.
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.btn_return), onClickListener);
        }

        alertDialog.show();

    }

    private void initITourData() {

        Log.e("detail", "initITourData");

        if (iTourData != null) {

            // Swaps the header image for the loaded thumbnail when the data names one; an empty
            // name keeps the image from inObject.
            if (iTourData.getThumbName() != null && !iTourData.getThumbName().isEmpty()) {

                MyApp.getInstance().loadMidImageUnlimted(iTourData.getThumbName(), iv_topimg, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap bmp, ImageView iv) {
                        iv.setImageBitmap(bmp);
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }

        Log.e("detail", (iTourData != null) + "");
        Log.e("detail", (detailAdapter != null) + "");
        // Both must exist before the page is refreshed and comments fetched.
        if (iTourData != null && detailAdapter != null) {

            //初始化第三方导航
            thirdpartyNavigationUtil.initThirdpartyNavi(iTourData.getTourLat(), iTourData.getTourLng(), iTourData.getTourName());

            shareMenuItem.setVisible(true);

            // Rebinding now runs the loaded-data branch of onBindViewHolder.
            detailAdapter.notifyDataSetChanged();

            //获取评论列表
            getCommnentList(now_id, now_type, 1);
        } else if(iTourData == null){
            // Loading finished without data, so the page offers only to go back.
            openCannotGetDataDialog(100);
        }
    }

    private void getCommnentList(int id, int type, int page) {

        // Fetches comments for the given place and page and updates the comment section; the
        // callback acts only on status 111.
        GetCommentAsyncTask getCommentAsyncTask = new GetCommentAsyncTask(id, type, page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                if (ioStatusObject.getStatus() == 111) {

                    // The callback uses rv_comments, tv_comment_more, view_comment_more and the
                    // two layouts, which exist once DetailViewHolder has been created.
                    String raw = ioStatusObject.getRaw();

                    Log.e("detail", raw);

                    List<CommentObject> commentObjects = new ArrayList<CommentObject>();

                    // Bad JSON leaves commentObjects empty, which is handled as a place with no
                    // comments.
                    try {
                        JSONArray jsonArray = new JSONArray(raw);

                        List<CommentObject> decoded = DecodeJSONObject.decodeCommentObject(jsonArray);
                        // Copied out before decoded is cleared, so clearing does not empty the
                        // result.
                        commentObjects.addAll(decoded);
                        decoded.clear();
                    } catch (JSONException e) {
                        Log.e("detail", "空");
                    }

                    //按评论id从小到大排
                    Collections.sort(commentObjects, new Comparator<CommentObject>() {
                        @Override
                        public int compare(CommentObject lhs, CommentObject rhs) {
                            return Integer.valueOf(lhs.getComment_id()).compareTo(rhs.getComment_id());
                        }
                    });


                    //反转，变成从大id给小id排
                    Collections.reverse(commentObjects);

                    // After the sort by id and the reverse, the newest comment comes first, e.g.
                    // ids 5, 9, 7 sort to 5, 7, 9 and reverse to 9, 7, 5.
                    if (commentObjects.size() > 0) {

                        Log.e("detail", "新的消息大于0");

                        // The shared list is refilled in place so the adapter holding it sees the
                        // new comments.
                        comments.clear();

                        // At most three are shown, e.g. five comments show the newest three and
                        // reveal the "more" link.
                        if (commentObjects.size() > 3) {
                            commentObjects = commentObjects.subList(0, 3);
                            tv_comment_more.setVisibility(View.VISIBLE);
                            view_comment_more.setVisibility(View.VISIBLE);
                        } else {
                            tv_comment_more.setVisibility(View.GONE);
                            ll_no_comment_login.setVisibility(View.VISIBLE);
                        }

                        // Copies the elements, so the shared list does not keep the sublist view.
                        comments.addAll(commentObjects);
                        detailCommentAdapter.notifyDataSetChanged();

                        // The adapter is attached only on the first fill, since rv_comments did
                        // not exist when the adapter was built.
                        if (rv_comments.getAdapter() == null) {
                            rv_comments.setAdapter(detailCommentAdapter);
                        }

                        ll_comments.setVisibility(View.VISIBLE);
                        ll_no_comment_login.setVisibility(View.GONE);
                    } else {
                        Log.e("detail", "新的消息等于0");

                        // With no comments the section and its "more" link are hidden.
                        ll_comments.setVisibility(View.GONE);
                        view_comment_more.setVisibility(View.GONE);
                    }
                }
            }
        });

        getCommentAsyncTask.execute();
    }


    /**
     * Checks the user's collected list for this place, repaints the "want to go" heart to match
     * and returns the result.
     */
    private boolean checkIsFavorite() {

        boolean isFavorite = false;

        // Returns false without looking before modifyView creates the heart views.
        if (iv_heart != null && tv_to_text != null) {
            Map<String, CollectReturnObject> favoriteList = MyApp.getInstance().getCollectList();

            String objKey = null;
            if (now_type == TYPE_CITY) {

                com.alnora.scqcs.total.model.CityObject cityObject = (com.alnora.scqcs.total.model.CityObject) inObject;
                // Keys are "type,id", e.g. a city with id 12 is looked up as "0,12".
                objKey = now_type + "," + cityObject.getCity_id();

            } else if (now_type == TYPE_SPOT) {

                SpotObject spotObject = (SpotObject) inObject;
                objKey = now_type + "," + spotObject.getComplex_id();

            } else if (now_type == TYPE_SCENE) {

                SceneObject sceneObject = (SceneObject) inObject;
                objKey = now_type + "," + sceneObject.getScene_id();

            }

            if (objKey != null) {

                // An empty or missing list means not collected.
                if (favoriteList != null && favoriteList.size() > 0) {

                    CollectReturnObject collectReturnObject = favoriteList.get(objKey);

                    if (collectReturnObject != null) {
                        isFavorite = true;
                    }
                }

                if (isFavorite) {
                    Log.e("detail", "是收藏");

                    iv_heart.setImageDrawable(drawable_bt_fav_checked);
                    tv_to_text.setTextColor(getResources().getColor(R.color.color_favorite_text));
                } else {
                    Log.e("detail", "不是收藏");

                    iv_heart.setImageDrawable(drawable_bt_fav_unchecked);
                    tv_to_text.setTextColor(getResources().getColor(android.R.color.white));
                }
            }
        }

        return isFavorite;
    }

    //view上点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        // One listener serves the header image, map button, download bar, city and spot rows,
        // comment links and both hearts, choosing by view id.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_topimg:
                    showTopImage();

                    break;
                case R.id.floatingActionButton:

                    // The map opens only after data has loaded, with the page's type and id.
                    if (iTourData != null) {
                        Intent intent = new Intent(DetailActivity.this, NewGuidMapActivity_SdkMapNew.class);
                        intent.putExtra("type", now_type);
                        intent.putExtra("id", now_id);
                        startActivity(intent);
                    }

                    break;
                case R.id.rl_download:
                    // Without a network only a toast is shown.
                    if (MyApp.getInstance().checkNetWorkConnected()) {
                        prepareDownload();
                    } else {
                        Toast.makeText(DetailActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_city_abstract:

                    Log.e("detail", "ll_city_abstract");

                    // Only a city page with loaded data has a brief to show.
                    if (now_type != TYPE_CITY || iTourData == null) {
                        return;
                    }

                    CityObject cityObject1 = (CityObject) iTourData;
                    gotoCityBriefActivity(cityObject1.getCity_sketch());

                    break;
                case R.id.ll_city_info:

                    Log.e("detail", "ll_city_info");

                    // Needs both the passed city and the loaded city data.
                    if (inObject instanceof com.alnora.scqcs.total.model.CityObject) {
                        if (iTourData != null && iTourData instanceof CityObject) {
                            CityObject cityObject = (CityObject) iTourData;
                            gotoCityInfoActivity(cityObject);
                        }
                    }

                    break;
                case R.id.ll_city_food:
                    Log.e("detail", "ll_city_food");

                    if (inObject instanceof com.alnora.scqcs.total.model.CityObject) {
                        gotoFoodActivity((com.alnora.scqcs.total.model.CityObject) inObject);
                    }

                    break;
                case R.id.ll_city_pic:
                    if (inObject instanceof com.alnora.scqcs.total.model.CityObject) {
                        if (iTourData != null && iTourData instanceof CityObject) {
                            CityObject cityObject = (CityObject) iTourData;
                            gotoCityPicturesActivity(cityObject);
                        }

                    }
                    break;
                // All three views open the comment page.
                case R.id.ll_no_comment_login:
                case R.id.view_comment_more:
                case R.id.btn_woyaopinglun:

                    openCommentActivity();

                    break;
                case R.id.ll_spot_info:

                    // These spot rows act only on a spot page with loaded data.
                    if (now_type != TYPE_SPOT || iTourData == null) {
                        return;
                    }

                    SpotPlace spotPlace2 = (SpotPlace) iTourData;
                    shareSpotInfo(spotPlace2);
                    break;
                case R.id.ll_spot_pic:

                    if (now_type != TYPE_SPOT || iTourData == null) {
                        return;
                    }

                    SpotPlace spotPlace1 = (SpotPlace) iTourData;
                    shareSpotPic(spotPlace1);
                    break;
                case R.id.ll_woquguo:
                    Log.e("aaaa", "bbbb");
                    checkAndSubmitWOQUGUO();
                    break;
                case R.id.ll_woxiangqu:
                    woxiangqu();
                    break;

            }
        }
    };

    /**
     * Adds or removes this place in the user's collected list on the server, or sends the user to
     * log in and remembers to do it afterwards.
     */
    private void woxiangqu() {

        if (isLogin) {
            //添加进数据库
            boolean isFavorite = checkIsFavorite();

            int type = now_type;
            int id = -1;


            // Takes the id from inObject, matching now_id.
            if (now_type == TYPE_SPOT) {

                SpotObject spotObject = (SpotObject) inObject;
                id = spotObject.getComplex_id();
            } else if (now_type == TYPE_CITY) {

                com.alnora.scqcs.total.model.CityObject cityObject = (com.alnora.scqcs.total.model.CityObject) inObject;
                id = cityObject.getCity_id();
            } else if (now_type == TYPE_SCENE) {

                SceneObject sceneObject = (SceneObject) inObject;
                id = sceneObject.getScene_id();
            }


            int isAdd;
            if (isFavorite) {
                isAdd = AddToFavoriteOrRemoveAsyncTask.REMOVE;
            } else {
                isAdd = AddToFavoriteOrRemoveAsyncTask.ADD;
            }


            // The request sends the user's type, phone and password from MyApp.
            UserObject userObject = MyApp.getInstance().getUserObject();

            final int finalId1 = id;
            // img_progressBar shows while the request runs.
            AddToFavoriteOrRemoveAsyncTask addToFavoriteOrRemoveAsyncTask = new AddToFavoriteOrRemoveAsyncTask(isAdd, id,
                    type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw(), new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    // Only status 111 is looked at; any other leaves the lists unchanged.
                    if (ioStatusObject.getStatus() == 111) {
                        String raw = ioStatusObject.getRaw();

                        Log.e("detail", raw);

                        try {
                            // The reply's shape decides the branch: an object with an int "status"
                            // is a removal reply, and otherwise getInt throws and the raw text is
                            // read as a new collect entry.
                            JSONObject jsonObject = new JSONObject(raw);
                            int i = jsonObject.getInt("status");
                            //取消收藏
                            if (i == 180) {
                                MyApp.getInstance().removeCollectFromCollectList(type, finalId1);

                                Intent intent = new Intent();
                                intent.putExtra("type", now_type);
                                intent.putExtra("id", now_id);
                                setResult(RESULT_OK, intent);

                                Log.e("detail", "取消成功");
                            } else {
                                Log.e("detail", "取消失败");
                            }
                        } catch (JSONException e) {
                            //添加收藏
                            try {
                                JSONObject jsonObject = new JSONObject(raw);

                                // An add reply is turned into a collect entry and stored in
                                // MyApp's list, so checkIsFavorite finds it.
                                CollectReturnObject collectReturnObject = DecodeJSONObject.getCollectReturnObject(jsonObject);

                                if (collectReturnObject != null) {
                                    MyApp.getInstance().addCollectToCollectList(collectReturnObject);
                                    Log.e("detail", "添加成功");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                                Log.e("detail", "失败");
                            }

                        }

                        // Repaints the heart from MyApp's list after either branch.
                        checkIsFavorite();

                    } else {
                        Log.e("detail", "失败");
                    }
                }
            }, img_progressBar);

            addToFavoriteOrRemoveAsyncTask.execute();
            //登陆
        } else {
            //在登陆之后做这件事
            isNeedAddWOXIANGQUAfterLogin = true;
            // The page resumes the add in onActivityResult after login.
            gotoLoginActivity();
        }

    }

    private void gotoLoginActivity() {
        Intent intent = new Intent(DetailActivity.this, LoginActivity.class);
        // Opened for a result so onActivityResult can refresh isLogin and finish the pending
        // action.
        startActivityForResult(intent, GO_TO_LOGIN_ACTIVITY);
    }

    private void openCommentActivity() {

        // Passes the type and the light inObject; the page returns RESULT_OK when a comment was
        // added.
        Intent intent = new Intent(this, CommentActivity.class);
        Bundle bundle = new Bundle();

        bundle.putInt("type", now_type);
        bundle.putSerializable("object", (Serializable) inObject);
        intent.putExtras(bundle);

        startActivityForResult(intent, GO_TO_COMMENT_ACTIVITY);
    }

    //监听返回的result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After login, isLogin is refreshed. A pending "want to go" is carried out only if the
        // login worked, the flag was set and the item is not yet in the user's list. The flag is
        // cleared first so that it runs at most once.
        if (requestCode == GO_TO_LOGIN_ACTIVITY) {
            isLogin = MyApp.getInstance().isLogin();

            Log.e("detail", "从登陆界面回来");

            if (isLogin && isNeedAddWOXIANGQUAfterLogin) {
                Log.e("detail4", "准备开始更新我想去");

                isNeedAddWOXIANGQUAfterLogin = false;

                //要重新访问一次收藏列表
                iv_heart.setImageDrawable(drawable_bt_fav_checked);
                tv_to_text.setTextColor(getResources().getColor(R.color.color_favorite_text));

                // The heart was already painted as checked above, before the server list is
                // fetched.
                UserObject userObject = MyApp.getInstance().getUserObject();
                int u_type = userObject.getU_type();
                String name = userObject.getUser_phone();
                String pw = userObject.getPw();
                // Fetches the user's collected items with the stored credentials; the callback
                // then adds this place only if it is still not collected.
                GetRouteLineCollectAsyncTask getUserCollectListAsyncTask = new GetRouteLineCollectAsyncTask(u_type, name, pw,
                        new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
                            @Override
                            public void onRouteLineCollectAsyncTaskFinish(int status, Object o) {

                                if (status == 111) {
                                    if (o != null) {
                                        Log.e("detail4", "获取到了");
                                        List<Object> objectList = (List<Object>) o;

                                        if (objectList.size() > 0) {

                                            Log.e("detail4", "有数据");
                                        } else {
                                            Log.e("detail4", "列表空");
                                        }
                                        // Re-reads MyApp's list, so a place already collected is
                                        // not submitted again.
                                        if (!checkIsFavorite()) {
                                            woxiangqu();
                                        }
                                    } else {
                                        Log.e("test", "列表为空");

                                        // A null list goes straight to adding this place.
                                        woxiangqu();
                                    }
                                } else {
                                    Log.e("test", "网有问题");
                                }

                            }
                        }, null);

                // The selector value is passed as given.
                getUserCollectListAsyncTask.setSelector(Integer.MAX_VALUE);
                getUserCollectListAsyncTask.execute();
            }
        } else if (requestCode == GO_TO_COMMENT_ACTIVITY) {
            Log.e("detail", "从评论界面回来");

            // The comments are refetched only when a new one was added.
            if (resultCode == RESULT_OK) {
                Log.e("detail", "有新的评论加入");

                getCommnentList(now_id, now_type, 1);
            }
        }
    }

    //activity绑定的adapter
    public class DetailAdapter extends RecyclerView.Adapter<DetailAdapter.DetailViewHolder> {


        /**
         * Set after the first bind; the single row shows inObject values at once and loaded data
         * once iTourData is set.
         */
        private boolean isLoaded = false;

        public boolean isLoaded() {
            return isLoaded;
        }

        @Override
        public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_detail, parent, false);

            return new DetailViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final DetailViewHolder holder, int position) {

            // Starts from inObject values so the row has content before loading; values from
            // iTourData below may replace them.
            String name = null;
            int score = 0;
            int collect_num = 0;


            if (now_type == TYPE_CITY) {

                com.alnora.scqcs.total.model.CityObject cityObject = (com.alnora.scqcs.total.model.CityObject) inObject;
                name = cityObject.getName();
                score = cityObject.getScore();
                collect_num = cityObject.getCollect_num();

                // City pages show their extra rows, each routed to the shared click listener.
                holder.ll_city_extra.setVisibility(View.VISIBLE);

                holder.ll_city_abstract.setOnClickListener(onClickListener);
                holder.ll_city_food.setOnClickListener(onClickListener);
                holder.ll_city_info.setOnClickListener(onClickListener);
                holder.ll_city_pic.setOnClickListener(onClickListener);

            } else if (now_type == TYPE_SCENE) {

                SceneObject sceneObject = (SceneObject) inObject;
                name = sceneObject.getName();
                score = sceneObject.getScore();
                collect_num = sceneObject.getCollect_num();

                holder.ll_scene_desc.setVisibility(View.VISIBLE);
            } else if (now_type == TYPE_SPOT) {

                SpotObject spotObject = (SpotObject) inObject;
                name = spotObject.getName();

                // Spot pages show the spot info and picture rows instead.
                holder.ll_experience_share.setVisibility(View.VISIBLE);
            }

            if (name != null) {
                holder.tv_name.setText(name);
            }
            // The bar's max is 100, so scores are on a 0 to 100 scale.
            holder.rb_score.setProgress(score);

            // Fills the "been" format string with the collect count, e.g. 25 visits.
            holder.tv_goe_to.setText(String.format(getString(R.string.been), collect_num));
            holder.ll_no_comment_login.setOnClickListener(onClickListener);

            // Until data loads, ll_main stays hidden and the spinner stays on.
            if (iTourData != null) {

                //隐藏loading框
                holder.ll_main.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                List<ITourData> goodTourDatas = new ArrayList<ITourData>();

                // A loaded score replaces the passed one only when it is above zero.
                int iTourDataScore = (int) iTourData.getTourScore();
                if (iTourDataScore > 0) {
                    holder.rb_score.setProgress(iTourDataScore);
                }

                String nameEn = null;

                List<ITourData> iTourDatas = null;

                if (now_type == TYPE_CITY) {

                    CityObject cityObject = (CityObject) iTourData;

                    nameEn = cityObject.getCity_name_en();

                    //获取推荐的scene或者spot
                    goodTourDatas.addAll(cityObject.getGoodTourData(4));

                    // All children are kept to decide whether a "more" link is needed.
                    iTourDatas = cityObject.getAllITourData();


                } else if (now_type == TYPE_SCENE) {

                    com.alnora.scqcs.data.SceneObject sceneObject = (com.alnora.scqcs.data.SceneObject) iTourData;

                    nameEn = sceneObject.getScene_name_en();

                    // Up to four recommended children feed the grid.
                    goodTourDatas.addAll(sceneObject.getGoodTourData(4));
                    iTourDatas = sceneObject.getAllITourData();

                    holder.tv_introduction.setText(sceneObject.getScene_note());
                    // The first call collapses the text to six lines; the button toggles it after
                    // that.
                    shrinkOrExpandTextView(holder.tv_introduction, holder.btn_textview_ctrl);
                    holder.btn_textview_ctrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            shrinkOrExpandTextView(holder.tv_introduction, holder.btn_textview_ctrl);
                        }
                    });

                } else if (now_type == TYPE_SPOT) {

                    SpotPlace spotPlace = (SpotPlace) iTourData;

                    nameEn = spotPlace.getName_en();

                    //新的评分系统
                    int spotPlaceScore = (int) spotPlace.getTourScore();
                    // For spots the loaded score is always used, even when zero.
                    holder.rb_score.setProgress(spotPlaceScore);

                    // Spots hide the visit count but keep its space.
                    holder.tv_goe_to.setVisibility(View.INVISIBLE);

                    String tts = spotPlace.getTtsBrief();

                    if (tts != null) {

                        tts = tts.trim();

                        // Only a brief with text left after trimming is shown; the expand button
                        // is hidden for spots.
                        if (tts != null && !tts.isEmpty()) {
                            holder.ll_scene_desc.setVisibility(View.VISIBLE);
                            holder.tv_introduction.setText(tts);
                            holder.btn_textview_ctrl.setVisibility(View.GONE);
                        }
                    }


                }

                // The synthesizer is created once the row and its btn_tts exist; closeXunfei nulls
                // it so a later bind could create it again.
                if(speechSynthesizer == null){
                    initXunfei();
                }

                // The English name is shown only when it has text besides whitespace.
                if (nameEn != null && !nameEn.trim().isEmpty()) {
                    holder.tv_name_en.setVisibility(View.VISIBLE);
                    holder.tv_name_en.setText(nameEn);
                } else {
                    holder.tv_name_en.setVisibility(View.GONE);
                    holder.tv_name_en.setText(nameEn);
                }


                // Recommendations appear only for cities and scenes that have any.
                if ((now_type == TYPE_CITY || now_type == TYPE_SCENE) && goodTourDatas.size() > 0) {

                    Log.e("detail3", "" + goodTourDatas.size());

                    holder.ll_hot_scene_or_spot.setVisibility(View.VISIBLE);

                    SubSceneOrSpotAdapter subSceneOrSpotAdapter = new SubSceneOrSpotAdapter(DetailActivity.this, goodTourDatas, holder.rv_hot_scene_or_spot);

                    subSceneOrSpotAdapter.SetOnRecyclerOnClickListener(new OnRecyclerOnClickListener() {
                        @Override
                        public void onRecyclerOnClick(int position, Object... objects) {

                            // The grid reports the tapped child as the first extra argument.
                            ITourData iTourData = (ITourData) objects[0];

                            openSubSceneOrSpot(iTourData);
                        }
                    });

                    holder.rv_hot_scene_or_spot.setAdapter(subSceneOrSpotAdapter);

                    if (iTourDatas != null) {
                        int allScenesAndSpots = iTourDatas.size();

                        // With four or fewer children the grid already shows them all, so the
                        // "more" link is hidden; otherwise it opens the full list.
                        if (allScenesAndSpots <= 4) {
                            holder.tv_scene_or_spot_more.setVisibility(View.GONE);
                        } else {
                            holder.view_scene_or_spot_more.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gotoMoreSceneOrSpotActivity();
                                }
                            });
                        }
                    }
                } else {
                    holder.ll_hot_scene_or_spot.setVisibility(View.GONE);
                }

            }

            isLoaded = true;
        }

        @Override
        public int getItemCount() {
            // Always one row; the scrolling page content is this single item.
            return 1;
        }

        /**
         * Besides binding its views, the constructor copies the comment views and the
         * text-to-speech button and bar into activity fields, so callbacks outside the adapter can
         * update them.
         */
        public class DetailViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout ll_main;

            public TextView tv_name;
            public TextView tv_name_en;
            public AppCompatRatingBar rb_score;
            public TextView tv_goe_to;

            public LinearLayout ll_city_extra;
            public LinearLayout ll_city_abstract;
            public LinearLayout ll_city_info;
            public LinearLayout ll_city_food;
            public LinearLayout ll_city_pic;

            public LinearLayout ll_no_comment_login;
            public LinearLayout ll_comments;
            public RecyclerView rv_comments;
            public TextView tv_comment_more;
            public View view_comment_more;
            public Button btn_woyaopinglun;

            public LinearLayout ll_experience_share;
            public LinearLayout ll_spot_info;
            public LinearLayout ll_spot_pic;

            public LinearLayout ll_hot_scene_or_spot;
            public TextView tv_hot_scene_or_spot_title;
            public TextView tv_scene_or_spot_more;
            public View view_scene_or_spot_more;
            public RecyclerView rv_hot_scene_or_spot;

            public LinearLayout ll_scene_desc;
            public TextView tv_introduction;
            public Button btn_textview_ctrl;


            @SuppressLint("NewApi")
            public DetailViewHolder(View itemView) {
                super(itemView);

                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);

                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_name_en = (TextView) itemView.findViewById(R.id.tv_name_en);
                rb_score = (AppCompatRatingBar) itemView.findViewById(R.id.rb_score);
                // Scores are given out of 100.
                rb_score.setMax(100);
                rb_score.setProgress(0);
                tv_goe_to = (TextView) itemView.findViewById(R.id.tv_goe_to);

                ll_city_extra = (LinearLayout) itemView.findViewById(R.id.ll_city_extra);
                ll_city_extra.setVisibility(View.GONE);
                ll_city_abstract = (LinearLayout) ll_city_extra.findViewById(R.id.ll_city_abstract);
                ll_city_info = (LinearLayout) ll_city_extra.findViewById(R.id.ll_city_info);
                ll_city_food = (LinearLayout) ll_city_extra.findViewById(R.id.ll_city_food);
                ll_city_pic = (LinearLayout) ll_city_extra.findViewById(R.id.ll_city_pic);

                ll_no_comment_login = (LinearLayout) itemView.findViewById(R.id.ll_no_comment_login);
                // Publishing these to the activity makes getCommnentList able to run once this
                // holder exists.
                DetailActivity.this.ll_no_comment_login = ll_no_comment_login;
                ll_comments = (LinearLayout) itemView.findViewById(R.id.ll_comments);
                ll_comments.setVisibility(View.GONE);
                DetailActivity.this.ll_comments = ll_comments;
                rv_comments = (RecyclerView) itemView.findViewById(R.id.rv_comments);

                // Routed to the shared listener, whose switch has no case for this view id.
                rv_comments.setOnClickListener(onClickListener);

                // Uses SyLinearLayoutManager, with nested scrolling turned off below, inside the
                // outer list.
                rv_comments.setLayoutManager(new SyLinearLayoutManager(rv_comments.getContext()));
                DetailActivity.this.rv_comments = rv_comments;
                rv_comments.setNestedScrollingEnabled(false);
                tv_comment_more = (TextView) itemView.findViewById(R.id.tv_comment_more);
                tv_comment_more.setVisibility(View.GONE);
                DetailActivity.this.tv_comment_more = tv_comment_more;
                view_comment_more = (View) itemView.findViewById(R.id.view_comment_more);
                view_comment_more.setVisibility(View.GONE);
                DetailActivity.this.view_comment_more = view_comment_more;

                view_comment_more.setOnClickListener(onClickListener);

                btn_woyaopinglun = (Button) itemView.findViewById(R.id.btn_woyaopinglun);

                btn_woyaopinglun.setOnClickListener(onClickListener);

                ll_experience_share = (LinearLayout) itemView.findViewById(R.id.ll_experience_share);
                ll_spot_info = (LinearLayout) itemView.findViewById(R.id.ll_spot_info);
                ll_spot_info.setOnClickListener(onClickListener);
                ll_spot_pic = (LinearLayout) itemView.findViewById(R.id.ll_spot_pic);
                ll_spot_pic.setOnClickListener(onClickListener);

                ll_hot_scene_or_spot = (LinearLayout) itemView.findViewById(R.id.ll_hot_scene_or_spot);
                ll_hot_scene_or_spot.setVisibility(View.GONE);
                tv_hot_scene_or_spot_title = (TextView) itemView.findViewById(R.id.tv_hot_scene_or_spot_title);

                // The title names the kind of child: scenes for a city, spots for a scene.
                if (now_type == TYPE_CITY) {
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_scene));
                } else if (now_type == TYPE_SCENE) {
                    tv_hot_scene_or_spot_title.setText(getString(R.string.hot_spot));
                }

                tv_scene_or_spot_more = (TextView) itemView.findViewById(R.id.tv_scene_or_spot_more);
                view_scene_or_spot_more = (View) itemView.findViewById(R.id.view_scene_or_spot_more);
                rv_hot_scene_or_spot = (RecyclerView) itemView.findViewById(R.id.rv_hot_scene_or_spot);
                rv_hot_scene_or_spot.setNestedScrollingEnabled(false);
                // Recommendations show in two columns.
                rv_hot_scene_or_spot.setLayoutManager(new GridLayoutManager(rv_hot_scene_or_spot.getContext(), 2));

                ll_experience_share.setVisibility(View.GONE);

                // Hidden until onBindViewHolder sees loaded data.
                ll_main.setVisibility(View.GONE);

                ll_scene_desc = (LinearLayout) itemView.findViewById(R.id.ll_scene_desc);
                ll_scene_desc.setVisibility(View.GONE);
                tv_introduction = (TextView) itemView.findViewById(R.id.tv_introduction);
                btn_textview_ctrl = (Button) itemView.findViewById(R.id.btn_textview_ctrl);

                // These fields belong to the activity; initXunfei sets the click handler on this
                // button.
                btn_tts = (Button) itemView.findViewById(R.id.btn_tts);
                pb_tts = (ProgressBar) itemView.findViewById(R.id.pb_tts);

            }
        }
    }


    /**
     * Sends one add or remove request for a collected place off the main thread and returns the
     * reply to a callback, showing a progress bar meanwhile.
     */
    public class AddToFavoriteOrRemoveAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Chooses addCollect or removeCollect; any other value sends nothing.
         */
        public static final int ADD = 1;
        public static final int REMOVE = 2;

        private ProgressBar progressBar;
        private int isAdd;
        private int id;
        private int type_id;
        private int u_type;
        private String name;
        private String pw;
        private ServerConnectionReturn serverConnectionReturn;
        /**
         * Written in doInBackground and read in onPostExecute; the task result itself is unused.
         */
        private IOStatusObject ioStatusObject;

        public AddToFavoriteOrRemoveAsyncTask(int isAdd, int id, int type_id, int u_type, String name, String pw, ServerConnectionReturn serverConnectionReturn, ProgressBar progressBar) {

            this.isAdd = isAdd;
            this.id = id;
            this.type_id = type_id;
            this.u_type = u_type;
            this.name = name;
            this.pw = pw;
            this.serverConnectionReturn = serverConnectionReturn;

            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the bar unless the task was cancelled before starting.
            if (!isCancelled()) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {

            if (!isCancelled()) {
                ConnectServerObject connectServerObject = new ConnectServerObject();
                // The request runs here, off the main thread.
                if (isAdd == ADD) {
                    ioStatusObject = connectServerObject.addCollect(id, type_id, u_type, name, pw);
                } else if (isAdd == REMOVE) {
                    ioStatusObject = connectServerObject.removeCollect(id, type_id, u_type, name, pw);
                }
            }

            // The reply is kept in ioStatusObject instead of the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if (!isCancelled()) {

                // No reply or no callback means nothing is reported; the bar is still hidden.
                if (ioStatusObject != null && serverConnectionReturn != null) {
                    serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
                }

                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the city's brief text on its own page.
     */
    private void gotoCityBriefActivity(String brief) {
        Intent intent = new Intent(this, CityBriefActivity.class);
        intent.putExtra("data", brief);
        startActivity(intent);
    }

    private void gotoCityInfoActivity(CityObject cityObject) {
        // Passes the loaded city's id under "id".
        Intent intent = new Intent(this, CityInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", cityObject.getId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void gotoFoodActivity(com.alnora.scqcs.total.model.CityObject cityObject) {

        Toast.makeText(this, "Come Soon", Toast.LENGTH_SHORT).show();
    }

    private DownloadDataPackageObject downloadDataPackageObject;
    /**
     * Asks the server whether this city or scene has an offline package and, if so, shows the
     * download bar.
     */
    private void checkHaveDownloadPackage() {

        if (now_type == TYPE_CITY || now_type == TYPE_SCENE) {
            Log.e("detail", "checkHaveDownloadPackage");

            CheckHaveDownloadPackageAsyncTask checkHaveDownloadPackageAsyncTask = new CheckHaveDownloadPackageAsyncTask(now_type, now_id, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                    // Only status 111 is parsed; a bad array or a missing key ends in the catch
                    // with no bar shown.
                    if (ioStatusObject.getStatus() == 111) {
                        String raw = ioStatusObject.getRaw();
                        try {
                            JSONArray jsonArray = new JSONArray(raw);

                            // Only the first package in the array is used.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);

                            Log.e("detail", jsonObject.toString());

                            String name = jsonObject.getString("name");

                            // The ids and sizes arrive as strings and are parsed to numbers.
                            int id = Integer.parseInt(jsonObject.getString("id"));
                            int type = Integer.parseInt(jsonObject.getString("type"));

                            long audiosize = Long.parseLong(jsonObject.getString("audiosize"));
                            long datasize = Long.parseLong(jsonObject.getString("datasize"));

                            // Every field must be present and none may be -1 before the package is
                            // shown.
                            if (name != null) {
                                if (id != -1) {
                                    if (type != -1) {
                                        if (audiosize != -1) {
                                            if (datasize != -1) {

                                                DownloadDataPackageObject downloadDataPackageObject = new DownloadDataPackageObject(name, id, type, audiosize, datasize);
                                                checkAndShowDataDownloadButton(downloadDataPackageObject);
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("detail", "没有下载的东西");
                        }
                    }
                }
            });

            checkHaveDownloadPackageAsyncTask.execute();
        }
    }

    /**
     * Builds the bar text, shows the bar only when there is something new to download, and keeps
     * the package for the progress receivers.
     */
    private void checkAndShowDataDownloadButton(DownloadDataPackageObject downloadDataPackageObject) {
        if (downloadDataPackageObject != null) {

            long audiosize = downloadDataPackageObject.getAudiosize();
            long datasize = downloadDataPackageObject.getDatasize();

            // The size shown is audio plus data, e.g. 3,000,000 and 2,000,000 bytes are formatted
            // together as one total of 5,000,000.
            String allDataString = "(" + StringProcesser.processByte(audiosize + datasize) + ")";
            String all = "%s%s%s";
            all = String.format(all, getString(R.string.download),
                            downloadDataPackageObject.getName() + getString(R.string.offline_data),
                            allDataString);

            boolean isDownload = MyApp.getInstance().isThisObjectIsDownload(downloadDataPackageObject);

            // Hidden when both sizes are zero or the package is already downloaded.
            if ((audiosize > 0 || datasize > 0) && !isDownload) {
                tv_download_text.setText(all);
                rl_download.setVisibility(View.VISIBLE);
                rl_download.setOnClickListener(onClickListener);
            }

            // Stored even when the bar stays hidden; broadcasts are matched against it.
            this.downloadDataPackageObject = downloadDataPackageObject;

            // Queue position 0 shows the waiting text.
            if (DownloadService.isInDownloadQueue(downloadDataPackageObject) == 0) {
                tv_download_text.setText(getString(R.string.waiting_download));
            }

        }
    }

    private BroadcastReceiver broadcastReceiver;

    /**
     * On mobile data the user confirms first; otherwise the download starts at once.
     */
    private void prepareDownload() {

        if (MyApp.getInstance().isMobileNetwork()) {

            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The buttons are swapped: negative is labelled download and starts it,
                    // positive is labelled cancel and only closes.
                    switch (i) {
                        case DialogInterface.BUTTON_NEGATIVE:

                            startDownloadService();

                            break;
                        case DialogInterface.BUTTON_POSITIVE:

                            break;
                    }

                    dialogInterface.dismiss();
                }
            };

            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.mobile_network_warning))
                    .setPositiveButton(getString(R.string.cancel), onClickListener)
                    .setNegativeButton(getString(R.string.download), onClickListener)
                    .create();

            alertDialog.show();

        } else {
            startDownloadService();

        }
    }

    private void startDownloadService() {

        // A running service gets the request right away.
        if (DownloadService.isServiceStart) {
            addThisObjectToDownloadQueue();
        } else {

            Intent intent1 = new Intent(this, DownloadService.class);
            // A newly started service gets the request 500 ms later, on the download bar's
            // handler.
            startService(intent1);

            rl_download.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addThisObjectToDownloadQueue();
                }
            }, 500);
        }


    }

    /**
     * Asks the download service to queue this package and changes the bar into a link to the
     * download page.
     */
    private void addThisObjectToDownloadQueue() {

        //向队列中加入下载任务，1表示加入下载对象
        Intent intent = new Intent();
        intent.setAction("com.alnora.scqcs.download_broad_cast_receiver");
        intent.putExtra("com.alnora.scqcs.download_broad_cast_receiver_ctrl", 1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", downloadDataPackageObject);
        intent.putExtras(bundle);
        // Goes out as a broadcast with the package under "object".
        sendBroadcast(intent);


        tv_download_text.setText(getString(R.string.waiting_download));
        rl_download.setOnClickListener(gotoDownload);

        // Shows the download-page hint the first time anything is queued.
        checkAndShowHint();
    }

    /**
     * Called from onResume; the receiver object is created once and reused, and onPause
     * unregisters it so the pairs stay balanced.
     */
    private void registerDownloadProgressBoradCastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alnora.scqcs.download.progress");
        intentFilter.addAction("com.alnora.scqcs.download.success");
        intentFilter.addAction("com.alnora.scqcs.download.failed");

        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    String action = intent.getAction();

                    // Progress broadcasts carry the package, bytes done, total, the step and the
                    // data kind.
                    if (action.equals("com.alnora.scqcs.download.progress")) {

                        Bundle bundle = intent.getExtras();
                        DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) bundle.getSerializable("object");
                        long now = bundle.getLong("now", 0);
                        long all = bundle.getLong("all", 0);

                        //当前的动作
                        int type = bundle.getInt("type", 0);
                        int data_type = bundle.getInt("data_type", 0);

                        // Broadcasts for other packages are ignored.
                        if (DetailActivity.this.downloadDataPackageObject != null) {
                            if (DetailActivity.this.downloadDataPackageObject.equals(downloadDataPackageObject)) {
                                downloadUpdateProgress(now, all, type, data_type);
                            }
                        }

                    } else if (action.equals("com.alnora.scqcs.download.success")) {
                        DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) intent.getExtras().getSerializable("object");

                        if (DetailActivity.this.downloadDataPackageObject != null) {
                            if (DetailActivity.this.downloadDataPackageObject.equals(downloadDataPackageObject)) {
                                // A finished package only changes the bar text.
                                tv_download_text.setText(getString(R.string.finish_download));
                            }
                        }
                    } else if (action.equals("com.alnora.scqcs.download.failed")) {

                        Bundle bundle = intent.getExtras();
                        int error = bundle.getInt("error");

                        DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) bundle.getSerializable("object");

                        if (DetailActivity.this.downloadDataPackageObject != null) {
                            if (DetailActivity.this.downloadDataPackageObject.equals(downloadDataPackageObject)) {

                                String name = downloadDataPackageObject.getName();

                                String reason;

                                //-1111表示服务器出错
                                if (error == -1111) {
                                    // Any other error code is shown as a connection error.
                                    reason = getString(R.string.server_error);
                                } else {
                                    reason = getString(R.string.server_connect_error);
                                }

                                // The toast reads name, failure text and reason.
                                Toast.makeText(DetailActivity.this, String.format("%s" + getString(R.string.download_data_download_failed) + "%s", name, reason), Toast.LENGTH_LONG).show();

                                //重新调整data
                                checkDownloadStatus();
                            }
                        }

                    }
                }
            };
        }

        registerReceiver(broadcastReceiver, intentFilter);
    }

    //type: -120正在下载，-121正在解压；data_type: 2音频数据，1离线数据
    private void downloadUpdateProgress(long now, long all, int type, int data_type) {
        // Once progress arrives, tapping the bar opens the download page instead of queuing again.
        rl_download.setOnClickListener(gotoDownload);

        // Percent is computed only while downloading, e.g. 3,000,000 of 12,000,000 bytes is 0.25
        // times 100, so 25.
        int percent = 0;
        if (type == -120) {
            percent = (int) (((float) now / all) * 100);
        }

        if (type == -120) {
            Log.e("detail", "正在下载" + percent);

            String text = "";

            if (data_type == 2) {
                text = getString(R.string.downloading) + getString(R.string.audio_data) + "(" + percent + "%)";
            } else if (data_type == 1) {
                text = getString(R.string.downloading) + getString(R.string.offline_data) + "(" + percent + "%)";
            }

            // A data kind other than 1 or 2 clears the text.
            tv_download_text.setText(text);

        } else if (type == -121) {
            Log.e("detail", "正在解压");

            String text = "";

            if (data_type == 2) {
                text = getString(R.string.unziping) + getString(R.string.audio_data);
            } else if (data_type == 1) {
                text = getString(R.string.unziping) + getString(R.string.offline_data);
            }

            tv_download_text.setText(text);
        }

    }

    private void unRigisterBoradCastReceiver() {
        // Only a receiver that was created gets unregistered.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so broadcasts reach the page only while it
        // is in front.
        registerDownloadProgressBoradCastReceiver();

        // Catches download changes that happened while no receiver was registered.
        checkDownloadStatus();
    }

    private void checkDownloadStatus() {
        // Acts only when a package is known and its bar is visible.
        if (downloadDataPackageObject != null && rl_download.getVisibility() == View.VISIBLE) {

            int queuePosition = DownloadService.isInDownloadQueue(downloadDataPackageObject);

            // -1 means not queued, so the package is either finished or back to its download
            // button.
            if (queuePosition == -1) {

                boolean isDownloadSuccess = MyApp.getInstance().isThisObjectIsDownload(downloadDataPackageObject);

                if (isDownloadSuccess) {
                    tv_download_text.setText(getString(R.string.finish_download));
                } else {
                    checkAndShowDataDownloadButton(downloadDataPackageObject);
                }
            } else if (queuePosition != 0) {
                //在下载队列中，序列不为0
                tv_download_text.setText(getString(R.string.waiting_download));
            }
            //反之，处于正在下载的状态，这个对于接收广播已经相应了
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unRigisterBoradCastReceiver();
    }

    private View.OnClickListener gotoDownload = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Also dismisses the one-time hint.
            gotoDownloadActivity();

            if (ll_to_download_view.getVisibility() == View.VISIBLE) {
                ll_to_download_view.setVisibility(View.GONE);
            }
        }
    };

    private void gotoDownloadActivity() {
        Intent intent = new Intent(this, DownloadActivity.class);
        startActivity(intent);
    }

    private void checkAndShowHint() {
        // A marker file in the app cache dir records that the hint was shown, so it appears once
        // until the cache is cleared.
        File file = new File(MyApp.getInstance().getCacheDir().toString() + "/needShowGotoDownload");

        if (!file.exists()) {
            ll_to_download_view.setVisibility(View.VISIBLE);

            // If the file cannot be created the hint shows again next time.
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the place as visited on the server once; a second tap only shows a toast.
     */
    private void checkAndSubmitWOQUGUO() {

        if (isWOQUGUO) {
            Toast.makeText(this, getString(R.string.woxiangqu_toast_second), Toast.LENGTH_SHORT).show();
        } else {

            Toast.makeText(this, getString(R.string.woxiangqu_toast_first), Toast.LENGTH_SHORT).show();

            SubmitWOQUGUOAsyncTask submitWOQUGUOAsyncTask = new SubmitWOQUGUOAsyncTask(now_id, now_type, new ServerConnectionReturn() {
                @Override
                public void ServerConnectionReturn(IOStatusObject ioStatusObject) {

                    if (ioStatusObject.getStatus() == 111) {
                        String raw = ioStatusObject.getRaw();
                        // Stays 0 if the reply cannot be parsed, which changes nothing.
                        int status = 0;

                        try {
                            JSONObject jsonObject = new JSONObject(raw);
                            status = jsonObject.getInt("status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // 210 confirms it; the flag, the local record and the heart are updated
                        // together, so later taps only toast.
                        if (status == 210) {
                            isWOQUGUO = true;

                            MyApp.getInstance().addWOQUGUO(now_type, now_id);

                            tv_woquguo.setTextColor(getResources().getColor(R.color.color_favorite_text));
                            iv_heart2.setImageDrawable(drawable_bt_fav_checked);
                        }
                    }
                }
            });

            submitWOQUGUOAsyncTask.execute();
        }
    }

    /**
     * Opens a new detail page for a recommended child, rebuilding the light object that page
     * expects from the child's data.
     */
    private void openSubSceneOrSpot(ITourData iTourData) {
        if (iTourData != null) {
            if (iTourData instanceof com.alnora.scqcs.data.SceneObject) {
                com.alnora.scqcs.data.SceneObject sceneObject = (com.alnora.scqcs.data.SceneObject) iTourData;

                Log.e("detail", "这是一个子景区");

                // Built with the child's name, the current now_id, the child's id and zeros for
                // the rest.
                SceneObject sceneObject1 = new SceneObject(iTourData.getTourName(), now_id, sceneObject.getId(), 0, 0, 0, 0);
                Intent intent = new Intent(this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", sceneObject1);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (iTourData instanceof SpotPlace) {
                Log.e("detail", "这是一个子景点");

                SpotPlace spotPlace = (SpotPlace) iTourData;

                SpotObject spotObject = new SpotObject(spotPlace.getId(), 0, 0, spotPlace.getTourName(), spotPlace.getSpotContext(), 0, spotPlace.getLat(), spotPlace.getLon(), spotPlace.getTourDataType());
                Intent intent = new Intent(this, DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", spotObject);
                // The spot's data also goes along, so the new page can show it and keep its
                // position and score.
                bundle.putSerializable("spotPlace", (SpotPlace) iTourData);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    private void gotoCityPicturesActivity(CityObject cityObject) {

        Intent intent = new Intent(this, CityPicturesActivity.class);

        // Uses the loaded city's id with TYPE_CITY.
        intent.putExtra("id", cityObject.getId());
        intent.putExtra("type", TYPE_CITY);
        startActivity(intent);
    }

    public void gotoMoreSceneOrSpotActivity() {
        Intent intent = new Intent(this, MoreSceneOrSpotActivity.class);
        intent.putExtra("id", now_id);
        intent.putExtra("type", now_type);
        startActivity(intent);
    }

    /**
     * true means the text is collapsed, so the next call expands it.
     */
    private boolean isTextViewShrink = false;

    private void shrinkOrExpandTextView(TextView textView, Button button) {

        // Toggles state: collapsed text is opened to full length, open text is cut to six lines
        // with an end ellipsis.
        if (isTextViewShrink) {
            textView.setEllipsize(null);
            textView.setMaxLines(Integer.MAX_VALUE);
            button.setText(getString(R.string.hide_part));
        } else {
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(6);
            button.setText(getString(R.string.show_all));
        }

        isTextViewShrink = !isTextViewShrink;
    }

    //分享
    private void showShare(String url) {
        // Initialises the share library each time before building the share panel.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setNotification(R.drawable.icon, getString(R.string.app_name));

        String shareTitle = "";
        if (iTourData != null) {
            shareTitle = iTourData.getTourName();
        }

        // An empty or missing name falls back to the share string.
        if (shareTitle.length() < 1) {
            shareTitle = getString(R.string.share);
        }

        oks.setTitle(shareTitle);
        // The same URL goes into every link and text field of the share.
        oks.setTitleUrl(url);
        oks.setText(url);
        oks.setUrl(url);
        oks.setComment(url);
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(url);

        oks.show(this);
    }


    /**
     * Static, holding the activity by weak reference, so pending posted work does not keep a
     * closed page in memory; this page uses it only for postDelayed.
     */
    static class DelayHandler extends Handler {

        private WeakReference<DetailActivity> weakReference;

        public DelayHandler(DetailActivity detailActivity) {
            weakReference = new WeakReference<DetailActivity>(detailActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivity detailActivity = weakReference.get();
        }
    }

    @Override
    protected void onDestroy() {

        // A null token removes every pending callback and message, including a load not yet
        // started.
        delayHandler.removeCallbacksAndMessages(null);

        // Stops speech and frees the synthesizer before the activity goes.
        closeXunfei();

        super.onDestroy();
    }


    //TTS=====================
    private boolean isXunfeiInitOK = false;

    /**
     * Assigned by DetailViewHolder; initXunfei sets its handler only if it is set by then.
     */
    private Button btn_tts;
    private ProgressBar pb_tts;
    private SpeechSynthesizer speechSynthesizer;

    /**
     * isTTSPause tracks pause state; isTTSPlayFinish blocks a new start while a reading is in
     * progress.
     */
    private boolean isTTSPause = false;
    private boolean isTTSPlayFinish = true;


    private SynthesizerListener synthesizerListener = new SynthesizerListener() {

        //开始播放
        @Override
        public void onSpeakBegin() {
            // Playback events keep isTTSPause in step with the synthesizer.
            isTTSPause = false;
        }

        //缓冲进度
        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {

            // Buffering fills the secondary bar and playback the primary one.
            if (pb_tts != null) {
                pb_tts.setSecondaryProgress(i);
            }
        }

        //暂停播放
        @Override
        public void onSpeakPaused() {
            isTTSPause = true;
        }

        //播放进度
        @Override
        public void onSpeakProgress(int i, int i1, int i2) {

            if (pb_tts != null) {
                pb_tts.setProgress(i);
            }
        }

        //恢复播放
        @Override
        public void onSpeakResumed() {
            isTTSPause = false;
        }

        //会话事件回调
        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {

        }

        //会话播放完毕
        @Override
        public void onCompleted(SpeechError speechError) {
            // A finished reading clears the bar and allows the next start.
            if (pb_tts != null) {
                pb_tts.setProgress(0);

                isTTSPlayFinish = true;
            }
        }
    };

    /**
     * Creates the synthesizer and sets up the read-aloud button; taps are ignored until the init
     * listener reports code 0.
     */
    private void initXunfei() {

        Log.e("detail", "initXunfei");

        InitListener initListener = new InitListener() {
            @Override
            public void onInit(int arg0) {
                Log.e("initXunfei", "" + arg0);
                if (arg0 == 0) {
                    Log.e("initXunfei", "讯飞初始化成功");
                    isXunfeiInitOK = true;
                } else {
                    Log.e("initXunfei", "讯飞初始化失败");
                }
            }
        };


        // The listener sets isXunfeiInitOK only on code 0.
        speechSynthesizer = SpeechSynthesizer.createSynthesizer(DetailActivity.this, initListener);

        if (btn_tts != null) {
            btn_tts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Log.e("detail4", "btn_tts.setOnClickListener");

                    // Speaking and not paused pauses; speaking and paused resumes if not finished;
                    // idle and finished starts reading iTourData's brief.
                    if (isXunfeiInitOK && iTourData != null) {

                        if (speechSynthesizer.isSpeaking()) {
                            Log.e("detail4", "1");

                            if (isTTSPause) {
                                Log.e("detail4", "11");

                                if (!isTTSPlayFinish) {
                                    speechSynthesizer.resumeSpeaking();
                                    isTTSPause = false;
                                }
                            } else {
                                Log.e("detail4", "12");

                                isTTSPause = true;
                                speechSynthesizer.pauseSpeaking();
                            }

                        } else {
                            Log.e("detail4", "2");

                            if (isTTSPlayFinish) {
                                speechSynthesizer.startSpeaking(iTourData.getTtsBrief(), synthesizerListener);
                                isTTSPlayFinish = false;
                            }
                        }
                    }
                }
            });
        }
    }

    private void closeXunfei() {
        // Stops, destroys and nulls the synthesizer, so a second call does nothing.
        if (speechSynthesizer != null) {
            speechSynthesizer.stopSpeaking();
            speechSynthesizer.destroy();
            speechSynthesizer = null;
        }
    }
}
