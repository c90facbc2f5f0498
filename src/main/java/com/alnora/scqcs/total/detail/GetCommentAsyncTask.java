/*
 * Fetches one page of comments for an item id and type off the main thread through
 * ConnectServerObject, then hands the resulting status object to the callback on the main thread.
 * The result travels through the ioStatusObject field, not the task's return value, which is
 * always null. A cancelled task does not call back.
 */
package com.alnora.scqcs.total.detail;

import android.os.AsyncTask;

import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

public class GetCommentAsyncTask extends AsyncTask<Void,Integer,Integer>{
    private int id;
    private int type;
    private int page;
    private IOStatusObject ioStatusObject;
    ServerConnectionReturn serverConnectionReturn;

    public GetCommentAsyncTask(int id,int type,int page,ServerConnectionReturn serverConnectionReturn){
        this.id=id;
        this.type=type;
        this.page=page;
        this.serverConnectionReturn=serverConnectionReturn;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        if (!isCancelled()){

        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // If the task is cancelled before this runs, ioStatusObject stays null.
        if (!isCancelled()){
            ioStatusObject=new ConnectServerObject().commentList(id,type,page);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer integer){
        super.onPostExecute(integer);
        if (!isCancelled()){
            if (serverConnectionReturn!=null){
                serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
            }
        }
    }

}
