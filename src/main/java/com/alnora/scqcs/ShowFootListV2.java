/*
 * Shows the user's footprint trace lines in one list: local lines first, then lines from the
 * network, each section under its own header row. onCreate sets up the toolbar, registers a
 * broadcast receiver and calls init. init reloads the local lines, then either builds the list
 * from the collection's network lines at once, when the network footprint file is fresh, or starts
 * a network load. When that load finishes, a WEB_INTERFACE_EVNET broadcast with type 1013 is
 * passed through the handler, which refreshes the network lines and rebuilds the adapter. The row
 * list read by the click listener is replaced together with each new adapter, so a tapped position
 * maps to the row object that was drawn.
 */
package com.alnora.scqcs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alnora.scqcs.dialog.CustomAlertDialog;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.trace.TraceLineAdapterObject;
import com.alnora.scqcs.ui.CustomFootListViewAdapter;
import com.alnora.scqcs.ui.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowFootListV2 extends BaseAppCompatActivity {
    private MyListView listview;
    private String TAG = "ShowFootListV2";
    private CustomFootListViewAdapter adapter;
    Dialog gpsAlertDialog;
    private ImageButton menu_back;
    private CustomAlertDialog mInfoDialog;
    /**
     * Local trace lines copied from TraceCollection; initDataList refills this same list instance
     * rather than replacing it.
     */
    private List<TraceLine> localDataSource = new ArrayList<>();
    /**
     * Network trace lines; empty until initNetworkData copies them in, so a list built before a
     * load completes has a network header with no rows under it.
     */
    private List<TraceLine> networkDataSource = new ArrayList<>();
    /**
     * Row objects in display order, kept in step with the adapter so onItemClick can index it by
     * the clicked position.
     */
    List<TraceLineAdapterObject> myAdapterList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefinitionAdv.forauthorandsecence();
        setContentView(R.layout.showfootlistv2);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.myfootline));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Registered before init starts any network load, so the completion broadcast of that load
        // can reach this activity.
        registerBoradcastReceiver();
        float f_gap_footstep_common = this.getResources().getDimension(
                R.dimen.gap_footstep_common);
        int iBlockWidth = DefinitionAdv.getScreenWidth()
                - (int) f_gap_footstep_common * 2;
        int iBlockHeight = (int) (iBlockWidth / DefinitionAdv.dRatio);

        RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                iBlockWidth, iBlockHeight);
        rllp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        listview = (MyListView)findViewById(R.id.listview);
        listview.setScrollbarFadingEnabled(true);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position indexes myAdapterList, which mirrors the adapter rows; e.g. with two
                // local lines, position 3 is the network header (type 100).
                TraceLineAdapterObject obj = myAdapterList.get(position);

                if (obj != null) {
                    int type = obj.getAdapterType();
                    // Header and empty-placeholder rows are not clickable
                    if (type == 101 || type == 99 ||
                            type == 100 ) {

                    } else {
                        Intent intent = new Intent(ShowFootListV2.this,
                                ShowFootPrint_SdkMap.class);
                        Bundle bundle = new Bundle();
                        // Local rows (102) open the map with type 0; network rows (103), the only
                        // other clickable type that initAdapterData builds, use type 1.
                        if (obj.getAdapterType() == 102) {
                            bundle.putInt("type", 0);
                        } else {
                            bundle.putInt("type", 1);
                        }

                        // The map screen receives the line's MD5 name, the same value deleteFiles
                        // appends to the footstep path to find the line's local folder.
                        bundle.putString("linename", obj.getTraceLine()
                                .getTraceLineMd5());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
        // init must run here because onResume calls the adapter that initAdapterData creates.
        init();
        GlobalParam.tourDataUpdate(6);
    }

    Button foenext;

    /**
     * Each rebuild creates a new adapter, so the button inside its layoutEmpty view must be looked
     * up and given its listener again; with no adapter nothing is done.
     */
    private void initEmptyButton() {
        if(adapter != null){
            foenext = (Button) adapter.layoutEmpty.findViewById(R.id.foenext);
            foenext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(ShowFootListV2.this,
                            NewGuidMapActivity_SdkMapNew.class);
                    startActivity(intent);
                    // Finishes this screen so going back from the guide map does not return to the
                    // list.
                    finish();
                }
            });
        }

    }


    /**
     * Local lines are loaded first because readNetworkFootline builds the adapter at once from
     * localDataSource in both of its branches.
     */
    private void init() {
        initDataList();
        readNetworkFootline();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered; the exception is only
        // logged so destruction continues.
        if (mBroadcastReceiver != null) {
            try {
                unregisterReceiver(mBroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes any dialog from an earlier call, so deleteFiles and foropengps, which share
     * mInfoDialog, do not leave one open behind a new one.
     */
    private void dismissInfoDialog() {
        if (mInfoDialog != null) {
            mInfoDialog.dismiss();
        }
    }

    /**
     * Asks for confirmation, then deletes the folder of the local line at the given position in
     * localDataSource, which is first reloaded from TraceCollection so the index refers to its
     * current lines.
     */
    private void deleteFiles(final int position) {
        localDataSource = TraceCollection.getInstance().getAllTraceLine();
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        String t1 = getResources().getString(R.string.del_item);
        GenUtil.print(TAG, "t1 " + t1);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TraceLine line = localDataSource.get(position);
                try {
                    // Folder path is the footstep root plus the line's MD5; a failed delete is
                    // only logged and the list is still reloaded.
                    FileUtil.delFolder(DefinitionAdv.SUMMERPALACE_FOOTSTEP_PATH
                            + line.getTraceLineMd5());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                initDataList();
                adapter.notifyDataSetChanged();
                mInfoDialog.dismiss();
            }
        });
        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        mInfoDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Invalidates the rows on every return so the list is redrawn; adapter was set in onCreate
        // through init, so it is non-null here.
        adapter.notifyDataSetInvalidated();
    }

    private void initDataList() {
        localDataSource.clear();
        localDataSource.addAll(TraceCollection.getInstance().getAllTraceLine());
    }

    /**
     * Rows are a local header (99), then one 102 row per local line or a single empty placeholder
     * (101), then a network header (100) and one 103 row per network line; two local and three
     * network lines give 99, 102, 102, 100, 103, 103, 103.
     */
    private void initAdapterData() {
        List<TraceLineAdapterObject> adapterList = new ArrayList<>();
        adapterList.add(new TraceLineAdapterObject(null, 99));
        if (localDataSource.size() < 1) {
           adapterList.add(new TraceLineAdapterObject(null, 101));
        } else {
            for (int i = 0; i < localDataSource.size(); i++) {
                adapterList.add(new TraceLineAdapterObject(localDataSource.get(i), 102));
            }
        }
        adapterList.add(new TraceLineAdapterObject(null, 100));
        for (int i = 0; i < networkDataSource.size(); i++) {
            adapterList.add(new TraceLineAdapterObject(networkDataSource.get(i), 103));
        }
        // A new adapter replaces the old one on each call, and myAdapterList is refilled from the
        // same list so clicks and rows stay aligned.
        adapter = new CustomFootListViewAdapter(this,adapterList);
        myAdapterList.clear();
        myAdapterList.addAll(adapterList);
        listview.setAdapter(adapter);
        initEmptyButton();
    }

    /**
     * Copies the network lines from TraceCollection and rebuilds the whole list, local section
     * included.
     */
    private void initNetworkData() {
        networkDataSource.clear();
        networkDataSource.addAll(TraceCollection.getInstance()
                .getNetworkTraceLines());
        initAdapterData();
    }

    public void readNetworkFootline() {
        String path = DefinitionAdv.getNetworkFootPath();
        File tmpFile = new File(path);
        // isLoad stays true when the file does not exist or is older than the limit; e.g. a file
        // modified six hours ago (21,600,000 ms) triggers a reload.
        boolean isLoad = true;
        // Reuse the cached network footprint file if it is younger than five hours
        if (tmpFile.exists()
                && System.currentTimeMillis() - tmpFile.lastModified() < 18000000) {
            isLoad = false;
        }
        if (isLoad) {
            // Starts the load and shows the list at once without network rows; the 1013 broadcast
            // later fills them in through the handler.
            TraceCollection.startLoadTrace();
            initAdapterData();
        } else {
            initNetworkData();
        }
    }

    /**
     * 广播接收器。
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The type extra defaults to 1 when absent, which falls to the ignored default branch.
            if (intent.getAction().equals("WEB_INTERFACE_EVNET")) {
                int type = intent.getIntExtra(
                        "WEBINFTERFACE_TYPE",
                        1);
                switch (type) {
                    case 1013:
                        // Forwarded as message 1013 so the rebuild runs in the handler, which
                        // first checks whether the activity is finishing.
                        Message msgFootprintReady = handler.obtainMessage();
                        msgFootprintReady.what = 1013;
                        handler.sendMessage(msgFootprintReady);
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Created with no looper argument while the activity is constructed, so it handles messages on
     * the thread that built the activity; messages arriving once the activity is finishing are
     * dropped.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1013:
                    initNetworkData();
                    break;
            }
        }
    };

    /**
     * Called from onCreate; onDestroy pairs it with unregisterReceiver.
     */
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        // 注册广播
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    /**
     * Offers to open the system location settings; the positive button starts that screen for
     * result with request code 102.
     */
    private void foropengps() {
        dismissInfoDialog();
        mInfoDialog = new CustomAlertDialog(this);
        String t1 = getResources().getString(R.string.togetgps);
        GenUtil.print(TAG, "t1 " + t1);
        mInfoDialog.setIcon(R.drawable.icon);
        mInfoDialog.setMessage(t1);
        mInfoDialog.setPositiveName(R.string.btn_ok);
        mInfoDialog.setNegativeName(R.string.btn_cancel);
        mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ShowFootListV2.this.startActivityForResult(
                                new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                102);
                    }
                }).start();
            }
        });
        mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInfoDialog.dismiss();
            }
        });
        // The dialog is shown only while the activity is not finishing.
        if (!isFinishing()) {
            mInfoDialog.show();
        }
    }

}
