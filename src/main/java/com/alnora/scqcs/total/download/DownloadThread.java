/*
 * Downloads one package on its own thread: first the data part, then the audio part, each only
 * when its size is above zero. A part that is skipped counts as successful. When both parts
 * succeed, the files gathered by DownloadClass are recorded in the app's download history and
 * onSuccess is called; otherwise onFailed receives an error code. stopDownload passes a stop
 * request from another thread to the same DownloadClass.
 */
package com.alnora.scqcs.total.download;

import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.total.model.DownloadDataPackageObject;

import java.util.ArrayList;
import java.util.List;

public class DownloadThread extends Thread {
    private DownloadDataPackageObject downloadDataPackageObject;

    public DownloadDataPackageObject getDownloadDataPackageObject() {
        return downloadDataPackageObject;
    }
    /**
     * Called by the service's receiver on the main thread while run() works on this thread.
     */
    public void stopDownload(){
        Log.e("devtag","stopDownload"+downloadDataPackageObject.getName());
        downloadClass.stopDownload();
    }
    private DownloadReturn downloadReturn;
    private DownloadClass downloadClass;
    public DownloadThread(DownloadDataPackageObject downloadDataPackageObject, DownloadReturn downloadReturn){
        this.downloadDataPackageObject=downloadDataPackageObject;
        this.downloadReturn=downloadReturn;
        downloadClass=new DownloadClass();
    }

    @Override
    public void run() {
        long audioSize = downloadDataPackageObject.getAudiosize();
        long dataSize = downloadDataPackageObject.getDatasize();
        Log.e("devtag", "start download->" + downloadDataPackageObject.getName() + ",audio size" + audioSize + ",data size" + dataSize+",type"+downloadDataPackageObject.getType()+",id"+downloadDataPackageObject.getId());
        boolean isDataOK=true;
        if (dataSize > 0) {
            isDataOK=downloadClass.downloadData(downloadDataPackageObject,downloadReturn);
        }
        boolean isAudioOK=true;
        // Audio is still attempted when the data part failed; the outcome counts as success only
        // if both parts succeed.
        if (audioSize > 0) {
            isAudioOK=downloadClass.downloadAudio(downloadDataPackageObject,downloadReturn);
        }
        List<String> dataList = downloadClass.getDataList();
        Log.e("devtag", "dataSize:" + dataList.size());
        List<String> audioList = downloadClass.getAudioList();
        Log.e("devtag", "audioSize:" + audioList.size());
        if(isDataOK&&isAudioOK){
            // Data files come first, then audio files, in the list saved to history.
            List<String> allFiles = new ArrayList<>();
            allFiles.addAll(dataList);
            allFiles.addAll(audioList);
            MyApp.getInstance().addADownloadHistory(downloadDataPackageObject, allFiles);
            downloadReturn.onSuccess(downloadDataPackageObject);
        }else{
            // error code depends on whether a network connection is available
            if (MyApp.getInstance().checkNetWorkConnected()) {
                downloadReturn.onFailed(downloadDataPackageObject, -1112);
            } else {
                downloadReturn.onFailed(downloadDataPackageObject, -1111);
            }
        }

    }
}
