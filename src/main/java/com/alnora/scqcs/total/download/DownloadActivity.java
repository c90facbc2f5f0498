/*
 * Hosts two tabs, in-progress downloads and finished downloads, and keeps them in sync with the
 * download service through broadcasts. On creation it makes sure the service is running, builds
 * the pager and fragments, and fills them from the app's download history and the service's
 * waiting list. It registers a receiver that routes success, progress, failure and force-stop
 * broadcasts to the matching fragment. Long-pressing a finished item asks for confirmation,
 * deletes its files in a task, and then drops the record and the row.
 */
package com.alnora.scqcs.total.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.fragment.MyFragment;
import com.alnora.scqcs.total.model.DownloadDataPackageObject;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends MyActivity {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DownloadFragment downloadFragment;
    private DownloadingFragment downloadingFragment;
    private BroadcastReceiver broadcastReceiver;
    /**
     * The first extra argument is expected to be the pressed DownloadListObject; its adapter
     * position is kept so the row can be removed after deletion.
     */
    private OnRecyclerOnClickListener onDownloadItemLongClickListener = new OnRecyclerOnClickListener() {
        @Override
        public void onRecyclerOnClick(final int position, Object... o) {
            final DownloadListObject downloadListObject = (DownloadListObject) o[0];
            Log.e("devlog", position + "," + downloadListObject.getDownloadDataPackageObject().getName());
            createDeleteDialog(position, downloadListObject).show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView creates the fragments that initData fills, and checkListSize
        // reads the lists that initData has just set.
        checkServiceStart();
        initView();
        initData();
        registerReceiver();
        checkListSize();
    }

    /**
     * Opens the finished tab (page 1) only when nothing is in progress but something is finished;
     * otherwise the pager stays on the in-progress tab, page 0.
     */
    private void checkListSize() {
        int downloadingCount = downloadingFragment.getListObjectList().size();
        int downloadCount = downloadFragment.getListObjectList().size();
        if (downloadingCount == 0 && downloadCount > 0) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Every key of the history map becomes one finished-list entry; the mapped file lists are not
     * read here.
     */
    private void initData() {
        Map<DownloadDataPackageObject, List<String>> old = MyApp.getInstance().getDownloadHistoryMap();
        Iterator<DownloadDataPackageObject> iterator = old.keySet().iterator();
        List<DownloadListObject> exist = new ArrayList<DownloadListObject>();
        while (iterator.hasNext()) {
            DownloadDataPackageObject downloadDataPackageObject = iterator.next();
            DownloadListObject downloadListObject = new DownloadListObject(1, downloadDataPackageObject);
            exist.add(downloadListObject);
        }
        sortList(exist);
        Log.e("devlog", "已经存在的" + exist.size());
        // The waiting list is read from a static on DownloadService, so it reflects the service's
        // current queue rather than anything saved by this screen.
        List<DownloadDataPackageObject> waitingList = DownloadService.getWaitingList();
        if (waitingList != null && waitingList.size() > 0 && downloadingFragment != null) {
            downloadingFragment.setDataSet(waitingList);
        }
        if (downloadFragment != null) {
            downloadFragment.setDownloadListObject(exist);
        }

    }

    /**
     * Sorts in place by type first and then by id, by folding both into one key.
     */
    public static void sortList(List<DownloadListObject> list) {
        Collections.sort(list, new Comparator<DownloadListObject>() {
            @Override
            public int compare(DownloadListObject lhs, DownloadListObject rhs) {
                DownloadDataPackageObject lh = lhs.getDownloadDataPackageObject();
                DownloadDataPackageObject rh = rhs.getDownloadDataPackageObject();
                // For example, type 2 with id 5 gives 20005 and type 1 with id 9999 gives 19999,
                // so type 1 comes first. This ordering holds only while ids stay below 10000.
                int ll = lh.getType() * 10000 + lh.getId();
                int rl = rh.getType() * 10000 + rh.getId();
                return Integer.valueOf(ll).compareTo(Integer.valueOf(rl));
            }
        });
    }

    private void initView() {
        setContentView(R.layout.total_activity_download);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        toolbar.setTitle(getString(R.string.my_download));
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        initFragment();
    }

    /**
     * The order in which fragments are added sets the tab indices: 0 is in progress and 1 is
     * finished. checkListSize and the success handler rely on index 1. Only the finished list gets
     * the long-press listener.
     */
    private void initFragment() {
        List<MyFragment> fragments = new ArrayList<MyFragment>();
        downloadFragment = new DownloadFragment();
        downloadFragment.setTitle(getString(R.string.download_ok));
        downloadFragment.setOnRecyclerOnLongClickListener(onDownloadItemLongClickListener);
        downloadingFragment = new DownloadingFragment();
        downloadingFragment.setTitle(getString(R.string.downloading));
        fragments.add(downloadingFragment);
        fragments.add(downloadFragment);
        DownloadFragmentPagerAdapter downloadFragmentPagerAdapter = new DownloadFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(downloadFragmentPagerAdapter);
        // This runs after setAdapter, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    protected void onDestroy() {
        // The receiver is removed before the activity is torn down, so no broadcast reaches
        // fragments after destruction.
        unRegisterBroadCastReceiver();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Listens for four download actions. Each action reads the DownloadDataPackageObject from the
     * "object" extra and ignores the intent if that extra is missing or of another type.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.alnora.scqcs.download.success");
        intentFilter.addAction("com.alnora.scqcs.download.progress");
        intentFilter.addAction("com.alnora.scqcs.download.failed");
        intentFilter.addAction("com.alnora.scqcs.download.force_stop");
        // The receiver is created only once and is reused if this method is called again.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // On success the item moves from the in-progress list to the finished list.
                    if (action.equals("com.alnora.scqcs.download.success")) {
                        Log.e("devlog", "DOWNLOAD_SUCCESS");
                        Serializable serializable = intent.getExtras().getSerializable("object");
                        if (serializable != null && serializable instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) serializable;
                            if (downloadingFragment != null) {
                                downloadingFragment.updateDownloadSuccess(downloadDataPackageObject);
                            }
                            if (downloadFragment != null) {
                                downloadFragment.addNewItem(downloadDataPackageObject);
                            }
                            // When the service's queue is empty after a success, the pager slides
                            // to the finished tab.
                            if (DownloadService.getWaitingList() != null && DownloadService.getWaitingList().size() == 0 && downloadingFragment != null && downloadFragment != null && viewPager != null) {
                                viewPager.setCurrentItem(1, true);
                            }
                        }
                    } else if (action.equals("com.alnora.scqcs.download.progress")) {
                        Log.e("devlog", "DOWNLOAD_PROGRESS");
                        Bundle bundle = intent.getExtras();
                        Serializable serializable = bundle.getSerializable("object");
                        if (serializable != null && serializable instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) serializable;
                            // These are the byte counts and phase code sent with each progress
                            // update. The data_type value tells data and audio packages apart.
                            long now = bundle.getLong("now");
                            long all = bundle.getLong("all");
                            int type = bundle.getInt("type");
                            int dataType = bundle.getInt("data_type");
                            if (downloadingFragment != null) {
                                downloadingFragment.updateItemData(downloadDataPackageObject, now, all, type, dataType);
                            }
                        }
                    } else if (action.equals("com.alnora.scqcs.download.failed")) {
                        Log.e("devlog", "DOWNLOAD_FAILED");
                        Bundle bundle = intent.getExtras();
                        // The error code is read before the object check and is passed through
                        // unchanged to the in-progress list.
                        int error = bundle.getInt("error");
                        Serializable serializable = bundle.getSerializable("object");
                        if (serializable != null && serializable instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) serializable;
                            if (downloadingFragment != null) {
                                downloadingFragment.updateDownloadFailed(downloadDataPackageObject, error);
                            }
                        }
                    } else if (action.equals("com.alnora.scqcs.download.force_stop")) {
                        Log.e("devlog", "DOWNLOAD_FORCE_STOP");
                        Serializable serializable = intent.getExtras().getSerializable("object");
                        if (serializable != null && serializable instanceof DownloadDataPackageObject) {
                            DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) serializable;
                            if (downloadingFragment != null) {
                                downloadingFragment.updateDownloadForceStop(downloadDataPackageObject);
                            }
                        }
                    }
                }
            };
        }
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Safe to call only after registerReceiver has run, because a receiver created but never
     * registered would make unregisterReceiver throw.
     */
    private void unRegisterBroadCastReceiver() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }


    private void stopAItemDownload(DownloadDataPackageObject downloadDataPackageObject) {
        sendStopBroadcast(downloadDataPackageObject);
    }

    private void stopAllDownload(List<DownloadDataPackageObject> downloadDataPackageObjects) {
        sendStopBroadcast((Serializable) downloadDataPackageObjects);
    }

    /**
     * Sends a control broadcast with the value 2 under the control extra. The "object" extra
     * carries either one package or the whole list cast to Serializable.
     */
    private void sendStopBroadcast(Serializable serializable) {
        Intent intent = new Intent();
        intent.setAction("com.alnora.scqcs.download_broad_cast_receiver");
        intent.putExtra("com.alnora.scqcs.download_broad_cast_receiver_ctrl", 2);
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", serializable);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * The service is started only when its static started flag is false, which avoids a second
     * start call while it runs.
     */
    private void checkServiceStart() {
        if (!DownloadService.isServiceStart) {
            Intent intent = new Intent(this, DownloadService.class);
            startService(intent);
        }
    }

    /**
     * The positive button is labelled cancel and only dismisses the dialog. The negative button is
     * labelled delete and runs deleteData before dismissing.
     */
    private AlertDialog createDeleteDialog(final int position, final DownloadListObject downloadListObject) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        deleteData(position, downloadListObject);
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };
        AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.total_material_design_alert_dialog)
                .setTitle(getString(R.string.hint))
                .setMessage(getString(R.string.is_delete_data))
                .setPositiveButton(getString(R.string.cancel), onClickListener)
                .setNegativeButton(getString(R.string.delete), onClickListener)
                .create();
        return alertDialog;
    }

    /**
     * The history record and the list row are removed only in onFinish, after the task reports
     * that the files are deleted. The position captured at long-press time picks the row to
     * remove.
     */
    private void deleteData(final int position, final DownloadListObject downloadListObject) {
        List<String> fileList = MyApp.getInstance().getDownloadFileList(downloadListObject.getDownloadDataPackageObject());
        DeleteFilesAsyncTask deleteFilesAsyncTask = new DeleteFilesAsyncTask(this, fileList, new DeleteFilesAsyncTask.OnDeleteFileFinish() {
            @Override
            public void onFinish() {
                MyApp.getInstance().deleteDownloadFile(downloadListObject.getDownloadDataPackageObject());
                downloadFragment.removeAData(position);
            }
        });
        deleteFilesAsyncTask.execute();
    }
}
