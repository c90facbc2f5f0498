/*
 * Fills a RecyclerView with square tiles, one per ITourData, each showing a thumbnail with the
 * tour name on a strip along its bottom edge. The constructor reads the screen width to size tiles
 * at about half the screen, sets side margins on the RecyclerView, and fixes its height at one or
 * two tile heights by item count. notifyDataSetChangedAndResizeView repeats that sizing before a
 * refresh. Tile views are built in code and found again by tag in the view holder. Thumbnails load
 * through MyApp, and a tag check keeps late images off rebound tiles.
 */
package com.alnora.scqcs.total.detail;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;

import java.util.List;

public class SubSceneOrSpotAdapter extends RecyclerView.Adapter<SubSceneOrSpotAdapter.SubSceneOrSpotViewHolder> {

    /**
     * Held by reference, so changes made to the caller's list show up here once the adapter is
     * notified.
     */
    final private List<ITourData> iTourDatas;
    final private Activity activity;
    /**
     * May be null, in which case the margins and height are left untouched.
     */
    final private RecyclerView recyclerView;
    /**
     * Filled in the constructor before any dp2Px call, since dp2Px reads its density.
     */
    final private DisplayMetrics displayMetrics;

    /**
     * Side length in pixels of each square tile, set once in the constructor.
     */
    private int itemWidthAndHeight = 0;
    private int screenWidth = 0;

    private OnRecyclerOnClickListener onRecyclerOnClickListener;

