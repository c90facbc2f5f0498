/*
 * Builds a scrolling home screen of four stacked cards: an auto-advancing banner pager, two
 * two-column grids (scenes, then cities) and a three-column grid of theme items. loadData refills
 * the fragment's own lists, which the nested adapters hold by reference, and refreshData notifies
 * those adapters once the view exists. Tapping a tile opens a detail screen, a list screen or a
 * web page; some banner taps first fetch the object from the server in a background task. A Timer
 * started in onResume and cancelled in onPause advances the banner every five seconds unless the
 * user touched it recently.
 */
package com.alnora.scqcs.total.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.DetailActivity;
import com.alnora.scqcs.total.MoreActivity;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.ThemePlayObject;
import com.alnora.scqcs.total.model.TopRecommendObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;
import com.alnora.scqcs.total.util.WebViewActivity;
import com.alnora.scqcs.total.widget.CustomViewPager;
import com.alnora.scqcs.total.widget.MyRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class MainFragment extends MyFragment {
    /**
     * Pager of the banner card currently bound by AllAdapter; set when position 0 is bound,
     * cleared when that holder is recycled, and read by ChangePictureAsyncTask, which does nothing
     * while it is null.
     */
    private CustomViewPager vp_top;
    /**
     * Gates adapter notifications: false from onCreateView until onViewCreated has wired the
     * RecyclerView, so loadData arriving earlier only stores the data.
     */
    private boolean isViewLoaded = false;
    private String city_id = null;
    /**
     * Month number formatted into the seasonal card's heading when position 2 is bound.
     */
    private int now_month;
    private MyRecyclerView recyclerView;
    /**
     * Side in pixels of one tile in the three-column theme grid; computed by measureGrid and also
     * used for that grid's height.
     */
    private int smallGridWidthAndHeight;
    /**
     * Side in pixels of one tile in the two-column scene and city grids; AllAdapter multiplies it
     * by the row count to size those grids.
     */
    private int bigGridWidthAndHeight;

    /**
     * The adapters below keep references to these exact list instances, so the lists must be
     * refilled in place and never reassigned.
     */
    private List<TopRecommendObject> topRecommendObjectList = new ArrayList<>();
    private List<CityObject> cityObjectList = new ArrayList<>();
    private List<SceneObject> sceneObjectList = new ArrayList<>();
    private List<ThemePlayObject> themePlayObjectList = new ArrayList<>();

    /**
     * Each adapter is created once with the fragment and reused whenever the outer list rebinds a
     * section.
     */
    private AllAdapter allAdapter = new AllAdapter();
    private ThemePlayAdapter themePlayAdapter = new ThemePlayAdapter();
    private SceneAdapter sceneAdapter = new SceneAdapter(sceneObjectList);
    private SceneAdapter cityAdapter = new SceneAdapter(cityObjectList);
    private TopPagerAdapter topPagerAdapter = new TopPagerAdapter(topRecommendObjectList);
    /**
     * Replaced on every start, because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer timer;

    /**
     * Copies each argument into the matching field list and then clears the argument, so a
     * caller's lists are empty when this returns.
     */
    public void loadData(List<TopRecommendObject> topRecommendObjectList, List<SceneObject> sceneObjectList,
                         List<CityObject> cityObjectList, List<ThemePlayObject> themePlayObjectList,
                         int now_month) {
        this.topRecommendObjectList.clear();
        this.topRecommendObjectList.addAll(topRecommendObjectList);topRecommendObjectList.clear();
        this.sceneObjectList.clear();
        this.sceneObjectList.addAll(sceneObjectList);sceneObjectList.clear();
        this.cityObjectList.clear();
        this.cityObjectList.addAll(cityObjectList);cityObjectList.clear();
        this.themePlayObjectList.clear();
        this.themePlayObjectList.addAll(themePlayObjectList);themePlayObjectList.clear();
        this.now_month = now_month;
        // Notifies the adapters only if the view is already built; otherwise onViewCreated shows
        // the stored data later.
        refreshData();
    }

    /**
     * The banner adapter is notified first because its notifyDataSetChanged rebuilds its page
     * views; the outer adapter goes last so its rebind sees the new list sizes for dots and grid
     * heights.
     */
    private void refreshData(){
        Log.e("wangwu",getClass().getName() + "refreshData" + isViewLoaded);
        if(isViewLoaded
                &&topRecommendObjectList != null && sceneObjectList != null
                && cityObjectList != null && themePlayObjectList != null){
            topPagerAdapter.notifyDataSetChanged();
            cityAdapter.notifyDataSetChanged();
            sceneAdapter.notifyDataSetChanged();
            themePlayAdapter.notifyDataSetChanged();
            allAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset so onViewCreated wires this new view hierarchy, even when the same fragment
        // instance gets a fresh view after onDestroyView.
        isViewLoaded = false;
        // Inflated with a null parent, so the root's layout_ attributes are not resolved against
        // the container.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_mainfragment,null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs once per created view, since onCreateView has just cleared the flag.
        if(!isViewLoaded) {
            recyclerView = (MyRecyclerView) view.findViewById(R.id.rv_main);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
            // A cache of four matches the four fixed sections, so scrolled-off sections can
            // usually return from the cache without going through onBindViewHolder again.
            recyclerView.setItemViewCacheSize(4);
            recyclerView.setAdapter(allAdapter);
            // Must run before any tile holder is created, because SceneAdapter and
            // ThemePlayAdapter size their tiles from the two fields it sets.
            measureGrid();
            isViewLoaded = true;
        }
        Log.e("wangwu","已经载入fragment");
        // Shows any data that loadData delivered before the view existed.
        refreshData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("wangwu",this.getClass().getName() + "onDestroyView");
    }

    /**
     * Splits the width left after both side margins into equal tiles: with a 1080 px screen and a
     * 16 px margin, small = (1080 - 32) / 3 = 349 and big = (1080 - 32) / 2 = 524, truncated to
     * int.
     */
    private void measureGrid() {
        float margin = getResources().getDimension(R.dimen.card_left_right_margin);
        float small = (screenWidth() - 2f * margin) / 3f;
        float big = (screenWidth() - 2f * margin) / 2f;
        smallGridWidthAndHeight = (int) small;
        bigGridWidthAndHeight = (int) big;
    }

    /**
     * Opens the detail screen for a tapped tile, animating the tapped image as a shared element
     * under the name "image".
     */
    @SuppressLint("NewApi")
    private void onItemPress(int position,Object object,ImageView imageView) {
        ActivityOptionsCompat options= ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),imageView,"image");
        AppCompatActivity activtiy = (AppCompatActivity) getActivity();
        if(activtiy != null){
            // The transition options bundle is passed only on API 16 and above; older devices get
            // a plain start.
            if(Build.VERSION.SDK_INT >= 16){
                activtiy.startActivity(getToDeailActivityIntent(activtiy, object),
                        options.toBundle());
            }else{
                activtiy.startActivity(getToDeailActivityIntent(activtiy,object));
            }
        }
    }

    /**
     * The object must implement Serializable, since it is cast here and stored under the key
     * "object" for DetailActivity.
     */
    private Intent getToDeailActivityIntent(AppCompatActivity activtiy, Object object) {
        Intent intent = new Intent(activtiy, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", (Serializable) object);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * One banner page per TopRecommendObject; pages are ImageViews prebuilt by update, so the page
     * count follows the views list, which only changes when notifyDataSetChanged runs.
     */
    public class TopPagerAdapter extends PagerAdapter{
        private List<TopRecommendObject> items;
        private List<ImageView> views;

        public TopPagerAdapter(List<TopRecommendObject> items) {
            this.items = items;
            views = new ArrayList<>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reuses the prebuilt view at this position; after update the views list has exactly
            // one entry per item.
            View view = views.get(position);

            final ImageView imageView = (ImageView) view.findViewWithTag("tag");
            // 首先设置显示默认图片
            imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            MyApp.getInstance().loadMidImageUnlimted(
                    items.get(position).getImage(),imageView,
                    new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bmp, ImageView iv) {
                            // Any exception here, such as a null or non-MyActivity host after the
                            // fragment detaches, is swallowed and the default image stays.
                            try{
                            MyActivity myActivity = (MyActivity) getActivity();
                            myActivity.bmps.add(bmp);//添加到一个列表中
                            iv.setImageBitmap(bmp);
                            }catch (Exception e){
                            }
                        }

                        @Override
                        public void onFailed() {
                        }
                    });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up at click time by the captured position, so it reflects
                    // the list as it is when tapped.
                    TopRecommendObject topRecommendObject = items.get(position);
                    // Type 10 opens the item's URL in WebViewActivity; any other type goes to
                    // loadObjectData, whose id must be a decimal integer string because it is
                    // parsed with Integer.parseInt.
                    if(topRecommendObject.getType() == 10){
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url",topRecommendObject.getUrl());
                        startActivity(intent);
                    }else {
                        loadObjectData(Integer.parseInt(topRecommendObject.getId()),topRecommendObject.getType());
                    }
                }
            });
            // The view itself is the page key: destroyItem removes it by position and
            // isViewFromObject compares by identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public void notifyDataSetChanged() {
            // update runs before super so getCount already reports the new size when the ViewPager
            // reacts to the notification.
            update();
            super.notifyDataSetChanged();
            Log.e("wangwu","notifyDataSetChanged" + items.size());
        }

        /**
         * Builds one full-size ImageView per item, each tagged "tag" so that instantiateItem can
         * find it. When items is empty the views list is left empty.
         */
        public void update() {
            views.clear();
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    // Built with getActivity() as context, so update needs the fragment to be
                    // attached.
                    ImageView imageView = new ImageView(getActivity());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag("tag");
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    views.add(imageView);
                }
            }
        }

        @Override
        public int getCount() {
            // Zero until the first notifyDataSetChanged, because views is filled only by update.
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Outer list of four fixed rows; every row inflates the same layout holding all four cards,
     * and binding shows just the card for that position.
     */
    public class AllAdapter extends RecyclerView.Adapter<AllAdapter.AllViewHolder>{
        @Override
        public AllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // Null parent, so the layout's root params are not resolved against the RecyclerView.
            View view = layoutInflater.inflate(R.layout.view_main_fragment, null);
            return new AllViewHolder(view);
        }

        @Override
        @SuppressLint("NewApi")
        public void onBindViewHolder(final AllViewHolder holder, final int position) {

            // All cards are hidden first because a recycled holder may have shown a different
            // section before.
            holder.cv_top.setVisibility(View.GONE);
            holder.cv_recommend_city.setVisibility(View.GONE);
            holder.cv_season.setVisibility(View.GONE);
            holder.cv_theme.setVisibility(View.GONE);

            if(position == 0){
                holder.cv_top.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams layoutParams = holder.cv_top.getLayoutParams();
                // Banner height is width / 2.4: a 1080 px screen gives a 450 px tall card.
                layoutParams.height = (int) (screenWidth() / 2.4);
                holder.cv_top.setLayoutParams(layoutParams);

                // Exposes this pager to the timer task, and flags the holder so onViewRecycled can
                // clear the reference.
                vp_top = holder.vp_top;
                holder.isTopViewPagerLinked = true;

                holder.vp_top.setAdapter(topPagerAdapter);
                // One dot per banner item, rebuilt on each bind, with the first dot marked
                // selected.
                addSelector(holder.ll_vp_item, topRecommendObjectList.size());
                settemSelect(holder.ll_vp_item,0);

                // Keeps the dots in step with the visible page, including page changes made by the
                // timer.
                holder.vp_top.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        settemSelect(holder.ll_vp_item, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

            }

            if(position == 1){
                holder.cv_recommend_city.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams rv_recommend_scene_lp = holder.rv_recommend_scene.getLayoutParams();
                // One row of big tiles for up to two scenes, otherwise two rows: three scenes with
                // a 524 px tile give 1048 px. An empty list still reserves one row.
                if(sceneObjectList.size() <=2){
                    rv_recommend_scene_lp.height = bigGridWidthAndHeight;
                }else{
                    rv_recommend_scene_lp.height = bigGridWidthAndHeight * 2;
                }
                // Nested scrolling is off so this grid, sized to fit all its tiles, does not take
                // part in the outer list's scrolling.
                holder.rv_recommend_scene.setNestedScrollingEnabled(false);
                holder.rv_recommend_scene.setLayoutParams(rv_recommend_scene_lp);
                holder.rv_recommend_scene.setLayoutManager(new GridLayoutManager(getContext(),2));
                holder.rv_recommend_scene.setAdapter(sceneAdapter);

                holder.v_recommend_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Section ids 1, 2 and 3 passed to gotoMore tell MoreActivity which list
                        // to show.
                        gotoMore(1);
                    }
                });

            }

            if(position == 2){
                holder.cv_season.setVisibility(View.VISIBLE);

                // now_month fills the format arguments of the season_play string.
                holder.tv_season_play.setText(String.format(getString(R.string.season_play),now_month));

                holder.rv_season.setNestedScrollingEnabled(false);
                holder.rv_season.setLayoutManager(new GridLayoutManager(getContext(),2));
                ViewGroup.LayoutParams rv_season_lp = holder.rv_season.getLayoutParams();
                // Same row rule as the scene grid, but counted on cityObjectList: two or fewer
                // cities give one row.
                if(cityObjectList.size() <=2){
                    rv_season_lp.height = bigGridWidthAndHeight;
                }else{
                    rv_season_lp.height = bigGridWidthAndHeight * 2;
                }
                holder.rv_season.setLayoutParams(rv_season_lp);
                holder.rv_season.setAdapter(cityAdapter);

                holder.v_season_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoMore(2);
                    }
                });

            }

            if(position == 3){
                holder.cv_theme.setVisibility(View.VISIBLE);
                holder.rv_theme_play.setNestedScrollingEnabled(false);
                holder.rv_theme_play.setLayoutManager(new GridLayoutManager(getContext(),3));
                ViewGroup.LayoutParams rv_theme_play_lp = holder.rv_theme_play.getLayoutParams();
                // Three tiles per row here, so up to three items take one row of small tiles and
                // more take two; ThemePlayAdapter caps the grid at six.
                if(themePlayObjectList.size() <=3){
                    rv_theme_play_lp.height = smallGridWidthAndHeight;
                }else{
                    rv_theme_play_lp.height = smallGridWidthAndHeight * 2;
                }
                holder.rv_theme_play.setLayoutParams(rv_theme_play_lp);
                holder.rv_theme_play.setAdapter(themePlayAdapter);

                holder.v_theme_play_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoMore(3);
                    }
                });

            }

        }

        @Override
        public void onViewRecycled(AllViewHolder holder) {
            // Drops the fragment's pager reference when the banner row is recycled, so the timer
            // stops moving a pager that is no longer shown.
            if(holder.isTopViewPagerLinked){
                vp_top = null;
            }
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemCount() {
            // Always four sections, whatever the data; empty lists just produce empty grids.
            return 4;
        }

        public class AllViewHolder extends RecyclerView.ViewHolder {
            /**
             * Set when this holder binds position 0; onViewRecycled reads it to decide whether to
             * clear vp_top.
             */
            public boolean isTopViewPagerLinked = false;

            public CardView cv_top;
            public View v_recommend_more;
            public CustomViewPager vp_top;
            public LinearLayout ll_vp_item;

            public CardView cv_recommend_city;
            public RecyclerView rv_recommend_scene;

            public CardView cv_season;
            public TextView tv_season_play;
            public RecyclerView rv_season;
            public View v_season_more;

            public CardView cv_theme;
            public RecyclerView rv_theme_play;
            public View v_theme_play_more;

            public AllViewHolder(View itemView) {
                super(itemView);
                cv_top = (CardView) itemView.findViewById(R.id.cv_top);
                v_recommend_more = itemView.findViewById(R.id.v_recommend_more);
                vp_top = (CustomViewPager) itemView.findViewById(R.id.vp_top);
                ll_vp_item = (LinearLayout) itemView.findViewById(R.id.ll_vp_item);

                cv_recommend_city = (CardView) itemView.findViewById(R.id.cv_recommend_city);
                rv_recommend_scene = (RecyclerView)itemView.findViewById(R.id.rv_recommend_scene);

                cv_season = (CardView) itemView.findViewById(R.id.cv_season);
                tv_season_play = (TextView) itemView.findViewById(R.id.tv_season_play);
                rv_season = (RecyclerView)itemView.findViewById(R.id.rv_season);
                v_season_more = itemView.findViewById(R.id.v_season_more);

                cv_theme = (CardView) itemView.findViewById(R.id.cv_theme);
                rv_theme_play = (RecyclerView)itemView.findViewById(R.id.rv_theme_play);
                v_theme_play_more = itemView.findViewById(R.id.v_theme_play_more);
            }
        }
    }

    /**
     * Serves both the scene list and the city list, reading fields from whichever of the two model
     * types each item is; it shows at most four tiles.
     */
    public class SceneAdapter extends RecyclerView.Adapter<SceneAdapter.SceneViewHolder>{
        private List<? extends Object> list;

        public SceneAdapter(List<? extends Object> list) {
            this.list = list;
        }

        @Override
        public SceneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Tiles are built in code; SceneViewHolder finds their children again by tag, so each
            // tag must stay unique within a tile.
            LinearLayout rootView = new LinearLayout(parent.getContext());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    bigGridWidthAndHeight,
                    bigGridWidthAndHeight
            ));
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER);
            rootView.setTag("rootView");

            // The inner square is 8 dp smaller than the tile and centred by the root's gravity:
            // with a 524 px tile and 3x density it is 524 - 24 = 500 px, leaving 12 px on each
            // side.
            int padding = bigGridWidthAndHeight - dp2Px(8);
            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(padding, padding));

            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(padding, padding));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("image");

            RelativeLayout relativeLayout1 = new RelativeLayout(parent.getContext());
            // A 24 dp caption strip pinned to the bottom of the image, with the name on the left
            // and the visit count on the right.
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp2Px(24));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout1.setLayoutParams(relativeLayoutParams);
            relativeLayout1.setBackgroundColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));

            TextView textView1 = new TextView(parent.getContext());
            RelativeLayout.LayoutParams textViewParams1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textViewParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewParams1.leftMargin = dp2Px(8);
            textView1.setLayoutParams(textViewParams1);
            textView1.setTextColor(getResources().getColor(android.R.color.white));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.card_item_spot_name_shape_name_text_size));
            textView1.getPaint().setFakeBoldText(true);
            textView1.setTag("textView");

            TextView textView2 = new TextView(parent.getContext());
            RelativeLayout.LayoutParams textViewParams2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textViewParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            textViewParams2.rightMargin = dp2Px(8);
            textView2.setLayoutParams(textViewParams2);
            textView2.setTextColor(getResources().getColor(R.color.color_card_item_spot_name_shape_num));
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.card_item_spot_name_shape_num_text_size));
            textView2.setTag("textView2");

            // Overlay added last, so it is drawn on top and receives taps; it carries the theme's
            // pressed-state background and the click listener.
            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            // If the theme attribute cannot be read the overlay just has no pressed feedback; the
            // exception is ignored.
            try{
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};

                // Uses getActivity(), so the fragment must be attached when holders are created.
                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                view.setBackgroundDrawable(backgroundDrawable);
            }catch (Exception e){
            }
            view.setTag("view");

            relativeLayout1.addView(textView1);
            relativeLayout1.addView(textView2);
            relativeLayout.addView(imageView);
            relativeLayout.addView(relativeLayout1);
            relativeLayout.addView(view);
            rootView.addView(relativeLayout);

            return new SceneViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(final SceneViewHolder holder, final int position) {

            // Reset first because a recycled holder may still show the previous item's bitmap.
            holder.image.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            final Object item = list.get(position);
            if(item != null){
                String name = null;
                // -1 marks a value not provided; items of neither model type keep -1 and so skip
                // both the image load and the count text.
                int Thumb_file_id = -1;
                int goto_num = -1;
                if(item instanceof SceneObject){
                    SceneObject sceneObject = ((SceneObject) item);
                    name = sceneObject.getName();
                    Thumb_file_id = sceneObject.getThumb_file_id();
                    goto_num = sceneObject.getTo_num();
                }else if(item instanceof CityObject){
                    CityObject cityObject = ((CityObject) item);
                    name = cityObject.getName();
                    Thumb_file_id = cityObject.getThumb_file_id();
                    goto_num = cityObject.getTo_num();
                }

                // A null name leaves whatever text the holder showed before.
                if(name != null)
                holder.textView.setText(name);
                if(Thumb_file_id != -1){
                    MyApp.getInstance().loadMidImage(Thumb_file_id,
                            holder.image, new OnImageDownloadedReturn() {
                                @Override
                                public void onSuccess(Bitmap bmp, ImageView iv) {
                                    MyActivity myActivity = (MyActivity) getActivity();
                                    if (myActivity != null)
                                    myActivity.bmps.add(bmp);//添加到一个列表中
                                    iv.setImageBitmap(bmp);
                                }

                                @Override
                                public void onFailed() {
                                    // A failed download puts the default bitmap back.
                                    holder.image.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
                                }
                            }
                    );
                }
                if(goto_num != -1){
                    // goto_num fills the format arguments of the been string shown on the right of
                    // the caption.
                    holder.textView2.setText(String.format(getString(R.string.been), goto_num));
                }
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tile image is handed over as the shared element for the detail
                        // transition.
                        onItemPress(position,item,holder.image);
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // Caps the grid at four tiles: a list of seven shows four, a list of three shows
            // three.
            return list.size()<=4?list.size():4;
        }

        public class SceneViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView image;
            public TextView textView;
            public View view;
            public TextView textView2;

            public SceneViewHolder(View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewWithTag("rootView");
                image = (ImageView) itemView.findViewWithTag("image");
                textView = (TextView) itemView.findViewWithTag("textView");
                view = itemView.findViewWithTag("view");
                textView2 = (TextView) itemView.findViewWithTag("textView2");
            }
        }
    }

    /**
     * Builds the theme grid from themePlayObjectList directly, at most six square tiles that carry
     * only a name caption.
     */
    public class ThemePlayAdapter extends RecyclerView.Adapter<ThemePlayAdapter.ThemePlayViewHolder>{
        @Override
        @SuppressLint("NewApi")
        public ThemePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout rootView = new LinearLayout(parent.getContext());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    smallGridWidthAndHeight,
                    smallGridWidthAndHeight
            ));
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER);
            rootView.setTag("rootView");
            // The transition name is set only when SDK_INT is above 19.
            if(Build.VERSION.SDK_INT > 19){
                rootView.setTransitionName("main");
            }

            // Same 8 dp inset as the scene tiles, based on the small tile size.
            int padding = smallGridWidthAndHeight - dp2Px(8);
            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(padding, padding));

            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("image");

            RelativeLayout relativeLayout1 = new RelativeLayout(parent.getContext());
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    dp2Px(24));
            relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout1.setLayoutParams(relativeLayoutParams);
            relativeLayout1.setBackgroundColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));

            TextView textView1 = new TextView(parent.getContext());
            RelativeLayout.LayoutParams textViewParams1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            textViewParams1.addRule(RelativeLayout.CENTER_VERTICAL);
            textViewParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            textViewParams1.leftMargin = dp2Px(8);
            textView1.setLayoutParams(textViewParams1);
            textView1.setTextColor(getResources().getColor(android.R.color.white));
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.card_item_spot_name_shape_name_text_size));
            textView1.getPaint().setFakeBoldText(true);
            textView1.setTag("textView");

            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            try{
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};

                TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable backgroundDrawable = typedArray.getDrawable(0);
                typedArray.recycle();
                view.setBackgroundDrawable(backgroundDrawable);
            }catch (Exception e){
            }
            view.setTag("view");

            relativeLayout1.addView(textView1);
            relativeLayout.addView(imageView);
            relativeLayout.addView(relativeLayout1);
            relativeLayout.addView(view);
            rootView.addView(relativeLayout);

            return new ThemePlayViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ThemePlayViewHolder holder, final int position) {

            holder.image.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            final ThemePlayObject themePlayObject = themePlayObjectList.get(position);
            if(themePlayObject != null){
                holder.textView.setText(themePlayObject.getName());
                MyApp.getInstance().loadMidImage(themePlayObject.getImage(),
                        holder.image, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(Bitmap bmp, ImageView iv) {
                                MyActivity myActivity = (MyActivity) getActivity();
                                if (myActivity != null)
                                myActivity.bmps.add(bmp);//添加到一个列表中
                                iv.setImageBitmap(bmp);
                            }

                            @Override
                            public void onFailed() {
                            }
                        }
                );

                // A theme tile opens MoreActivity with data 7, the theme's name as title and its
                // type as id, instead of the detail screen.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                        if(appCompatActivity != null){
                            Intent intent = new Intent(appCompatActivity,MoreActivity.class);
                            intent.putExtra("data",7);
                            intent.putExtra("title",themePlayObject.getName());
                            intent.putExtra("id",themePlayObject.getType());
                            appCompatActivity.startActivity(intent);
                        }

                    }
                });
            }

        }

        @Override
        public int getItemCount() {
            // Caps the grid at six tiles, two rows of three.
            return themePlayObjectList.size()<=6?themePlayObjectList.size():6;
        }

        public class ThemePlayViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView image;
            public TextView textView;
            public View view;

            public ThemePlayViewHolder(View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewWithTag("rootView");
                image = (ImageView) itemView.findViewWithTag("image");
                textView = (TextView) itemView.findViewWithTag("textView");
                view = itemView.findViewWithTag("view");
            }
        }
    }

    /**
     * Replaces all dots with count new 4 dp unselected dots, spaced by 2 dp margins with 4 dp
     * below; a count of zero leaves the row empty.
     */
    private void addSelector(LinearLayout ll_vp_item, int count) {
        ll_vp_item.removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2Px(4),dp2Px(4));
            layoutParams.setMargins(dp2Px(2), dp2Px(2), dp2Px(2), dp2Px(4));
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
            ll_vp_item.addView(imageView);
        }
    }

    /**
     * Marks every dot unselected, then marks the one at position.
     */
    private void settemSelect(LinearLayout ll_vp_item,int position) {
        for (int i = 0; i < ll_vp_item.getChildCount(); i++) {
            ImageView imageView = (ImageView) ll_vp_item.getChildAt(i);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
        }
        // With no child at position, such as an empty banner, getChildAt returns null; the
        // exception that follows is swallowed and no dot is selected.
        ImageView imageView = (ImageView) ll_vp_item.getChildAt(position);

        try {
            imageView.setImageResource(R.drawable.ic_circle_selected);
        } catch (Exception e) {

        }
    }

    /**
     * Only types 0 and 2 trigger a request. A status of 111 is handled as a usable reply, decoded
     * into a CityObject (type 0) or a SceneObject (type 2) that opens in the detail screen.
     */
    private void loadObjectData(final int id,final int type){
        // Other types return without doing anything.
        if(type == 0 || type == 2){
            GetObjectDataAsyncTask getObjectDataAsyncTask = new GetObjectDataAsyncTask(id,type,
                    new ServerConnectionReturn() {
                        @Override
                        public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                            // Any other status is ignored and nothing opens.
                            if(ioStatusObject.getStatus() == 111){
                                Object o = null;
                                String raw = ioStatusObject.getRaw();
                                try {
                                    // The raw reply must be JSON array text; on a parse error the
                                    // stack trace is printed, o stays null and nothing opens. Only
                                    // the first decoded object is used.
                                    JSONArray jsonArray = new JSONArray(raw);
                                    if(type == 0){
                                        List<CityObject> cityObjectList = DecodeJSONObject.decodeCityObject(jsonArray);
                                        if(cityObjectList != null && cityObjectList.size() > 0){
                                            o = cityObjectList.get(0);
                                        }
                                    }else{
                                        List<SceneObject> sceneObjectList = DecodeJSONObject.decodeSceneObject(jsonArray);
                                        if(sceneObjectList != null && sceneObjectList.size() > 0){
                                            o = sceneObjectList.get(0);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The reply can arrive after the fragment has detached, so the
                                // activity is checked before starting the detail screen.
                                if(o != null && getActivity() != null){
                                    getActivity().startActivity(getToDeailActivityIntent((AppCompatActivity) getActivity(),o));
                                }
                            }
                        }
                    });
            getObjectDataAsyncTask.execute();
        }
    }

    /**
     * Runs the server lookup off the UI thread and hands the stored result to the callback on the
     * UI thread; id is the object's id and object_id its type, which picks the endpoint.
     */
    public class GetObjectDataAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private int id;
        private int object_id;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;

        public GetObjectDataAsyncTask(int id, int object_id,ServerConnectionReturn serverConnectionReturn) {
            this.id = id;
            this.object_id = object_id;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            if(!isCancelled()){
                // Types other than 0 and 2 leave ioStatusObject null, so onPostExecute skips the
                // callback.
                if(object_id == 0){
                    ioStatusObject = new ConnectServerObject().getCityInfoUseID(id);
                }else if(object_id == 2){
                    ioStatusObject = new ConnectServerObject().getSceneInfoUseID(id);
                }

            }
            // The return value is unused; the outcome travels in the ioStatusObject field.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if(!isCancelled()) {
                // A null callback or a missing result means no callback at all.
                if(serverConnectionReturn != null && ioStatusObject != null){
                    serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
                }
            }
        }
    }

    /**
     * Stops any existing timer first, so at most one runs; the first tick comes after 5000 ms and
     * then every 5000 ms.
     */
    private void startChangePictureTimerTask() {
        //时间到后更换图片
        stopChangePictureTimerTask();
        timer = new Timer();
        timer.schedule(new ChangePictureTimerTask(),5000, 5000);
    }

    private void stopChangePictureTimerTask() {
        if(timer != null){
            try{
                // Exceptions from cancel are ignored.
                timer.cancel();
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner advances only while the fragment is resumed.
        startChangePictureTimerTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops ticks while the fragment is not in the foreground.
        stopChangePictureTimerTask();
    }

    /**
     * Runs on the Timer's own thread, so it only starts an AsyncTask and leaves the pager change
     * to onPostExecute.
     */
    public class ChangePictureTimerTask extends TimerTask {

        @Override
        public void run() {
            ChangePictureAsyncTask changePictureAsyncTask = new ChangePictureAsyncTask();
            changePictureAsyncTask.execute();
        }

    }

    /**
     * doInBackground does nothing; the task exists so onPostExecute can move the pager on the UI
     * thread.
     */
    private class ChangePictureAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if(!isCancelled()){
                // vp_top is null while the banner row is not bound, and the adapter count is zero
                // until data arrives; both cases skip the tick.
                if (topPagerAdapter != null && vp_top != null) {
                    if(topPagerAdapter.getCount() > 0 ){
                        // Skips while a finger is on the pager or for 5000 ms after the last
                        // touch: a touch at time t makes the tick at t + 3000 skip, and the tick
                        // at t + 8000 advance.
                        if(!vp_top.isFingerInViewPager()
                                && (System.currentTimeMillis() - vp_top.getLastTouchTimeMill()) >= 5000){
                            int now = vp_top.getCurrentItem();
                            // Wraps to the first page without a smooth scroll: with three pages,
                            // page 2 goes to 0, while page 0 scrolls smoothly to 1.
                            if((now +1) == topPagerAdapter.getCount()){
                                vp_top.setCurrentItem(0);
                            }else {
                                vp_top.setCurrentItem(now +1,true);
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * Opens MoreActivity with the section id under "data"; the cards pass 1, 2 or 3.
     */
    private void gotoMore(int id) {
        Intent intent = new Intent(getContext(),MoreActivity.class);
        intent.putExtra("data",id);
        startActivity(intent);
    }

}
