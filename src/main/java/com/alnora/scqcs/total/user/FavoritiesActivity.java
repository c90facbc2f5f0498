/*
 * Shows the signed-in user's saved cities and scenes in a two-column grid, with a spinner that
 * filters between all items, cities only and scenes only. getData fetches the full list into
 * dataList. loadData copies the filtered subset into sortedList, which the adapter renders
 * directly, so every position used by the adapter, selectedList and the click handler indexes
 * sortedList. A long-press or the edit menu item enters modify mode, where taps toggle selection
 * and the options menu is rebuilt with delete and select-all. Delete confirms through a dialog,
 * then DeleteCollectAsyncTask removes each item on the server, and its callback prunes both lists.
 * A result from DetailActivity can also drop one item from the shown list.
 */
package com.alnora.scqcs.total.user;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.DetailActivity;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.SpotObject;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn2;
import com.alnora.scqcs.total.widget.TintSpinner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the lists, the selection map and the modify-mode flag; it is also its own
 * adapter click listener, so taps and long-presses on grid items come back through
 * onRecyclerOnClick.
 */
public class FavoritiesActivity extends MyActivity implements OnRecyclerOnClickListener {
    private RecyclerView recyclerView;
    private LinearLayout ll_main;
    private TintSpinner appCompatSpinner;
    private ProgressBar progressBar;

    //no content
    private LinearLayout ll_no_content;

    //no network
    private LinearLayout ll_not_network;

    private FavoritiesAdapter favoritiesAdapter;
    /**
     * Full unfiltered result of the last successful fetch; loadData always rebuilds sortedList
     * from this list.
     */
    private List<Object> dataList;
    /**
     * Filtered list that the adapter holds by reference, so it is only ever changed in place
     * (clear, addAll, remove) and never reassigned while the adapter is alive.
     */
    private List<Object> sortedList;

    private Drawable modifyDrawable;
    private Drawable normalDrawable;
    private Drawable deleteDrawable;
    private Drawable selectAllDrawable;

    private Toolbar toolbar;
    private SpinnerAdapter spinnerAdapter;
    private UserObject userObject;
    private Menu menu;
    private boolean isModifyMode = false;
    private MenuItem menuItemSelectAll;
    private MenuItem menuItemDelete;
    private MenuItem menuItemEdit;
    /**
     * Maps a sortedList position to its selected flag; a missing key counts as unselected, and
     * select-all can leave explicit false entries.
     */
    private ArrayMap<Integer, Boolean> selectedList;

    private AlertDialog alertDialog;
    private ProgressDialog progressDialog;

    /**
     * Checked by onBackPressed and onActivityResult; while true, back does not leave modify mode
     * and detail results do not remove rows.
     */
    private boolean isDeleting = false;