    public SubSceneOrSpotAdapter(Activity activity, List<ITourData> iTourDatas, RecyclerView recyclerView) {
        this.iTourDatas = iTourDatas;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.displayMetrics = new DisplayMetrics();

        // Metrics must be loaded first, because screenWidth and every dp2Px call depend on them.
        // With a 1080 px wide screen at density 3, dp2Px(8) is 24 and each tile is 540 - 24 = 516
        // px.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        itemWidthAndHeight = screenWidth / 2 - dp2Px(8);

        if (recyclerView != null) {
            // The cast assumes the RecyclerView sits in a LinearLayout; another parent type would
            // throw ClassCastException here and in resizeView.
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) recyclerView.getLayoutParams());
            layoutParams.leftMargin = dp2Px(12);
            layoutParams.rightMargin = dp2Px(12);
            recyclerView.setLayoutParams(layoutParams);
        }
        setHasStableIds(true);
        // Runs after iTourDatas is set, since resizeView reads getItemCount.
        resizeView();
    }

    /**
     * Resizes before notifying so the new height matches the new item count.
     */
    public void notifyDataSetChangedAndResizeView() {
        resizeView();
        notifyDataSetChanged();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2, 8 dp gives 16.5
     * and so 16 px.
     */
    public int dp2Px(float f) {
        final float scale = displayMetrics.density;
        return (int) (f * scale + 0.5f);
    }

    public void SetOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
        this.onRecyclerOnClickListener = onRecyclerOnClickListener;
    }

    /**
     * Zero or one item gives a height of one tile, and two or more give two tiles; with 516 px
     * tiles that is 516 or 1032 px.
     */
    private void resizeView() {
        if (recyclerView != null) {
            int count = getItemCount();
            LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) recyclerView.getLayoutParams());
            if (count < 2) {
                layoutParams.height = itemWidthAndHeight;
            } else {
                layoutParams.height = itemWidthAndHeight * 2;
            }
            recyclerView.setLayoutParams(layoutParams);
        }
    }


    @Override
    public int getItemCount() {
        return iTourDatas.size();
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids follow positions rather than the data at
        // them.
        return position;
    }

    @Override
    public void onViewRecycled(SubSceneOrSpotViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final SubSceneOrSpotViewHolder holder, int position) {
        // Shows the placeholder first so a recycled tile does not keep the previous tour's image
        // while the new one loads.
        holder.imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);

        final ITourData iTourData = iTourDatas.get(position);
        String thumbName = iTourData.getThumbName();
        final String tourName = iTourData.getTourName();

        holder.textView.setText(tourName);

        final ImageView imageView = holder.imageView;
        // The tour name tag marks which row this ImageView currently belongs to, and the success
        // callback compares against it.
        holder.imageView.setTag(tourName);
        MyApp.getInstance().loadMidImageUnlimted(thumbName, imageView, new OnImageDownloadedReturn() {
            @Override
            public void onSuccess(Bitmap bmp, ImageView iv) {
                // Applies the bitmap only if the tile still carries this tour's name, since the
                // holder may have been rebound to another row while the download ran.
                if (holder.imageView.equals(iv) && holder.imageView.getTag() != null && holder.imageView.getTag().equals(tourName)) {
                    holder.imageView.setImageBitmap(bmp);
                }
            }

            @Override
            public void onFailed() {
                holder.imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            }
        });
    }

    @Override
    public SubSceneOrSpotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The outer box is fixed at itemWidthAndHeight on both sides, and the inner RelativeLayout
        // is inset 4 dp on every side.
        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(itemWidthAndHeight, itemWidthAndHeight));
        linearLayout.setGravity(Gravity.CENTER);

        RelativeLayout rl_main = new RelativeLayout(parent.getContext());
        LinearLayout.LayoutParams rl_main_lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int marginVal = dp2Px(4);
        rl_main_lp.bottomMargin = marginVal;
        rl_main_lp.topMargin = marginVal;
        rl_main_lp.rightMargin = marginVal;
        rl_main_lp.leftMargin = marginVal;
        rl_main.setLayoutParams(rl_main_lp);
        rl_main.setTag("main");

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // These tags are the keys SubSceneOrSpotViewHolder passes to findViewWithTag, so they must
        // match there.
        imageView.setTag("imageView");
        rl_main.addView(imageView);


        RelativeLayout rl_tv_shape = new RelativeLayout(parent.getContext());
        rl_tv_shape.setBackgroundColor(activity.getResources().getColor(R.color.color_card_item_spot_name_shape_height));
        RelativeLayout.LayoutParams rl_tv_shape_lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(24));
        rl_tv_shape_lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rl_tv_shape.setLayoutParams(rl_tv_shape_lp);
        rl_main.addView(rl_tv_shape);


        TextView textView = new TextView(parent.getContext());
        RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
        int marginVal1 = dp2Px(8);
        textViewLP.leftMargin = marginVal1;
        textView.setLayoutParams(textViewLP);
        textView.setTag("textView");
        // The dimension is already in pixels, so the unit is set to pixels to avoid scaling it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.card_item_spot_name_shape_name_text_size));
        textView.setTextColor(activity.getResources().getColor(android.R.color.white));
        rl_tv_shape.addView(textView);


        View view = new View(parent.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Resolves the theme's selectableItemBackground so taps show touch feedback; the
        // TypedArray is recycled right after the drawable is read.
        int[] attrs = new int[]{android.R.attr.selectableItemBackground};
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(attrs);
        Drawable backgroundDrawable = typedArray.getDrawable(0);
        typedArray.recycle();
        view.setBackgroundDrawable(backgroundDrawable);
        view.setTag("view");
        // Added last, so it lies above the image and the name strip and receives the taps.
        rl_main.addView(view);


        linearLayout.addView(rl_main);
        return new SubSceneOrSpotViewHolder(linearLayout);
    }


    /**
     * An inner, non-static class, so its click handler can read the adapter's listener and list.
     */
    public class SubSceneOrSpotViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView textView;
        public View view;

        public SubSceneOrSpotViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewWithTag("imageView");
            textView = (TextView) itemView.findViewWithTag("textView");
            view = itemView.findViewWithTag("view");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerOnClickListener != null) {
                        // getLayoutPosition gives the row as currently laid out, and the same
                        // index selects the item from iTourDatas.
                        onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), iTourDatas.get(getLayoutPosition()));
                    }
                }
            });
        }
    }
}
