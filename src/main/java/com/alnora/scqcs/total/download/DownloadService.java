/*
 * Runs queued downloads one at a time in the background and reports their outcome by broadcast.
 * Start and stop requests arrive as broadcasts on DOWNLOAD_BROADCAST_RECEIVER. A start appends a
 * package to the static waitingList, and next() launches a DownloadThread for the head of the list
 * when none is running. The head of waitingList is the package being downloaded; when it finishes,
 * its callback removes it, clears downloadThread and calls next() again, which stops the service
 * once the list is empty. Progress, success, failure and forced stop go out as separate broadcast
 * actions.
 */
package com.alnora.scqcs.total.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.alnora.scqcs.total.model.DownloadDataPackageObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadService extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so other code can check whether the service is
     * running.
     */
    public static boolean isServiceStart = false;

    /**
     * Non-null only while a download runs; next() starts a new thread only when this is null.
     */
    private static DownloadThread downloadThread = null;
    /**
     * Created in onCreate and null before that, which isInDownloadQueue allows for. Index 0 is the
     * package being downloaded.
     */
    private static List<DownloadDataPackageObject> waitingList;

    public static List<DownloadDataPackageObject> getWaitingList() {
        return waitingList;
    }

    /**
     * Returns the index of the first queued package equal to the given one, or -1 when it is
     * absent or the queue does not exist yet.
     */
    public static int isInDownloadQueue(DownloadDataPackageObject downloadDataPackageObject) {
        int num = -1;
        if (waitingList != null) {
            for (int i = 0; i < waitingList.size(); i++) {
                DownloadDataPackageObject queueData = waitingList.get(i);
                if (queueData.equals(downloadDataPackageObject)) {
                    num = i;
                    break;
                }
            }
        }

        return num;
    }

    /**
     * Intent extra key holding START_DOWNLOAD_OBJECT or STOP_DOWNLOAD_OBJECT; the package itself
     * goes under TYPE_OBJECT.
     */
    public static final String SERVICE_CTRL = "com.alnora.scqcs.download_broad_cast_receiver_ctrl";
    public static final String DOWNLOAD_BROADCAST_RECEIVER = "com.alnora.scqcs.download_broad_cast_receiver";
    public static final int START_DOWNLOAD_OBJECT = 1;
    public static final int STOP_DOWNLOAD_OBJECT = 2;


    public static final String TYPE_OBJECT = "object";

    /**
     * Set in onCreate; next() calls stopSelf through it.
     */
    private static DownloadService downloadService;

    /**
     * Starting at -1 lets the first progress report through at once.
     */
    private long lastRefreshProgressTime = -1;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadService = this;
        isServiceStart = true;
        Log.e("devtag", getClass().getName() + "onCreate");
        bindReceiver();

        // The queue is recreated on each onCreate, dropping anything a previous instance left in
        // it.
        waitingList = new ArrayList<>();

    }

    private void bindReceiver() {
        downloadBroadCastReceiver = new DownloadBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter(DOWNLOAD_BROADCAST_RECEIVER);
        // From API 33 a receiver export flag is required; RECEIVER_NOT_EXPORTED accepts broadcasts
        // only from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(downloadBroadCastReceiver, intentFilter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("devtag", getClass().getName() + "onStartCommand:" + "Now in queue:" + waitingList.size());
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("devtag", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.e("devtag", "onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("devtag", "onDestroy");
        isServiceStart = false;
        unbindReceiver();
    }

    private void unbindReceiver() {
        if (downloadBroadCastReceiver != null) {
            unregisterReceiver(downloadBroadCastReceiver);
        }
    }

    private DownloadBroadCastReceiver downloadBroadCastReceiver;

    public class DownloadBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing control extra gives -1, which matches neither case, so the intent is
            // ignored.
            int flag = intent.getIntExtra(SERVICE_CTRL, -1);
            Serializable serializable = intent.getExtras().getSerializable(TYPE_OBJECT);
            if (flag == START_DOWNLOAD_OBJECT) {
                Log.e("devtag", "START_DOWNLOAD_OBJECT");
                if (serializable != null && serializable instanceof DownloadDataPackageObject) {
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) serializable;
                    Log.e("devtag", "you select download -->" + downloadDataPackageObject.getName());
                    // A package that is already queued or downloading is not added again, and
                    // next() does nothing while a thread is running.
                    int isInQueue = isInDownloadQueue(downloadDataPackageObject);
                    if (isInQueue == -1) {
                        Log.e("devtag", "this object not in waiting list");
                        waitingList.add(downloadDataPackageObject);
                        next();
                    } else {
                        Log.e("devtag", "this object is in waiting list");
                    }
                }
            } else if (flag == STOP_DOWNLOAD_OBJECT) {
                Log.e("devtag", "STOP_DOWNLOAD_OBJECT");
                if (serializable != null && serializable instanceof DownloadDataPackageObject) {
                    Log.e("devtag", "DownloadDataPackageObject");
                    DownloadDataPackageObject downloadDataPackageObject = (DownloadDataPackageObject) serializable;
                    int listPositon = DownloadService.isInDownloadQueue(downloadDataPackageObject);

                    if (listPositon != -1) {

                        // Index 0 is the running download, so it is asked to stop and stays queued
                        // until a callback from the download removes it. A waiting package is
                        // removed at once and reported as force-stopped.
                        if (listPositon == 0) {
                            if (downloadThread != null) {
                                downloadThread.stopDownload();
                            }
                        } else {
                            waitingList.remove(listPositon);
                            sendDownloadForceStopBroadCast(downloadDataPackageObject);
                        }
                    }
                }
            }

        }
    }

    /**
     * DownloadThread.run calls onSuccess and onFailed on its own thread, not the main thread.
     */
    private DownloadReturn downloadReturn = new DownloadReturn() {
        @Override
        public void onSuccess(DownloadDataPackageObject downloadDataPackageObject) {
            // Removes the head, which is the package that was downloading, before the next one is
            // started.
            waitingList.remove(0);
            downloadThread = null;
            sendDownloadSuccessBroadCast(downloadDataPackageObject);
            next();
        }

        @Override
        public void onFailed(DownloadDataPackageObject downloadDataPackageObject, int errorId) {
            Log.e("devtag", "onFailed");
            if (waitingList != null && waitingList.size() > 0) {
                // The failed package is looked up rather than taken to be the head. Only when it
                // was the head is the thread slot freed and the next download started, and this
                // happens before the failure is broadcast.
                int queuePosition = isInDownloadQueue(downloadDataPackageObject);
                if (queuePosition != -1) {
                    waitingList.remove(queuePosition);
                    if (queuePosition == 0) {
                        downloadThread = null;
                        next();
                    }
                    sendDownloadFailedBroadCast(downloadDataPackageObject, errorId);
                }
            }

        }

        @Override
        public void onForceStoped(DownloadDataPackageObject downloadDataPackageObject) {
            Log.e("devtag", "onForceStoped:" + downloadDataPackageObject.getName());
            if (waitingList != null && waitingList.size() > 0) {
                // Matched to the head by id alone, not by equals; a stop for any other package is
                // ignored here.
                if (waitingList.get(0).getId() == downloadDataPackageObject.getId()) {
                    sendDownloadForceStopBroadCast(downloadDataPackageObject);
                    //移除执行Object
                    waitingList.remove(0);
                    downloadThread = null;
                    Log.e("devtag", "继续");
                    next();
                }
            }
        }

        @Override
        public void onProgress(DownloadDataPackageObject downloadDataPackageObject, int progress, long now, long all, int type) {
            long nowTime = System.currentTimeMillis();
            // Sends at most one progress broadcast per second across all downloads; e.g. after a
            // send at 5000 ms, a report at 5600 ms is dropped and one at 6000 ms is sent.
            if (nowTime - lastRefreshProgressTime >= 1000) {
                sendProgressBroadCast(downloadDataPackageObject, now, all, progress, type);
                lastRefreshProgressTime = nowTime;
            }
        }
    };

    /**
     * Starts the head of the queue when no thread runs; with no thread and an empty queue it stops
     * the service.
     */
    private void next() {
        if (downloadThread == null) {
            if (waitingList.size() > 0) {
                downloadThread = new DownloadThread(waitingList.get(0), downloadReturn);
                downloadThread.start();
            } else {
                if (downloadService != null) {
                    downloadService.stopSelf();
                }
            }
        }
    }

    public static final String DOWNLOAD_PROGRESS = "com.alnora.scqcs.download.progress";

    /**
     * The caller passes progress as the fourth argument, so the progress value lands under "type"
     * and the caller's type under "data_type".
     */
    private void sendProgressBroadCast(DownloadDataPackageObject downloadDataPackageObject, long now, long all, int type, int dataType) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_PROGRESS);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE_OBJECT, downloadDataPackageObject);
        bundle.putLong("now", now);
        bundle.putLong("all", all);
        bundle.putInt("type", type);
        bundle.putInt("data_type", dataType);
        intent.putExtras(bundle);
        this.sendBroadcast(intent);
    }

    public static final String DOWNLOAD_SUCCESS = "com.alnora.scqcs.download.success";

    private void sendDownloadSuccessBroadCast(DownloadDataPackageObject downloadDataPackageObject) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_SUCCESS);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE_OBJECT, downloadDataPackageObject);
        intent.putExtras(bundle);
        this.sendBroadcast(intent);
    }

    public static final String DOWNLOAD_FORCE_STOP = "com.alnora.scqcs.download.force_stop";

    private void sendDownloadForceStopBroadCast(DownloadDataPackageObject downloadDataPackageObject) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_FORCE_STOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE_OBJECT, downloadDataPackageObject);
        intent.putExtras(bundle);
        this.sendBroadcast(intent);
    }

    public static final String DOWNLOAD_FAILED = "com.alnora.scqcs.download.failed";

    /**
     * "error" carries the code passed to onFailed, e.g. -1112 or -1111 from DownloadThread.
     */
    private void sendDownloadFailedBroadCast(DownloadDataPackageObject downloadDataPackageObject, int errorId) {
        Intent intent = new Intent();
        intent.setAction(DOWNLOAD_FAILED);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TYPE_OBJECT, downloadDataPackageObject);
        bundle.putInt("error", errorId);
        intent.putExtras(bundle);
        this.sendBroadcast(intent);
    }
}
