/*
 * Pairs a download package with an int status, for which the shown code uses the two constants
 * below. It is Serializable, so it can travel in an Intent or a Bundle.
 */
package com.alnora.scqcs.total.download;

import com.alnora.scqcs.total.model.DownloadDataPackageObject;

import java.io.Serializable;

public class DownloadListObject implements Serializable{
    public static final int STATUS_DOWNLOAD_SUCCESS = 1;
    public static final int STATUS_DOWNLOADING = 2;

    private DownloadDataPackageObject downloadDataPackageObject;
    private int status;

    public DownloadDataPackageObject getDownloadDataPackageObject() {
        return downloadDataPackageObject;
    }

    public void setDownloadDataPackageObject(DownloadDataPackageObject downloadDataPackageObject) {
        this.downloadDataPackageObject = downloadDataPackageObject;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The status is not checked against the constants, so any int is stored.
     */
    public DownloadListObject(int status, DownloadDataPackageObject downloadDataPackageObject) {
        this.status = status;
        this.downloadDataPackageObject = downloadDataPackageObject;
    }
}