    /**
     * Routes the toolbar navigation icon through onBackPressed, so in modify mode the icon closes
     * modify mode instead of finishing the activity.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built before the user check; with no signed-in user the activity finishes
        // without fetching anything.
        initView();
        userObject = MyApp.getInstance().getUserObject();
        if (userObject == null) {
            finish();
            return;
        }
        getData();
    }

    private void initView() {
        setContentView(R.layout.activity_favorities);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        modifyDrawable = getResources().getDrawable(R.drawable.abc_ic_clear_mtrl_alpha);
        normalDrawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        deleteDrawable = getResources().getDrawable(R.drawable.btn_total_download_delete);
        selectAllDrawable = getResources().getDrawable(R.drawable.btn_selectall);

        appCompatSpinner = (TintSpinner) findViewById(R.id.appCompatSpinner);
        // Spinner positions 0, 1 and 2 come from the order of strings in getSpinnerAdapter, and
        // loadData branches on the same indices.
        spinnerAdapter = getSpinnerAdapter();
        appCompatSpinner.setAdapter(spinnerAdapter);
        appCompatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                loadData(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("test", "onNothingSelected");
            }
        });

        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // Hidden until the fetch callback reveals it through one of its three outcomes.
        ll_main.setVisibility(View.GONE);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
        ll_no_content.setVisibility(View.GONE);

        ll_not_network = (LinearLayout) findViewById(R.id.ll_not_network);
        ll_not_network.setVisibility(View.GONE);

        dataList = new ArrayList<>();
        sortedList = new ArrayList<>();
        selectedList = new ArrayMap<Integer, Boolean>();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // Two columns; each holder sizes its card to half the screen width to match.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is given the same sortedList instance that loadData and the delete callback
        // later edit.
        favoritiesAdapter = new FavoritiesAdapter(sortedList);
        recyclerView.setAdapter(favoritiesAdapter);
        favoritiesAdapter.setListener(this);
        // Sets up the normal toolbar and clears the selection; its notifyDataSetChanged call also
        // uses up the isFirst flag, so the no-content panel is not shown for the list that is
        // still empty before data arrives.
        closeModifyMode();

        // The negative button carries the delete label and the positive button carries cancel, so
        // BUTTON_NEGATIVE starts the deletion and BUTTON_POSITIVE only dismisses the dialog.
        DialogInterface.OnClickListener onDialogInterfaceOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        deleteFavorite();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        break;
                }
                dialog.dismiss();
            }
        };

        alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.is_delete))
                .setNegativeButton(getString(R.string.delete), onDialogInterfaceOnClickListener)
                .setPositiveButton(getString(R.string.cancel), onDialogInterfaceOnClickListener)
                .create();
        // Cannot be dismissed by the user; DeleteCollectAsyncTask shows it in onPreExecute and
        // dismisses it after the callback.
        progressDialog = new ProgressDialog(this, R.style.total_material_design_alert_dialog);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so the adapter's long-press handler can call onPrepareOptionsMenu on it directly.
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        prepareGC();
        super.onDestroy();
    }

    /**
     * Drops the activity's references; a fetch callback that arrives later sees the null dataList
     * and returns early.
     */
    private void prepareGC() {
        dataList = null;
        sortedList = null;
        waitDeleteObjectList = null;
        userObject = null;
        selectedList = null;
        modifyDrawable = null;
        normalDrawable = null;
        deleteDrawable = null;
        selectAllDrawable = null;
        favoritiesAdapter = null;
        System.gc();
    }

