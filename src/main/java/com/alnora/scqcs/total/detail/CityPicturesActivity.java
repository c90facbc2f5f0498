/*
 * Shows a city's pictures in a two-column grid and opens ShowPictureActivity when a tile is
 * tapped, passing the tapped position and the whole image list. onCreate calls initData, which
 * reads the city id from the launching Intent and loads the CityObject, and stops there if
 * initData called finish(). Otherwise it builds the layout in code and attaches the adapter, so
 * recyclerView and imgList are both set before prepareRecyclerView uses them. The inner adapter
 * sizes each tile to half the screen width at a 4:3 ratio and loads its image asynchronously,
 * tagging each ImageView with its image string so a late result is not drawn into a recycled tile.
 */
package com.alnora.scqcs.total.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;

import java.io.Serializable;
import java.util.List;

public class CityPicturesActivity extends MyActivity {

    /**
     * Read from the "id" extra, where -1 means the extra was missing.
     */
    private int id;
    private int type;
    private CityObject cityObject;
    /**
     * Set in initData and shared by the adapter, which displays it, and by press, which sends it
     * to the next screen.
     */
    private List<String> imgList;
    private RecyclerView recyclerView;
    private CityPicturesAdapter cityPicturesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        if (isFinishing())
            return;
        initView();
        prepareRecyclerView();
    }

    private void initData() {
        Intent intent = getIntent();
        id = intent.getIntExtra("id", -1);
        type = intent.getIntExtra("type", -1);
        // The screen only accepts type 0; for example, an Intent with id 5 and type 2 closes it.
        if (id == -1 || type != 0) {
            // onCreate stops after initData when the screen is finishing.
            finish();
        } else {
            // If no city is found for this id, the screen closes and imgList stays unset.
            cityObject = DataLoad.loadCityObject(id);
            if (cityObject == null) {
                finish();
            } else {
                imgList = cityObject.getImages();
            }
        }
    }

    private void initView() {
        LinearLayout rootView = new LinearLayout(this);
        ViewGroup.LayoutParams rootViewLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLP);
        rootView.setOrientation(LinearLayout.VERTICAL);
        // The toolbar is inflated without a parent and added as the first child of the vertical
        // root, so it sits above the grid.
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        rootView.addView(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setTitle(getString(R.string.city_pic));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams rvLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(rvLP);
        // Two columns, matching the adapter's tile width of half the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        rootView.addView(recyclerView);
        setContentView(rootView);

    }

    private void prepareRecyclerView() {
        cityPicturesAdapter = new CityPicturesAdapter(imgList);
        recyclerView.setAdapter(cityPicturesAdapter);
    }

    /**
     * Bundles the tapped position and the image list for ShowPictureActivity; the cast to
     * Serializable succeeds only if the list object at runtime implements Serializable, as
     * ArrayList does.
     */
    private void press(int position) {
        Intent intent = new Intent(this, ShowPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("list", (Serializable) imgList);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public class CityPicturesAdapter extends RecyclerView.Adapter<CityPicturesAdapter.CityPicturesViewHolder> {

        private List<String> imgs;
        /**
         * Tile height in pixels, derived from viewWidth in the constructor.
         */
        private int viewHeight;
        private int viewWidth;

        public CityPicturesAdapter(List<String> img) {
            this.imgs = img;
            // Stable ids are the adapter positions returned by getItemId, so they stay valid only
            // while the list order does not change.
            setHasStableIds(true);
            viewWidth = screenWidth() / 2;
            // If screenWidth() returns 1080, viewWidth is 540 and viewHeight is 540 * 3 / 4 = 405.
            viewHeight = (int) ((float) viewWidth * 3.0 / 4.0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return imgs.size();
        }

        @Override
        public void onBindViewHolder(final CityPicturesViewHolder holder, int position) {
            final ImageView imageView = holder.imageView;
            // Resets a reused holder to the default bitmap so it does not show the previous item's
            // picture while the new one loads.
            imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            final String img = imgs.get(position);
            // The tag records which image this view should show now; the download callback
            // compares against it.
            imageView.setTag(img);
            MyApp.getInstance().loadBigImage(img, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv) {
                    // A late result is applied only if the same view still carries this item's
                    // image string; once the view has been rebound to another position its tag
                    // differs and the bitmap is dropped.
                    if (imageView.equals(iv)) {
                        if (iv.getTag() != null) {
                            if (iv.getTag().equals(img)) {
                                imageView.setImageBitmap(bmp);
                                bmps.add(bmp);
                            }
                        }
                    }
                }

                @Override
                public void onFailed() {
                    // On failure the tile falls back to the default bitmap.
                    imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
                }
            });
        }

        @Override
        public CityPicturesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cardView = new CardView(parent.getContext());
            LinearLayout.LayoutParams cardViewMargin = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            // Gives each side of the tile a 4dp margin, set in pixels through dp2Px.
            int margin = dp2Px(4);
            cardViewMargin.bottomMargin = margin;
            cardViewMargin.topMargin = margin;
            cardViewMargin.leftMargin = margin;
            cardViewMargin.rightMargin = margin;
            cardView.setLayoutParams(cardViewMargin);
            cardView.setCardElevation(4);
            cardView.setRadius(2);
            ImageView imageView = new ImageView(parent.getContext());
            FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(ivLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The "iv" and "view" tags let the view holder find these children with
            // findViewWithTag.
            imageView.setTag("iv");
            cardView.addView(imageView);

            // A transparent view that fills the card, added after the image so it is drawn above
            // it and receives the taps.
            View view = new View(parent.getContext());
            FrameLayout.LayoutParams viewLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(viewLP);
            view.setTag("view");
            view.setClickable(true);
            // If the selectable background cannot be resolved, the exception is swallowed and the
            // tile stays clickable without touch feedback.
            try {
                TypedValue outValue = new TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                view.setBackgroundResource(outValue.resourceId);
            } catch (Exception e) {
            }
            cardView.addView(view);
            return new CityPicturesViewHolder(cardView);
        }

        public class CityPicturesViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private View view;

            public CityPicturesViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewWithTag("iv");
                view = itemView.findViewWithTag("view");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the position at the moment of the click, not the
                        // position at bind time.
                        press(getLayoutPosition());
                    }
                });
            }
        }
    }
}
