/*
 * Loads a city (type 0), scene (type 2) or spot place (type 3) by id through DataLoad off the main
 * thread and passes it to the callback on the main thread. Any other type, or a cancel before
 * loading, leaves the data null, and the callback then receives null.
 */
package com.alnora.scqcs.total.detail;

import android.os.AsyncTask;

import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.total.network.ServerConnectionReturn2;

public class LoadITourDataAsyncTask extends AsyncTask<Void,Integer,Integer> {

    private int id;
    private int type;
    private ServerConnectionReturn2 serverConnectionReturn2;
    private ITourData iTourData;

    public LoadITourDataAsyncTask(int id,int type,ServerConnectionReturn2 serverConnectionReturn2){
        this.id=id;
        this.type=type;
        this.serverConnectionReturn2=serverConnectionReturn2;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            if (type == 0) {
                iTourData = DataLoad.loadCityObject(id);
            } else if (type == 2) {
                iTourData = DataLoad.loadSceneObject(id);
            } else if (type == 3) {
                iTourData = DataLoad.loadSpotPlace(id);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Integer i){
        super.onPostExecute(i);
        if (!isCancelled()){
            if (serverConnectionReturn2!=null){
                serverConnectionReturn2.ServerConnectionReturn2(iTourData);
            }
        }
    }

}