    /**
     * The order of these three entries fixes the positions used by loadData: 0 for all, 1 for
     * cities, 2 for scenes.
     */
    private SpinnerAdapter getSpinnerAdapter() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.all));
        list.add(getString(R.string.city));
        list.add(getString(R.string.scene));

        SpinnerAdapter spinnerAdapter = new ArrayAdapter<>(this, R.layout.my_simple_list_item, list);
        return spinnerAdapter;
    }

    private MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            edit(item);
            return true;
        }
    };

    /**
     * Identifies the item by comparing it with the MenuItem fields assigned in
     * onPrepareOptionsMenu; delete and edit share item id 0, so the item objects are compared
     * rather than ids. Edit toggles modify mode, select-all works only in modify mode, and delete
     * opens the confirmation only when at least one row is selected.
     */
    private void edit(MenuItem menuItem) {
        Log.e("test", "edit");
        if (menuItem.equals(menuItemEdit)) {
            if (!isModifyMode) {
                isModifyMode = true;
                openModifyMode();
            } else {
                isModifyMode = false;
                closeModifyMode();
            }
        } else if (menuItem.equals(menuItemSelectAll)) {
            if (isModifyMode) {
                selectAll();
            }
        } else if (menuItem.equals(menuItemDelete)) {
            if (isModifyMode && getSelectedCount() > 0) {
                alertDialog.show();
            }
        }
    }

    /**
     * Counts only true values, e.g. {0: true, 1: false, 3: true} gives 2.
     */
    private int getSelectedCount() {
        Iterator<Integer> iter = selectedList.keySet().iterator();
        int selectedCount = 0;
        while (iter.hasNext()) {
            int key = iter.next();
            boolean b = selectedList.get(key);
            if (b) {
                selectedCount++;
            }
        }
        return selectedCount;
    }

    /**
     * Toggles the whole list: if the selected count equals the row count, every row is set to
     * false, otherwise every row is set to true. Example: with 5 rows and 2 selected, the first
     * press selects all 5 and a second press unselects all 5.
     */
    private void selectAll() {
        boolean selectOrUnSelect = true;
        if (getSelectedCount() == sortedList.size()) {
            selectOrUnSelect = false;
        }
        selectedList.clear();
        for (int i = 0; i < sortedList.size(); i++) {
            if (selectOrUnSelect) {
                selectedList.put(i, true);
            } else {
                selectedList.put(i, false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Hides the spinner so the filter, and with it the meaning of the selected positions, cannot
     * change during selection; the full refresh draws the selection overlays.
     */
    private void openModifyMode() {
        isModifyMode = true;

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(modifyDrawable);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        appCompatSpinner.setVisibility(View.GONE);
        notifyDataSetChanged();
    }

    /**
     * Clearing the selection here means each new modify session starts with nothing selected, and
     * any positions recorded against an old filter are discarded.
     */
    private void closeModifyMode() {
        isModifyMode = false;

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(normalDrawable);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        appCompatSpinner.setVisibility(View.VISIBLE);
        selectedList.clear();
        notifyDataSetChanged();
    }

    /**
     * The menu is cleared and rebuilt on every call: delete and select-all in modify mode, a
     * single edit item otherwise. Each rebuild reassigns the MenuItem fields, so edit() always
     * compares against the current items.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Log.e("test", "onPrepareOptionsMenu" + isModifyMode);
        menu.clear();
        if (isModifyMode) {
            menuItemDelete = menu.add(0, 0, 0, getString(R.string.delete));
            menuItemDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemDelete.setIcon(deleteDrawable);
            menuItemDelete.setOnMenuItemClickListener(onMenuItemClickListener);

            menuItemSelectAll = menu.add(0, 1, 0, getString(R.string.select_all));
            menuItemSelectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemSelectAll.setIcon(selectAllDrawable);
            menuItemSelectAll.setOnMenuItemClickListener(onMenuItemClickListener);
        } else {
            menuItemEdit = menu.add(0, 0, 0, getString(R.string.edir));
            menuItemEdit.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menuItemEdit.setOnMenuItemClickListener(onMenuItemClickListener);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * In modify mode, back only leaves modify mode, and does nothing while isDeleting is set;
     * otherwise it leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (isModifyMode) {
            if (!isDeleting) {
                closeModifyMode();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Snapshots the selected sortedList objects before the task starts, so the callback can find
     * them by equality even after earlier removals shift positions.
     */
    private void deleteFavorite() {
        if (waitDeleteObjectList == null) {
            waitDeleteObjectList = new ArrayList<>();
        }
        waitDeleteObjectList.clear();

        Iterator<Integer> iter = selectedList.keySet().iterator();
        while (iter.hasNext()) {
            int key = iter.next();
            boolean b = selectedList.get(key);
            if (b) {
                // Every key must still be a valid index into sortedList, which holds because the
                // spinner is hidden and the selection is cleared on leaving modify mode.
                Object o = sortedList.get(key);
                waitDeleteObjectList.add(o);
            }
        }
        nowDeleteCount = waitDeleteObjectList.size();
        Log.e("debug", nowDeleteCount + "<<<<<");
        // Receives only the objects the server confirmed; each is removed from both lists and from
        // the app-wide collect list, using type 0 for cities and 2 for scenes, the same codes sent
        // in the request. closeModifyMode then clears the selection and refreshes the whole grid.
        DeleteCollectAsyncTask deleteCollectAsyncTask = new DeleteCollectAsyncTask(waitDeleteObjectList, progressDialog, userObject, new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object o) {
                List<Object> objects = (List<Object>) o;
                for (Object object : objects) {
                    // The position is looked up again for each object because every earlier remove
                    // shifts the later indices.
                    int deleteItem1 = getPosition(object, sortedList);
                    if (deleteItem1 != -1) {
                        sortedList.remove(deleteItem1);
                    }
                    int deleteItem2 = getPosition(object, dataList);
                    if (deleteItem2 != -1) {
                        dataList.remove(deleteItem2);
                    }

                    if (object instanceof CityObject) {
                        MyApp.getInstance().removeCollectFromCollectList(0, ((CityObject) object).getCity_id());
                    } else if (object instanceof SceneObject) {
                        MyApp.getInstance().removeCollectFromCollectList(2, ((SceneObject) object).getScene_id());
                    }

                    favoritiesAdapter.notifyItemRemoved(deleteItem1);
                }
                closeModifyMode();
            }
        });
        deleteCollectAsyncTask.execute();
    }

    /**
     * Linear search by equals that returns the first matching index, or -1 when there is none; the
     * parameter shadows the sortedList field.
     */
    private int getPosition(Object o, List<Object> sortedList) {
        int pos = -1;
        for (int i = 0; i < sortedList.size(); i++) {
            Object object = sortedList.get(i);
            if (object.equals(o)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    private int nowDeleteCount = 0;

    /**
     * Rebuilds sortedList in place from dataList. Example: dataList [city A, scene B, city C] with
     * position 1 gives [A, C]; any position other than 0, 1 or 2 leaves the list empty.
     */
    private void loadData(int position) {
        Log.e("test", "loadData" + position);
        sortedList.clear();
        if (position == 0) {
            sortedList.addAll(dataList);
        } else if (position == 1) {
            for (Object o : dataList) {
                if (o instanceof CityObject) {
                    sortedList.add(o);
                }
            }
        } else if (position == 2) {
            for (Object o : dataList) {
                if (o instanceof SceneObject) {
                    sortedList.add(o);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * True only until the first notifyDataSetChanged call, which comes from closeModifyMode during
     * initView.
     */
    private boolean isFirst = true;

    /**
     * After that first call, the no-content panel follows the filtered size, e.g. picking the
     * scene filter when only cities are saved shows it.
     */
    private void notifyDataSetChanged() {
        favoritiesAdapter.notifyDataSetChanged();
        if (!isFirst) {
            if (sortedList.size() == 0) {
                ll_no_content.setVisibility(View.VISIBLE);
            } else {
                ll_no_content.setVisibility(View.GONE);
            }
        } else {
            isFirst = false;
        }
    }

    /**
     * Fetches with the stored credentials. Status 111 with a non-empty list fills dataList and
     * applies the current spinner filter; status 111 with a null or empty list shows the no-data
     * view; any other status shows the no-network view.
     */
    private void getData() {
        int u_type = userObject.getU_type();
        String name = userObject.getUser_phone();
        String pw = userObject.getPw();

        GetRouteLineCollectAsyncTask getUserCollectListAsyncTask = new GetRouteLineCollectAsyncTask(u_type, name, pw, new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
            @Override
            public void onRouteLineCollectAsyncTaskFinish(int status, Object o) {
                // Guards against a callback that arrives after onDestroy has nulled the lists.
                if (dataList == null) {
                    return;
                }
                if (status == 111) {
                    if (o != null) {
                        Log.e("test", "获取到了");
                        List<Object> objectList = (List<Object>) o;
                        if (objectList.size() > 0) {
                            // loadData copies dataList into sortedList through the spinner's
                            // current filter.
                            dataList.clear();
                            dataList.addAll(objectList);
                            ll_main.setVisibility(View.VISIBLE);
                            loadData(appCompatSpinner.getSelectedItemPosition());
                        } else {
                            showNoDataView();
                        }
                    } else {
                        Log.e("test", "列表为空");
                        showNoDataView();
                    }
                } else {
                    Log.e("test", "网有问题");
                    showNoNetworkView();
                }
            }
        }, progressBar);
        getUserCollectListAsyncTask.setSelector(Integer.MAX_VALUE);
        getUserCollectListAsyncTask.execute();
    }

    /**
     * Hides the spinner and the edit item and shows the plain title; showNoNetworkView does the
     * same but reveals the no-network panel instead.
     */
    private void showNoDataView() {
        ll_main.setVisibility(View.VISIBLE);
        appCompatSpinner.setVisibility(View.GONE);
        toolbar.setTitle(getString(R.string.my_favorite));
        menuItemEdit.setVisible(false);
        ll_no_content.setVisibility(View.VISIBLE);
    }

    private void showNoNetworkView() {
        ll_main.setVisibility(View.VISIBLE);
        appCompatSpinner.setVisibility(View.GONE);
        toolbar.setTitle(getString(R.string.my_favorite));
        menuItemEdit.setVisible(false);
        ll_not_network.setVisibility(View.VISIBLE);
    }

    @Override
    @SuppressLint("NewApi")
    public void onRecyclerOnClick(int position, Object... o) {
        if (isModifyMode) {
            Log.e("debug", "让他选中或不选中");
            boolean isSelected = false;
            Boolean b = selectedList.get(position);
            if (b != null) {
                isSelected = b;
            }

            // A missing entry counts as false, so the first tap on a row selects it.
            selectedList.put(position, !isSelected ? true : false);

            favoritiesAdapter.notifyItemChanged(position);

        } else {
            Log.e("debug", "点按");
            // The ImageView is the shared element under the transition name "img".
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, (View) o[0], "img");
            Intent intent = new Intent(this, DetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("object", (Serializable) o[1]);
            intent.putExtras(bundle);
            // The overload that takes the options bundle is used only on API 16 and above; older
            // devices start the detail screen without the transition.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startActivityForResult(intent, 111, activityOptionsCompat.toBundle());
            } else {
                startActivityForResult(intent, 111);
            }
        }
    }

    /**
     * On RESULT_OK with both an "id" and a "type" extra, removes the matching row from the shown
     * sortedList; nothing happens while deleting or in modify mode, when positions are tied to the
     * selection.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Log.e("debug", "什么？？？");
            if (data != null) {
                int id = data.getIntExtra("id", -1);
                int type = data.getIntExtra("type", -1);
                Log.e("id", id + "");
                Log.e("type", type + "");
                if (id != -1 && type != -1) {
                    if (!isDeleting) {
                        if (!isModifyMode) {
                            int position = getItemPosition(id, type);
                            Log.e("debug", "" + position);
                            if (position != -1) {
                                sortedList.remove(position);
                                // Removing the last row switches to the no-data view and needs a
                                // full refresh; otherwise a single removal is animated.
                                if (sortedList.size() == 0) {
                                    showNoDataView();
                                    favoritiesAdapter.notifyDataSetChanged();
                                } else {
                                    favoritiesAdapter.notifyItemRemoved(position);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches on the (id, type) pair with codes 0 for CityObject, 3 for SpotObject and 2 for
     * SceneObject; objects of any other class keep -1 and never match. Example: id 42 with type 2
     * finds the first SceneObject whose scene id is 42.
     */
    private int getItemPosition(int id, int type) {
        int position = -1;

        for (int i = 0; i < sortedList.size(); i++) {
            Object object = sortedList.get(i);
            int thisId = -1;
            int thisType = -1;
            if (object instanceof CityObject) {
                CityObject cityObject = (CityObject) object;
                thisId = cityObject.getCity_id();
                thisType = 0;

            } else if (object instanceof SpotObject) {
                SpotObject spotObject = (SpotObject) object;
                thisId = spotObject.getComplex_id();
                thisType = 3;

            } else if (object instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject) object;
                thisId = sceneObject.getScene_id();
                thisType = 2;
            }

            if (thisId != -1 && thisType != -1) {
                if (thisId == id && thisType == type) {
                    position = i;
                    break;
                }
            }

        }
        return position;
    }

    /**
     * Renders the shared sortedList; bound positions are the same keys that selectedList uses.
     */
    public class FavoritiesAdapter extends RecyclerView.Adapter<FavoritiesAdapter.FavoritiesViewHolder> {
        private List<Object> list;
        private OnRecyclerOnClickListener listener;

        private Drawable drawable;

        public FavoritiesAdapter(List<Object> list) {
            this.list = list;
            // Stable ids are taken from getItemId, which returns the position itself.
            setHasStableIds(true);
            drawable = getResources().getDrawable(R.drawable.default_no_pictrue);
        }

        @Override
        public void onViewRecycled(FavoritiesViewHolder holder) {
            super.onViewRecycled(holder);
            holder.imageView.setImageBitmap(null);
            Log.e("debug", "onViewRecycled");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }

        @Override
        public FavoritiesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_favorite_adapter, parent, false);
            return new FavoritiesViewHolder(view, listener);
        }

        @Override
        public void onBindViewHolder(final FavoritiesViewHolder holder, final int position) {
            // Only CityObject and SceneObject supply a name and thumbnail id; for any other class
            // the name and image are left as they were.
            final Object object = list.get(position);

            holder.getTag();
            holder.ll_selected.setVisibility(View.GONE);

            String name = null;
            String thumb_id = null;

            if (object instanceof CityObject) {
                CityObject cityObject = (CityObject) object;
                // String concatenation turns the numeric thumbnail id into the key passed to the
                // loader and used as the view tag.
                thumb_id = "" + cityObject.getThumb_file_id();
                name = cityObject.getName();

            } else if (object instanceof SceneObject) {
                SceneObject sceneObject = (SceneObject) object;
                thumb_id = "" + sceneObject.getThumb_file_id();
                name = sceneObject.getName();

            }

            if (thumb_id != null) {
                boolean needLoadImage = true;
                if(needLoadImage){
                    final String finalImageName = thumb_id;
                    // onSuccess applies the bitmap only when the holder's image tag is non-null
                    // and equals the tag on the ImageView handed back by the loader.
                    holder.imageView.setTag(finalImageName);
                    MyApp.getInstance().loadMidImageUnlimted(thumb_id, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bmp, ImageView iv) {
                            if (holder.imageView.getTag()!=null&&holder.imageView.getTag().equals(iv.getTag())) {
                                holder.imageView.setImageBitmap(bmp);
                            }
                        }

                        @Override
                        public void onFailed() {
                            
                        }
                    });
                }
            }

            if (name != null) {
                holder.textView.setText(name);
            }

            // The selection overlay, hidden at the start of the bind, becomes visible only in
            // modify mode for a position flagged true in selectedList.
            if (isModifyMode) {
                boolean isSelect = false;
                Boolean b = selectedList.get(position);
                if (b != null) {
                    isSelect = b;
                }
                if (isSelect) {
                    holder.ll_selected.setVisibility(View.VISIBLE);
                }
            } else {
                holder.ll_selected.setVisibility(View.GONE);
            }

            if (holder.listener != null) {
                // The position is read at click time rather than bind time, so removals since
                // binding are respected; NO_POSITION, e.g. for a row being removed, is ignored.
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        holder.listener.onRecyclerOnClick(currentPosition, holder.imageView, object);
                    }
                });
            }

            // Outside modify mode a long-press enters it, rebuilds the menu through the stored
            // menu, then calls the listener, which now selects the pressed row. Inside modify mode
            // it returns false, so the event is not consumed.
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean result = true;
                    if (!isModifyMode) {
                        int currentPosition = holder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return false;
                        }
                        openModifyMode();
                        onPrepareOptionsMenu(menu);

                        if (holder.listener != null) {
                            holder.listener.onRecyclerOnClick(currentPosition, holder.imageView, object);
                        }
                    } else {
                        result = false;
                    }
                    return result;
                }
            });

        }

        @Override
        public void onViewAttachedToWindow(FavoritiesViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        /**
         * Holds the row views and sizes each card as a square of half the screen width.
         */
        public class FavoritiesViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_main, ll_selected;
            public ImageView imageView;
            private Object tag;
            public TextView textView;
            public OnRecyclerOnClickListener listener;
            public View view;

            public FavoritiesViewHolder(View itemView, OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(itemView);
                ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
                imageView = (ImageView) itemView.findViewById(R.id.imageView);
                textView = (TextView) itemView.findViewById(R.id.textView);
                ll_selected = (LinearLayout) itemView.findViewById(R.id.ll_selected);
                listener = onRecyclerOnClickListener;
                view = itemView.findViewById(R.id.view);
                imageView.setBackgroundDrawable(drawable);

                ViewGroup.LayoutParams lp_main = ll_main.getLayoutParams();
                // Example: a 1080 px wide screen gives 540 × 540 px cards, matching the two-column
                // grid.
                int cardWidth = screenWidth() / 2;
                lp_main.height = cardWidth;
                lp_main.width = cardWidth;
                ll_main.setLayoutParams(lp_main);
            }

            /**
             * This tag is the holder's own field, separate from the ImageView tag used to match
             * image downloads.
             */
            public void setTag(Object tag) {
                this.tag = tag;
            }

            public Object getTag() {
                return tag;
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public void setListener(OnRecyclerOnClickListener listener) {
            this.listener = listener;
        }
    }

    /**
     * Reused by deleteFavorite, which clears and refills it on each delete.
     */
    private List<Object> waitDeleteObjectList;

    /**
     * 用于删除搜藏
     */
    public class DeleteCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Shown before the requests start and dismissed after the callback runs.
         */
        private ProgressDialog progressDialog;
        private List<Object> objects;
        private ServerConnectionReturn2 serverConnectionReturn;
        private UserObject userObject;
        /**
         * Collects the objects whose removal the server confirmed; this list, not the input list,
         * is passed to the callback.
         */
        private List<Object> onSuccessList;


        /**
         * @param objects 要删除的对象列表
         * @param progressDialog
         */
        public DeleteCollectAsyncTask(List<Object> objects, ProgressDialog progressDialog, UserObject userObject, ServerConnectionReturn2 serverConnectionReturn) {
            this.objects = objects;
            this.progressDialog = progressDialog;
            this.serverConnectionReturn = serverConnectionReturn;
            this.userObject = userObject;
            this.onSuccessList = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!isCancelled() && progressDialog != null) {
                progressDialog.show();
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Sends one request per object in order on the background thread, with scenes as type
            // 2 and cities as type 0; objects of any other class are skipped.
            if (!isCancelled()) {
                for (int i = 0; i < objects.size(); i++) {
                    int id = -1;
                    int o_type = -1;
                    Object object = objects.get(i);
                    if (object instanceof SceneObject) {
                        SceneObject sceneObject = (SceneObject) object;
                        id = sceneObject.getScene_id();
                        o_type = 2;
                    } else if (object instanceof CityObject) {
                        CityObject cityObject = (CityObject) object;
                        id = cityObject.getCity_id();
                        o_type = 0;
                    }
                    //上面，定义id和type，下面，请求网络

                    if (id != -1 && o_type != -1) {
                        Log.e("debug", "id:" + id + ",o_type:" + o_type);
                        IOStatusObject ioStatusObject = new ConnectServerObject().removeCollect(id, o_type, userObject.getU_type(), userObject.getUser_phone(), userObject.getPw());
                        int status = ioStatusObject.getStatus();
                        // An object counts as removed only when the request status is 111 and the
                        // body's JSON "status" field is 180; a parse failure leaves error at -1,
                        // so that object is not added.
                        if (status == 111) {
                            String raw = ioStatusObject.getRaw();
                            int error = -1;
                            try {
                                error = new JSONObject(raw).getInt("status");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (error == 180) {
                                onSuccessList.add(object);
                            }
                        }
                    }
                }
            }
            // The result value is unused; the outcome travels through onSuccessList.
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // A cancelled task neither calls back nor dismisses the dialog; otherwise the callback
            // runs on the UI thread before the dialog closes.
            if (!isCancelled()) {
                serverConnectionReturn.ServerConnectionReturn2(onSuccessList);
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        }
    }
}
