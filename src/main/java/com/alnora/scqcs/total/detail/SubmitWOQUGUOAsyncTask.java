/*
 * Calls ConnectServerObject.addBeen with the given id and type on a background thread and hands
 * the IOStatusObject it returns to the callback on the main thread.
 */
package com.alnora.scqcs.total.detail;

import android.os.AsyncTask;

import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

public class SubmitWOQUGUOAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int id;
    private int type;

    private ServerConnectionReturn serverConnectionReturn;
    /**
     * Stays null if the task was cancelled before the call; the result travels through this field
     * rather than the null return value.
     */
    private IOStatusObject ioStatusObject;

    public SubmitWOQUGUOAsyncTask(int id, int type, ServerConnectionReturn serverConnectionReturn) {
        this.id = id;
        this.type = type;
        this.serverConnectionReturn = serverConnectionReturn;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            ioStatusObject = new ConnectServerObject().addBeen(id, type);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            if (serverConnectionReturn != null) {
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }

        }

    }
}
