/*
 * Fetches the user's collect list in the background, records every decoded entry in the app-wide
 * collect list, and keeps the entries that fit the selector, ordered by collect id from high to
 * low. For some selectors it then turns each kept entry into a full object through one more server
 * request per entry: a route for 7, a city or scene for Integer.MAX_VALUE. The worker thread
 * leaves its outcome in the fields io_status and o. onPostExecute hands both to the callback on
 * the UI thread and hides the progress bar, so setSelector has to be called before execute.
 */
package com.alnora.scqcs.total.user;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.total.model.CollectReturnObject;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到某个类别路线收藏List的异步任务
 */
public class GetRouteLineCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {
    /**
     * Account credentials, passed unchanged to getCollectList.
     */
    private String name, pw;
    private int u_type;
    private OnRouteLineCollectAsyncTaskFinish onRouteLineCollectAsyncTaskFinish;
    /**
     * Stays -1 if the task is cancelled before the request is made; otherwise it holds the status
     * the server call returned.
     */
    private int io_status = -1;
    /**
     * Result for the callback: the sorted entries for selector -1, a list of resolved objects
     * otherwise, or null when the status is not 111, the JSON fails to parse, or nothing resolves.
     */
    private Object o;
    private ProgressBar progressBar;
    /**
     * -1 keeps every entry; Integer.MAX_VALUE keeps every entry and resolves cities and scenes;
     * any other value keeps only entries whose object_type_id equals it.
     */
    private int selector = -1;

    public interface OnRouteLineCollectAsyncTaskFinish {
        void onRouteLineCollectAsyncTaskFinish(int io_status, Object o);
    }

    /**
     * 得到某一类别景点收藏的异步类
     *
     * @param u_type                          用户类型
     * @param name                            用户名（账号）
     * @param pw                              用户密码(MD5加密后的)
     * @param onRouteLineCollectAsyncTaskFinish 完成访问后的回调
     * @param progressBar                     progressBar显示
     */
    public GetRouteLineCollectAsyncTask(int u_type, String name, String pw, OnRouteLineCollectAsyncTaskFinish onRouteLineCollectAsyncTaskFinish, ProgressBar progressBar) {
        this.u_type = u_type;
        this.name = name;
        this.pw = pw;
        this.onRouteLineCollectAsyncTaskFinish = onRouteLineCollectAsyncTaskFinish;
        this.progressBar = progressBar;
    }

