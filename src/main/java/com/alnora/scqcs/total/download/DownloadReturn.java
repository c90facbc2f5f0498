/*
 * Callbacks through which a download reports success, failure with an error code, a forced stop,
 * and progress with current and total amounts plus a type.
 */
package com.alnora.scqcs.total.download;

import com.alnora.scqcs.total.model.DownloadDataPackageObject;

public interface DownloadReturn {
    void onSuccess(DownloadDataPackageObject downloadDataPackageObject);

    void onFailed(DownloadDataPackageObject downloadDataPackageObject, int errorCode);

    void onForceStoped(DownloadDataPackageObject downloadDataPackageObject);

    void onProgress(DownloadDataPackageObject downloadDataPackageObject, int progress, long now, long all, int type);
}
