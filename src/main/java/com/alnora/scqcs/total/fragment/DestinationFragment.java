/*
 * Second page of the main screen. It lists three city groups, each as a full-width title row
 * followed by two-column square city cells. setData copies the groups in, and locate maps each
 * adapter position to a group and an index, which both the view type and the binding rely on. The
 * title row opens MoreActivity with the group's source, and a city cell opens DetailActivity with
 * a shared image transition. Downloaded bitmaps are handed to the host MyActivity so they are
 * recycled with it.
 */
package com.alnora.scqcs.total.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.DetailActivity;
import com.alnora.scqcs.total.MoreActivity;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 目的地 (MainActivity 的第二页): 热门、国内、国外三组城市。每组一个标题行 (带"更多", 打开
 * MoreActivity 4/5/6) 和两列城市格子 (打开 DetailActivity)。
 */
public class DestinationFragment extends MyFragment {
    /**
     * View type for a group's title row; getSpanSize also uses it to make that row two columns
     * wide.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CITY = 1;

    /**
     * True between onViewCreated and onDestroyView. setData calls before the view exists only fill
     * the lists, and the adapter reads them once it is bound.
     */
    private boolean isViewLoaded = false;
    private MyRecyclerView rv_main;

    private List<CityObject> allCityObjectList = new ArrayList<>();
    private List<CityObject> chinaCityObjectList = new ArrayList<>();
    private List<CityObject> otherCityObjectList = new ArrayList<>();

    /**
     * The adapter is built with the fragment, so setData can notify it and the span lookup can
     * query it before and after it is attached.
     */
    private DestinationAdapter destinationAdapter = new DestinationAdapter();

