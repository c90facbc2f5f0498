// Stand-in for the old AMap location SDK's location error (no served AMap version has the
// LocationManagerProxy API): the error code of a fix, 0 for a good fix (every fix the device
// hands on is one).
package com.amap.api.location;

public class AMapLocException {
    private final int errorCode;

    AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
