/*
 * Sends a comment to the server off the main thread through ConnectServerObject.comment, showing
 * the given progress bar while it runs. The resulting IOStatusObject is kept in a field and handed
 * to the ServerConnectionReturn on the main thread, after which the bar is hidden.
 */
package com.alnora.scqcs.total.detail;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

public class SubmitCommentAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private int id;
    private int o_type;
    private int u_type;
    private String name;
    private String pw;
    private String comment;

    private ServerConnectionReturn serverConnectionReturn;
    private ProgressBar progressBar;
    /**
     * Carries the server result from doInBackground to onPostExecute, since the task's own result
     * is always null.
     */
    private IOStatusObject ioStatusObject;

    public SubmitCommentAsyncTask(int id, int o_type, int u_type, String name, String pw, String comment, ServerConnectionReturn serverConnectionReturn,
                                  ProgressBar progressBar) {
        this.id = id;
        this.o_type = o_type;
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.comment = comment;
        this.serverConnectionReturn = serverConnectionReturn;
        this.progressBar = progressBar;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // progressBar and serverConnectionReturn are both optional, and each is skipped when null.
        if (!isCancelled() && progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            ioStatusObject = new ConnectServerObject().comment(id, o_type, u_type, name, pw, comment);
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
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }

    }
}