    /**
     * Like the sibling fragments, the items are copied into the fragment's own lists and the
     * caller's lists are emptied. The adapter is notified only once the view exists.
     */
    public void setData(List<CityObject> allCityObjectList, List<CityObject> chinaCityObjectList,
                        List<CityObject> otherCityObjectList) {
        // Each list is cleared first, so a repeated call replaces the data instead of appending to
        // it.
        this.allCityObjectList.clear();
        this.allCityObjectList.addAll(allCityObjectList);allCityObjectList.clear();
        this.chinaCityObjectList.clear();
        this.chinaCityObjectList.addAll(chinaCityObjectList);chinaCityObjectList.clear();
        this.otherCityObjectList.clear();
        this.otherCityObjectList.addAll(otherCityObjectList);otherCityObjectList.clear();
        if (isViewLoaded) {
            destinationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_destination, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rv_main = (MyRecyclerView) view.findViewById(R.id.rv_main);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // 标题行占满两列
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title rows take both columns and city cells take one, so cities sit in pairs
                // under their title.
                return destinationAdapter.getItemViewType(position) == TYPE_TITLE ? 2 : 1;
            }
        });
        rv_main.setLayoutManager(gridLayoutManager);
        rv_main.setAdapter(destinationAdapter);
        isViewLoaded = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewLoaded = false;
    }

    /**
     * The three groups in order: hot (all), China, other; each pairs with its MoreActivity source.
     */
    private List<CityObject> getGroup(int group) {
        // Any value other than 0 or 1 falls through to the "other" group.
        if (group == 0) {
            return allCityObjectList;
        } else if (group == 1) {
            return chinaCityObjectList;
        }
        return otherCityObjectList;
    }

    /**
     * Both arrays are indexed by the group number used in getGroup, so their order must match it:
     * 0 hot, 1 China, 2 other.
     */
    private static final int[] GROUP_SOURCE = {MoreActivity.HOT_CITY, MoreActivity.LOCAL_CITY, MoreActivity.FOREIGN_CITY};
    private static final int[] GROUP_TITLE = {R.string.hot_city, R.string.local_city, R.string.foreign_city};

    /**
     * Maps an adapter position to {group, index in group}; index -1 is the group's title row.
     */
    private int[] locate(int position) {
        // Walks the groups in order, taking one step for the title and then size steps for its
        // cities. With sizes 2, 1, 0, position 4 becomes 3 after group 0's title, stays 3 and so
        // moves past its 2 cities to 1, then reaches group 1's title and becomes 0, giving {1, 0}.
        for (int group = 0; group < 3; group++) {
            if (position == 0) {
                return new int[]{group, -1};
            }
            position--;
            int size = getGroup(group).size();
            if (position < size) {
                return new int[]{group, position};
            }
            position -= size;
        }
        // Only reached past the last city. getItemCount keeps positions below that, and callers
        // index the result without a null check.
        return null;
    }

    private void gotoMore(int data) {
        Intent intent = new Intent(getContext(), MoreActivity.class);
        // The MoreActivity source constant for the group is passed as the "data" extra.
        intent.putExtra("data", data);
        startActivity(intent);
    }

    /**
     * Opens the detail screen with the tapped image as the shared element "image", as
     * MainFragment does.
     */
    @SuppressLint("NewApi")
    private void onItemPress(CityObject cityObject, ImageView imageView) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // A fragment no longer attached has no activity, and then the tap does nothing.
        if (activity != null) {
            Intent intent = new Intent(activity, DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("object", cityObject);
            intent.putExtras(bundle);
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, imageView, "image");
            // The transition bundle is used from API 16 on; older devices start the detail screen
            // without the shared-element animation.
            if (Build.VERSION.SDK_INT >= 16) {
                activity.startActivity(intent, options.toBundle());
            } else {
                activity.startActivity(intent);
            }
        }
    }

    public class DestinationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // The type is derived anew from locate on each call, so it follows the current list
            // sizes without being stored.
            return locate(position)[1] == -1 ? TYPE_TITLE : TYPE_CITY;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_TITLE) {
                return new TitleViewHolder(layoutInflater.inflate(R.layout.view_destination_title, parent, false));
            }
            // 每格为屏幕宽度的一半, 正方形
            View view = layoutInflater.inflate(R.layout.view_more_holder, parent, false);
            // Cells are square and half the screen wide: a 1080 px screen gives 540 × 540 px
            // cells, two per row.
            view.setLayoutParams(new ViewGroup.LayoutParams(screenWidth() / 2, screenWidth() / 2));
            return new CityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            int[] location = locate(position);
            final int group = location[0];
            // Index -1 marks a title row; the group number picks its text and its MoreActivity
            // source.
            if (location[1] == -1) {
                TitleViewHolder holder = (TitleViewHolder) viewHolder;
                holder.tv_title.setText(getString(GROUP_TITLE[group]));
                holder.v_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoMore(GROUP_SOURCE[group]);
                    }
                });
                return;
            }
            final CityViewHolder holder = (CityViewHolder) viewHolder;
            final CityObject cityObject = getGroup(group).get(location[1]);
            // A reused holder first goes back to the default image, so the previous city's picture
            // is not shown while the new one loads.
            holder.imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            holder.textView.setText(cityObject.getName());
            // 标签记录本格当前要显示的图片, 晚到的旧图片不会覆盖
            final String file_id = cityObject.getThumb_file_id() + "";
            holder.imageView.setTag(file_id);
            MyApp.getInstance().loadMidImage(cityObject.getThumb_file_id(), holder.imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv) {
                    MyActivity myActivity = (MyActivity) getActivity();
                    if (myActivity != null) {
                        // The bitmap is handed to the activity even when it is not shown, so it is
                        // still recycled when the activity is destroyed.
                        myActivity.bmps.add(bmp);
                    }
                    if (holder.imageView.equals(iv) && file_id.equals(holder.imageView.getTag())) {
                        iv.setImageBitmap(bmp);
                    }
                }

                @Override
                public void onFailed() {
                }
            });
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemPress(cityObject, holder.imageView);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Every group contributes a title row even when it is empty: sizes 2, 1 and 0 give 3 +
            // 3 = 6 positions.
            return 3 + allCityObjectList.size() + chinaCityObjectList.size() + otherCityObjectList.size();
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_title;
            public View v_more;

            public TitleViewHolder(View itemView) {
                super(itemView);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                v_more = itemView.findViewById(R.id.v_more);
            }
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;
            public TextView textView;
            public View view;

            public CityViewHolder(View itemView) {
                super(itemView);
                // The image and the label are found by view tag rather than by id; the click
                // target is found by id.
                imageView = (ImageView) itemView.findViewWithTag("imageView");
                textView = (TextView) itemView.findViewWithTag("textView");
                view = itemView.findViewById(R.id.view);
            }
        }
    }
}
