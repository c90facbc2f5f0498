/*
 * Asks the server, off the UI thread, whether a phone number with a given locate code is
 * registered. It passes the raw IOStatusObject to a ServerConnectionReturn callback without
 * reading its status. doInBackground stores the response in a field, and onPostExecute forwards it
 * on the UI thread.
 */
package com.alnora.scqcs.total.user;

import android.os.AsyncTask;

import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

public class CheckPhoneIsRegisteredAsyncTask extends AsyncTask<Void, Integer, Integer> {
    private String locateCode;
    private String phone;
    private ServerConnectionReturn serverConnectionReturn;
    private IOStatusObject ioStatusObject;
    /**
     * A primitive copy owned by this task, so the toggles in onPreExecute and onPostExecute change
     * only this field, not any variable the caller passed in.
     */
    private boolean isGetCodeButtonCanPress;

    public CheckPhoneIsRegisteredAsyncTask(String locateCode, String phone, ServerConnectionReturn serverConnectionReturn,boolean isGetCodeButtonCanPress) {
        this.locateCode = locateCode;
        this.phone = phone;
        this.serverConnectionReturn = serverConnectionReturn;
        this.isGetCodeButtonCanPress=isGetCodeButtonCanPress;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            ioStatusObject = new ConnectServerObject().verifyPhone(locateCode, phone);
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isGetCodeButtonCanPress=false;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            // The callback is invoked without a null check, so a non-null ServerConnectionReturn
            // must be supplied.
            serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
        }
        isGetCodeButtonCanPress=true;
    }
}
