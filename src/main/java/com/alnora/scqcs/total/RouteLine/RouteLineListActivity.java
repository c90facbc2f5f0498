/*
 * Shows a paged list of routes for one of two categories, chosen by the "position" intent extra: 0
 * gives the local title and 1 the foreign one. Each fetch runs a GetRouteLineAsyncTask, which asks
 * ConnectServerObject for page nowPage + 1 off the main thread and hands the result to a callback.
 * That callback decodes a JSON array into RouteObject items and appends them to routeObjects, the
 * same list RouteLineListAdapter renders. nowPage advances only on a non-empty page, and the
 * list's load-more listener requests the next page. Failures show a toast or a retry dialog, and
 * tapping a card opens RouteLineViewActivity with a shared-image transition.
 */
package com.alnora.scqcs.total.RouteLine;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;
import com.alnora.scqcs.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * *
 * 路线列表
 */
public class RouteLineListActivity extends MyActivity {

    /**
     * Backing list shared by reference with the adapter, so appending here and notifying the
     * adapter is enough to show new rows.
     */
    private List<RouteObject> routeObjects;
    private RouteLineListAdapter routeLineListAdapter;
    /**
     * Category index from the "position" extra, where -1 means the extra was missing; it is also
     * sent with every route request.
     */
    private int place;
    /**
     * Number of pages loaded so far; the request asks for nowPage + 1, so 0 fetches page 1.
     */
    private int nowPage = 0;
    private LinearLayout ll_load;
    private MyRecyclerView rv;
    private ProgressBar progressBar;
    /**
     * Stays true until the first non-empty page arrives; while it is true, a network failure shows
     * a dialog that only closes by retrying or leaving.
     */
    private boolean isFirstGetData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initView, because initView hands the adapter created in
        // initData to the RecyclerView.
        initData();
        initView();
        getDataFromNetwork(nowPage);
    }

    /**
     * Built once and reused; its buttons are replaced on each show so that their labels and
     * behaviour match the latest canCancel.
     */
    private AlertDialog noNetworkAlertDialog;

    //显示没有网络的dialog
    private void showNoNetworkDialog(boolean canCancel) {
        if (noNetworkAlertDialog == null) {
            noNetworkAlertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog).setMessage(getString(R.string.server_error)).create();
        }
        // With canCancel false the negative button reads return and closes the activity; with true
        // it reads cancel and only dismisses the dialog. The positive retry button requests the
        // current nowPage again.
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //重试
                        getDataFromNetwork(nowPage);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        //返回、
                        if (!canCancel) {
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        if (canCancel) {
            noNetworkAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel), onClickListener);
        } else {
            noNetworkAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_return), onClickListener);
        }
        noNetworkAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.retry), onClickListener);
        // The back key and outside taps dismiss the dialog only when canCancel is true, so on a
        // first-load failure the user must retry or return.
        noNetworkAlertDialog.setCancelable(canCancel);
        noNetworkAlertDialog.setCanceledOnTouchOutside(canCancel);
        noNetworkAlertDialog.show();
    }

    private void initData() {
        // -1 is the default that signals a missing extra.
        place = getIntent().getIntExtra("position", -1);
        if (place == -1) {
            finish();
        } else {
            routeObjects = new ArrayList<>();
            routeLineListAdapter = new RouteLineListAdapter(routeObjects);
        }
    }

    private void initView() {
        setContentView(R.layout.activity_routelinelist);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Any value other than 0 or 1 leaves the toolbar title unset.
        if (place == 0) {
            toolbar.setTitle(getString(R.string.local_route));
        } else if (place == 1) {
            toolbar.setTitle(getString(R.string.foreign_route));
        }
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        rv = (MyRecyclerView) findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rv.setAdapter(routeLineListAdapter);
        //初始化底部加载条
        rv.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
            @Override
            public void loadMore() {
                // nowPage is read when the list reaches its end, not when the listener is set, so
                // it counts every page added since setup.
                getDataFromNetwork(nowPage);
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //初始化底部加载更多
        ll_load = (LinearLayout) findViewById(R.id.ll_load);
        // The bottom loader stays hidden until a request for a page after the first.
        ll_load.setVisibility(View.GONE);
    }

    /**
     * Opens RouteLineViewActivity with the route as the serializable "route" extra. The click
     * handler passes rl_main and then iv_route, so views[1] is the route image, shared under the
     * transition name "img"; the target activity must use that same name. Transition options are
     * passed only above KITKAT, that is from API 20 up, and older devices get a plain start.
     */
    @SuppressLint("NewApi")
    private void gotoRouteLineView(RouteObject routeObject, View... views) {
        //image是共享元素,原始Activity,目标Activity需要设置同样的transitionName
        Log.e("gotoRouteLineView", routeObject.getName() + "," + views.length);
        // Apply activity transition
        Pair<View, String> pair2 = Pair.create(views[1], "img");
        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, pair2);
        //启动
        Intent intent = new Intent(this, RouteLineViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("route", routeObject);
        intent.putExtras(bundle);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            startActivity(intent, activityOptionsCompat.toBundle());
        } else {
            startActivity(intent);
        }
    }


    //从网络获取数据
    private void getDataFromNetwork(int page) {
        // Only follow-up pages show the bottom loader; page 0 is the first load, covered by the
        // progress bar.
        if (page > 0) {
            ll_load.setVisibility(View.VISIBLE);
        }
        GetRouteLineAsyncTask getRouteLineAsyncTask = new GetRouteLineAsyncTask(page, new ServerConnectionReturn() {
            @Override
            public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
                // Status 111 is the only branch that parses the body; any other status is handled
                // as a connection failure.
                if (ioStatusObject.getStatus() == 111) {
                    String raw = ioStatusObject.getRaw();
                    Log.e("test", raw);
                    try {
                        JSONArray jsonArray = new JSONArray(raw);
                        List<RouteObject> newRouteObject = DecodeJSONObject.decodeRouteObejct(jsonArray);
                        // Worked example: from nowPage 0 the first call requests page 1. A
                        // non-empty reply makes nowPage 1, so the next load-more asks for page 2.
                        // An empty reply leaves nowPage unchanged, so a later load-more requests
                        // the same page again.
                        if (newRouteObject.size() > 0) {
                            nowPage++;
                            // loadFinish is reached only for a non-empty page.
                            rv.loadFinish(null);
                            isFirstGetData = false;
                            initNetData(newRouteObject);
                            if (isFirstGetData) {
                                isFirstGetData = false;
                            }
                        } else {
                            // An empty array still goes through initNetData, so the no-data toast
                            // appears.
                            initNetData(newRouteObject);
                        }
                    } catch (JSONException e) {
                        //没有数据
                        try {
                            // A body that is not a JSON array is read as an object with a status
                            // field. Whether status is 100 or not, and even when that second parse
                            // fails, the user sees the no-data toast.
                            JSONObject jsonObject = new JSONObject(raw);
                            int status = jsonObject.getInt("status");
                            if (status == 100) {
                                Log.e("网络获取","没数据");
                            }
                            Toast.makeText(RouteLineListActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Toast.makeText(RouteLineListActivity.this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // When the device reports a connection, the failure is shown as a server error
                    // toast. Otherwise the retry dialog opens, and it cannot be cancelled until a
                    // first non-empty page has loaded.
                    if (MyApp.getInstance().isNetworkConnected()) {
                        Toast.makeText(RouteLineListActivity.this, getString(R.string.server_connect_error), Toast.LENGTH_SHORT).show();
                    } else if (isFirstGetData) {
                        //第一次没网络
                        showNoNetworkDialog(false);
                    } else {
                        showNoNetworkDialog(true);
                    }
                }
                //不再显示等待的对话框
                if (progressBar.getVisibility() == View.VISIBLE) {
                    // This and the next step run on every outcome, success or failure, so neither
                    // the first-load progress bar nor the bottom loader stays visible.
                    progressBar.setVisibility(View.GONE);
                }
                ll_load.setVisibility(View.GONE);
            }
        }, place);
        // execute runs the request off the main thread; AsyncTask delivers the callback above on
        // the main thread through onPostExecute.
        getRouteLineAsyncTask.execute();
    }

    //把得到的信息加入
    private void initNetData(List<RouteObject> newRouteObject) {
        Log.e("test", "网络数据" + String.valueOf(newRouteObject));
        if (newRouteObject.size() > 0) {
            Log.e("test", "有新数据");
            // routeObjects is the adapter's own list instance, so a full notifyDataSetChanged
            // redraws it with the appended items.
            routeObjects.addAll(newRouteObject);
            try {
                routeLineListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        } else {
            Log.e("test", "没有新数据");
            Toast.makeText(this, getString(R.string.no_data), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Row click callback carried by the adapter and handed to its view holders.
     */
    public interface OnRouteLineListOnClickListener {
        public void onRouteLineListOnClick(int position);
    }

    //获取路线的异步任务
    public class GetRouteLineAsyncTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Page count captured at creation; it shadows the activity field, so later increments
         * there do not change this request.
         */
        private int nowPage;
        private ServerConnectionReturn serverConnectionReturn;
        private IOStatusObject ioStatusObject;
        /**
         * Route category sent with the request, taken from the activity's place.
         */
        private int position;

        public GetRouteLineAsyncTask(int page, ServerConnectionReturn serverConnectionReturn, int position) {
            this.nowPage = page;
            this.serverConnectionReturn = serverConnectionReturn;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            if (!isCancelled()) {
                // The requested page is one past the count of pages already loaded.
                ioStatusObject = new ConnectServerObject().getRouteLine(nowPage + 1, position);
            }
            // The result value is unused; the response reaches onPostExecute through the
            // ioStatusObject field.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }

    /**
     * *
     * routeLineListAdapter
     */
    public class RouteLineListAdapter extends RecyclerView.Adapter<RouteLineListAdapter.RouteLineListViewHolder> {
        /**
         * Same list instance as the activity's routeObjects.
         */
        private List<RouteObject> list;

        /**
         * *
         * 路线列表的adapter
         *
         * @param list
         */
        public RouteLineListAdapter(List<RouteObject> list) {
            this.list = list;
        }

        /**
         * Handed to each view holder when it is created, so only holders built after setListener
         * receive it.
         */
        private OnRouteLineListOnClickListener listener;


        public class RouteLineListViewHolder extends RecyclerView.ViewHolder {
            public CardView cv_main;
            public LinearLayout ll_top, ll_guonei, ll_guowai, ll_label_add_in;
            public RelativeLayout rl_main;
            public ImageView iv_route;
            public TextView tv_title, tv_detail, tv_look_num, tv_collect_num;
            public OnRouteLineListOnClickListener listener;

            public RouteLineListViewHolder(View itemView, OnRouteLineListOnClickListener listener) {
                super(itemView);
                //初始化
                ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
                ll_guonei = (LinearLayout) itemView.findViewById(R.id.ll_guonei);
                ll_guowai = (LinearLayout) itemView.findViewById(R.id.ll_guowai);
                rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
                ll_label_add_in = (LinearLayout) itemView.findViewById(R.id.ll_label_add_in);
                tv_look_num = (TextView) itemView.findViewById(R.id.tv_look_num);
                tv_collect_num = (TextView) itemView.findViewById(R.id.tv_collect_num);

                // ll_top is hidden in every row of this list.
                ll_top.setVisibility(View.GONE);
                cv_main = (CardView) itemView.findViewById(R.id.cv_main);
                //计算CardView话吧
                cv_main.setRadius(dp2Px(2));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) cv_main.getLayoutParams();
                lp.leftMargin = lp.rightMargin = dp2Px(4);
                lp.topMargin = lp.bottomMargin = dp2Px(4);
                // The width subtracts dp2Px(8) to leave room for the left and right dp2Px(4)
                // margins set just above.
                lp.width = screenWidth() - dp2Px(8);
                cv_main.setLayoutParams(lp);

                this.listener = listener;
                ViewGroup.LayoutParams lp1 = rl_main.getLayoutParams();
                lp1.width = screenWidth();
                // The image area spans the full screen width, with a height of 0.7 of it; a 1080
                // pixel wide screen gives a 756 pixel tall area.
                lp1.height = (int) (screenWidth() * 0.7);
                rl_main.setLayoutParams(lp1);
            }
        }

        @Override
        public RouteLineListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //获取view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, null);
            RouteLineListViewHolder routeLineListViewHolder = new RouteLineListViewHolder(view, listener);
            return routeLineListViewHolder;
        }

        @Override
        public void onBindViewHolder(final RouteLineListViewHolder holder, int position) {
            //显示数据
            holder.iv_route.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
            // The default bitmap set just before clears whatever a recycled holder last showed
            // until the new image arrives.
            final RouteObject routeObject = list.get(position);
            //绑定数据
            final String thumb_file_id = routeObject.getThumb_file_id();
            // The tag records which image this holder currently wants. thumb_file_id must be a
            // numeric string for the parseInt below.
            holder.iv_route.setTag(thumb_file_id);
            //加载大图
            MyApp.getInstance().loadBigImage(Integer.parseInt(thumb_file_id), holder.iv_route, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv) {
                    // A recycled holder may be rebound to another row before this download
                    // finishes; the tag check drops any bitmap whose id no longer matches.
                    if (iv.getTag() != null && iv.getTag().equals(thumb_file_id)) {
                        holder.iv_route.setImageBitmap(bmp);
                    }
                }

                @Override
                public void onFailed() {
                }
            });
            //标题
            holder.tv_title.setText(routeObject.getName());
            //线路天数、地址
            holder.tv_detail.setText(getString(R.string.day_num) + routeObject.getRoute_line_day() + getString(R.string.day) + "\t" + getString(R.string.route_location) + routeObject.getRoute_line_address());
            //标签添加
            holder.ll_label_add_in.removeAllViews();
            // ll_label_add_in was emptied above because recycled holders still hold the previous
            // row's tags. Each non-null value in each label map becomes one tag view, so two maps
            // with one entry each give two tags, and a null value adds none.
            List<Map<String, String>> tags = routeObject.getLabelList();
            for (int i = 0; i < tags.size(); i++) {
                Map<String, String> map = tags.get(i);
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    String value = map.get(key);
                    if (value != null) {
                        View viewTagName = LayoutInflater.from(RouteLineListActivity.this).inflate(R.layout.view_tag_layout, null);
                        TextView tv = (TextView) viewTagName.findViewById(R.id.tv_tag);
                        tv.setText(value);
                        //增加到布局中
                        holder.ll_label_add_in.addView(viewTagName);
                    }

                }
            }
            //被看了几次
            holder.tv_look_num.setText("" + routeObject.getLook_num());
            //被收藏了几次
            holder.tv_collect_num.setText("" + routeObject.getCollect_num());
            //点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // rl_main and iv_route are passed in this order so that gotoRouteLineView
                    // finds the image at index 1.
                    gotoRouteLineView(routeObject, holder.rl_main, holder.iv_route);
                }
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Reaches only view holders created afterwards; existing holders keep the listener they
         * were built with.
         */
        public void setListener(OnRouteLineListOnClickListener listener) {
            this.listener = listener;
        }
    }
}
