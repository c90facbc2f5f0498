/*
 * Fetches the home-screen data for one month off the UI thread and turns the eight JSON arrays in
 * the response into typed lists. It then hands one MainActivityDataReturn to a
 * ServerConnectionReturn2 callback on the UI thread. onPreExecute shows the progress bar, and
 * doInBackground does the request and decoding and stores the outcome in a field. onPostExecute
 * passes that field to the callback and hides the bar. doInBackground returns null, so state moves
 * between the phases only through mainActivityDataReturn.
 */
package com.alnora.scqcs.total.network;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.total.fragment.MainActivityDataReturn;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.ThemePlayObject;
import com.alnora.scqcs.total.model.TopRecommendObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask, 获取MainActivity所需要的所有数据
 */
public class GetAllDataAsyncTask extends AsyncTask<Void, Integer, Integer> {

    private ServerConnectionReturn2 serverConnectionReturn;
    private int month;
    /**
     * Written only in doInBackground, as a full success result or a STATUS_FAIL result, and read
     * in onPostExecute on the UI thread.
     */
    private MainActivityDataReturn mainActivityDataReturn;
    private ProgressBar progressBar;

    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 serverConnectionReturn2, ProgressBar progressBar) {
        this.month = month;
        this.serverConnectionReturn = serverConnectionReturn2;
        this.progressBar = progressBar;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled()) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            // The city id is only logged here; the request below depends on month alone.
            String city_id=MyApp.getInstance().getLastKnownLocationCityId();
            if(city_id!=null){
                Log.e("GetAllDataAsyncTask","城市id:"+city_id);
            }else{
                Log.e("GetAllDataAsyncTask","没有获取到城市id");
            }
            IOStatusObject ioStatusObject = new ConnectServerObject().rmHome(month);
            // Only status 111 leads to parsing; any other status goes straight to a failure
            // result.
            if (ioStatusObject.getStatus() == 111) {
                String raw = ioStatusObject.getRaw();
                try {
                    JSONObject object = new JSONObject(raw);
                    // getJSONArray throws JSONException when a key is missing or not an array, so
                    // one absent section fails the whole result instead of yielding partial lists.
                    JSONArray home = object.getJSONArray("home");
                    JSONArray scene = object.getJSONArray("scene");
                    JSONArray city = object.getJSONArray("city");
                    JSONArray subject = object.getJSONArray("subject");
                    JSONArray all = object.getJSONArray("all");
                    JSONArray china = object.getJSONArray("china");
                    JSONArray other = object.getJSONArray("other");
                    JSONArray routeline = object.getJSONArray("routeline");

                    List<TopRecommendObject> homeList = DecodeJSONObject.decodeTopRecommendObject(home);
                    List<SceneObject> sceneList = DecodeJSONObject.decodeSceneObject(scene);
                    List<CityObject> cityList = DecodeJSONObject.decodeCityObject(city);
                    List<ThemePlayObject> subjectList = DecodeJSONObject.decodeThemePlayObejct(subject);
                    // The "all", "china" and "other" arrays go through the same CityObject decoder
                    // as "city".
                    List<CityObject> allListList = DecodeJSONObject.decodeCityObject(all);
                    List<CityObject> chinaList = DecodeJSONObject.decodeCityObject(china);
                    List<CityObject> otherList = DecodeJSONObject.decodeCityObject(other);
                    List<RouteObject> routeLineList = DecodeJSONObject.decodeRouteObejct(routeline);
                    mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_OK, homeList, sceneList, cityList, subjectList, allListList, chinaList, otherList, routeLineList);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The success result is built only after every array decodes, so at this point
                    // the field is still unset and fail gives it its value.
                    fail();
                }
            } else {
                fail();
            }
        }
        return null;
    }

    /**
     * The failure result carries only the status and no lists.
     */
    private void fail() {
        mainActivityDataReturn = new MainActivityDataReturn(MainActivityDataReturn.STATUS_FAIL);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            if (serverConnectionReturn != null) {
                // The receiver gets the result typed as Object.
                serverConnectionReturn.ServerConnectionReturn2(mainActivityDataReturn);
            }
            if (progressBar != null) {
                // If the task was cancelled, this branch is skipped and the bar is not hidden
                // here.
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