    /**
     * 设定收藏的类别（城市？景区？）
     *
     * @param object_type_id objectList里面的类别int，可以同时返回城市景区，如果是-1则返回收藏对象列表
     */
    public void setSelector(int object_type_id) {
        // doInBackground reads this on the worker thread, so it must be set before execute.
        selector = object_type_id;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!isCancelled()) {
            if (progressBar != null)
                progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (!isCancelled()) {
            // Blocking network call, allowed here because doInBackground runs off the UI thread.
            IOStatusObject ioStatusObject = new ConnectServerObject().getCollectList(u_type, name, pw);
            io_status = ioStatusObject.getStatus();
            // Only a 111 status leads to parsing raw; any other status reaches the callback with o
            // still null.
            if (io_status == 111) {
                String raw = ioStatusObject.getRaw();
                List<Object> objects = new ArrayList<>();
                List<CollectReturnObject> collectReturnObjects = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(raw);
                    List<CollectReturnObject> tmpCollectReturnObjects = DecodeJSONObject.decodeCollectReturnObject(jsonArray);
                    for (CollectReturnObject collectReturnObject : tmpCollectReturnObjects) {
                        // Runs for every decoded entry before any filtering, so the app-wide list
                        // fills up whatever the selector is.
                        MyApp.getInstance().addCollectToCollectList(collectReturnObject);
                        Log.e("devlog4", "test");
                        if (selector != -1) {
                            if (selector == Integer.MAX_VALUE) {//包括了路线的所有
                                collectReturnObjects.add(collectReturnObject);
                            } else {
                                if (collectReturnObject.getObject_type_id() == selector) {
                                    collectReturnObjects.add(collectReturnObject);
                                }
                            }
                        } else {
                            collectReturnObjects.add(collectReturnObject);
                        }
                    }
                    //排序
                    Collections.sort(collectReturnObjects, new Comparator<CollectReturnObject>() {
                        @Override
                        public int compare(CollectReturnObject lhs, CollectReturnObject rhs) {
                            // Sorts in ascending order, and the reverse that follows makes it
                            // descending: collect ids 3, 9, 5 become 3, 5, 9 and then 9, 5, 3.
                            return Integer.valueOf(lhs.getCollect_id()).compareTo(Integer.valueOf(rhs.getCollect_id()));
                        }
                    });
                    //反转
                    Collections.reverse(collectReturnObjects);
                    if (selector != -1) {//得到对象列表
                        for (int i = 0; i < collectReturnObjects.size(); i++) {
                            CollectReturnObject collectReturnObject = collectReturnObjects.get(i);
                            if (selector == 7) {//路线
                                // One extra server request per kept entry, made one after another
                                // on this worker thread; a route that cannot be fetched or decoded
                                // is skipped.
                                RouteObject routeObject = getRouteObjectObject(collectReturnObject.getComplex_id());
                                if (routeObject != null) {
                                    objects.add(routeObject);
                                }
                            } else if (selector == Integer.MAX_VALUE) {
                                // Route entries (type 7) are skipped here, so this branch only
                                // yields the city and scene objects that getObject returns.
                                if (collectReturnObject.getObject_type_id() != 7) {
                                    Log.e("devlog4", "城市景区景点");
                                    Log.e("devlog4", collectReturnObject.getObject_type_id() + "");
                                    Object o = getObject(collectReturnObject);
                                    Log.e("devlog4", (o == null) + "<<<<");
                                    if (o != null) {
                                        objects.add(o);
                                    }
                                }

                            } else if (selector == Integer.MIN_VALUE) {
                                objects.add(collectReturnObject);
                                Log.e("devlog4", "返回collectReturnObject");
                            }

                        }
                        // objects is created empty above, so when nothing resolves o stays null
                        // and the callback receives null, not an empty list.
                        if (objects != null && objects.size() > 0) {
                            o = objects;
                        }
                    } else {//收藏对象列表
                        o = collectReturnObjects;
                    }

                } catch (JSONException e) {
                    // A parse failure leaves io_status at 111 but o null.
                    e.printStackTrace();
                }
            }
        }
        // The return value is not used; results travel through the io_status and o fields.
        return null;
    }

    /**
     * Makes a request only for type 0 (city) or 2 (scene), looked up by complex_id; type 3 and
     * every other type return null with no request.
     */
    private Object getObject(CollectReturnObject collectReturnObject) {
        Object o = null;
        int object_type_id = collectReturnObject.getObject_type_id();
        int complex_id = collectReturnObject.getComplex_id();
        Log.e("getObject", "complex_id:" + complex_id + ",object_type_id:" + object_type_id);
        IOStatusObject ioStatusObject = null;
        if (object_type_id == 0) {//城市
            Log.e("getObject", "city");
            ioStatusObject = new ConnectServerObject().getCityInfoUseID(complex_id);
        } else if (object_type_id == 2) {//景区
            Log.e("getObject", "Scene");
            ioStatusObject = new ConnectServerObject().getSceneInfoUseID(complex_id);
        } else if (object_type_id == 3) {//景点
            Log.e("getObject", "Spot");
        }
        if (ioStatusObject != null) {
            if (ioStatusObject.getStatus() == 111) {
                String raw = ioStatusObject.getRaw();
                try {
                    // Only the first element of the reply is decoded; an empty array throws
                    // JSONException, which is caught, and null is returned.
                    JSONObject jsonObject = new JSONArray(raw).getJSONObject(0);
                    if (jsonObject != null) {
                        if (object_type_id == 0) {//城市
                            o = DecodeJSONObject.getCityObject(jsonObject);
                        } else if (object_type_id == 2) {//景区
                            o = DecodeJSONObject.getSceneObject(jsonObject);
                        } else if (object_type_id == 3) {//景点
                            Log.e("devlog4", "ObjectTypeIdList.Spot");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return o;
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!isCancelled()) {
            if (onRouteLineCollectAsyncTaskFinish != null) {
                // Called before the progress bar is hidden, with whatever doInBackground left in
                // io_status and o.
                onRouteLineCollectAsyncTaskFinish.onRouteLineCollectAsyncTaskFinish(io_status, o);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 根据路线Id得到某条路线的路线对象
     *
     * @param complex_id 复杂Id
     */
    private RouteObject getRouteObjectObject(int complex_id) {
        // Returns the first route decoded from the reply, or null when the status is not 111, the
        // JSON is invalid, or the decoded list is empty (get(0) throws and is caught).
        RouteObject routeObject = null;
        IOStatusObject getLineParamIOSTATUS = new ConnectServerObject().getRouteLineUseId(complex_id);
        if (getLineParamIOSTATUS.getStatus() == 111) {
            String raw = getLineParamIOSTATUS.getRaw();
            try {
                JSONArray jsonArray = new JSONArray(raw);
                List<RouteObject> newRouteObject = DecodeJSONObject.decodeRouteObejct(jsonArray);
                RouteObject routeObject1 = null;
                try {
                    routeObject1 = newRouteObject.get(0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (routeObject1 != null) {
                    routeObject = routeObject1;
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
        return routeObject;
    }
}
