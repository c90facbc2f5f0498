/*
 * Shows a full-screen splash image with a centered spinner while it resets guide and TTS state,
 * fetches the index data, and then decides how to open MainActivity. When the fetch returns
 * STATUS_OK, the lists are cached and the first few items of each category have their images
 * downloaded one at a time. Only then is a login tried. On any other status the login is tried at
 * once. The login step re-logs in with stored credentials if a user is saved, and each of its
 * outcomes ends in gotoMainActivity, which hands over the two flags set by the async callbacks and
 * closes this screen.
 */
package com.alnora.scqcs.total;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.NewGuidMapActivity_SdkMapNew;
import com.alnora.scqcs.R;
import com.alnora.scqcs.floatwindow.FloatWindowService;
import com.alnora.scqcs.total.fragment.MainActivityDataReturn;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.ThemePlayObject;
import com.alnora.scqcs.total.model.TopRecommendObject;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.GetAllDataAsyncTask;
import com.alnora.scqcs.total.network.LoginAsyncTask;
import com.alnora.scqcs.total.network.ServerConnectionReturn2;

import java.util.ArrayList;
import java.util.List;

public class WorldVersionSplashActivity extends MyActivity {

    /**
     * File name under MyApp's cache path where the fetched lists are written on a successful
     * fetch.
     */
    public static final String cacheName = "index_data";

    /**
     * Set to true only in the STATUS_OK branch of the fetch callback; MainActivity receives it as
     * the "isGetNewData" extra.
     */
    private boolean isGetNewData = false;//本次启动是否有新数据下载
    /**
     * Set to true only when a stored-credential login reports loginFailed; a network error or a
     * skipped login leaves it false.
     */
    private boolean isNeedReLogin = false;//本次启动是否尝试重登录


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }


    /**
     *初始化view
     */
    private void initView(){
        //根布局
        RelativeLayout relativeLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams rootLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rootLP);


        //图片
        ImageView imageView = new ImageView(this);
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(lParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        relativeLayout.addView(imageView);




        //进度条
        ProgressBar progressBar = new ProgressBar(this);
        // The spinner is a fixed 48dp square, centered over the full-screen image.
        RelativeLayout.LayoutParams progressBarLP = new RelativeLayout.LayoutParams( dp2Px(48), dp2Px(48));
        progressBarLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLP);
        relativeLayout.addView(progressBar);





        setContentView(relativeLayout);



        //添加图片
        imageView.setImageResource(R.drawable.splash_bg);
    }


    /**
     * 无条件进入MainActivity
     * 此Activity只是一个间接停留界面
     */
    private void gotoMainActivity(){
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("isGetNewData",isGetNewData);//主界面判断用
        intent.putExtra("isNeedReLogin",isNeedReLogin);//主界面判断用
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back in MainActivity does not
        // return here.
        finish();
    }

    /**
     * 初始化一些配置,并发起数据请求
     */
    private void initData() {
        //处理启动时,要把服务关闭的问题
        FloatWindowService.stopSpeakService();

        //读取已选城市信息
        MyApp.getInstance().getCityInfo(this);

        //检测TTS设置
        MyApp.getInstance().getTtsServcie().appRestartConfig();
        // A fresh launch is never inside guidance, so the guide flags are cleared before any
        // screen reads them.
        NewGuidMapActivity_SdkMapNew.setEnterGuideUI(false);//设置当前不在导航中
        NewGuidMapActivity_SdkMapNew.runGuideGPSCheckStatus = false;
        MyApp.getInstance().getTtsServcie().changePlayMode();



        /**
         * 获取数据
         */
        GetAllDataAsyncTask getAllDataAsyncTask = new GetAllDataAsyncTask(MyApp.getInstance().getMonth(),new ServerConnectionReturn2() {
            @Override
            public void ServerConnectionReturn2(Object o) {
                MainActivityDataReturn mainActivityDataReturn = (MainActivityDataReturn)o;
                int status = mainActivityDataReturn.getStatus();
                // The OK path reaches tryToLogin later, through getImage once all images are done.
                // The other path skips the image step and tries to log in at once.
                if(status == MainActivityDataReturn.STATUS_OK){//有新数据那么存储新数据

                    List<Object> lists = mainActivityDataReturn.getLists();
                    saveObject(lists,MyApp.getInstance().getCachePath(),cacheName);//把新数据保存到缓存目录



                    isGetNewData = true;
                    initIndexPagePictures(lists);
                }else{
                    isGetNewData = false;
                    tryToLogin();
                }
                Log.e("devtag","isGetNewData:"+isGetNewData);
            }
        },null);
        // The task runs asynchronously; the callback above drives the rest of the startup flow.
        getAllDataAsyncTask.execute();
    }

    /**
     * 下载首页图片(每类只取前几个)
     * @param lists
     */
    private void initIndexPagePictures(List<Object> lists) {
        if(lists!=null&&lists.size()>0){
            // The lists are read by fixed position, so a non-empty result must hold at least eight
            // entries in this order.
            List<TopRecommendObject> topRecommendObjectList = (List<TopRecommendObject>)lists.get(0);
            List<SceneObject> sceneObjectList = (List<SceneObject>)lists.get(1);
            List<CityObject> cityObjectList = (List<CityObject>)lists.get(2);
            List<ThemePlayObject> themePlayObjectList = (List<ThemePlayObject>)lists.get(3);
            List<CityObject> allCityObjectList =  (List<CityObject>)lists.get(4);
            List<CityObject> chinaCityObjectList = (List<CityObject>)lists.get(5);
            List<CityObject> otherCityObjectList = (List<CityObject>)lists.get(6);
            List<RouteObject> routeObjectList = (List<RouteObject>)lists.get(7);



            // Each category is trimmed to its head. For example, 10 scenes become 4, while a
            // category of 2 items stays at 2.
            topRecommendObjectList = (List<TopRecommendObject>)getSomeList(topRecommendObjectList,6);
            sceneObjectList = (List<SceneObject>)getSomeList(sceneObjectList,4);
            cityObjectList = (List<CityObject>)getSomeList(cityObjectList,4);
            themePlayObjectList = (List<ThemePlayObject>)getSomeList(themePlayObjectList,6);
            allCityObjectList =  (List<CityObject>)getSomeList(allCityObjectList,4);
            chinaCityObjectList = (List<CityObject>)getSomeList(chinaCityObjectList,4);
            otherCityObjectList = (List<CityObject>)getSomeList(otherCityObjectList,4);
            routeObjectList = (List<RouteObject>)getSomeList(routeObjectList,4);


            // Names are collected in category order, which is also the order in which they are
            // downloaded.
            List<String> imgList = new ArrayList<String>();
            getImageNameString(imgList,topRecommendObjectList);
            getImageNameString(imgList,sceneObjectList);
            getImageNameString(imgList,cityObjectList);
            getImageNameString(imgList,themePlayObjectList);
            getImageNameString(imgList,allCityObjectList);
            getImageNameString(imgList,chinaCityObjectList);
            getImageNameString(imgList,otherCityObjectList);
            getImageNameString(imgList,routeObjectList);

            getImage(imgList);
        }
    }

    /**
     * Consumes the list from its head. Each callback removes entry 0 and recurses, so downloads
     * run strictly one after another, and a failure is treated like a success. With three names
     * there are three downloads, then one tryToLogin call. The caller's list is emptied in the
     * process.
     */
    private void getImage(final List<String> list){
        if(list.size()>0){
            MyApp.getInstance().loadMidImageUnlimted(list.get(0), null,new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, ImageView iv) {
                    list.remove(0);
                    getImage(list);
                }

                @Override
                public void onFailed() {
                    list.remove(0);
                    getImage(list);
                }
            });
        }else{
            tryToLogin();//首页图片的下载,无论成功与否,只要下载完了就进行登录
        }
    }

    /**
     * 从list中取出n个,一个简单点的方法
     * @param old 原数组
     * @param count 需要取出的个数
     * @return
     */

    private List<? extends Object> getSomeList(List<? extends Object> old,int count){
        List<Object> list = new ArrayList<Object>();
        // Copies the first count items, or all of them when the source is shorter. For example,
        // size 3 with count 4 copies all 3.
        if(count<=old.size()){
            for (int i = 0; i <count ; i++) {
                list.add(old.get(i));
            }
        }else{
            list.addAll(old);
        }
        // Clears the caller's source list after copying. Only the new ArrayList keeps the items.
        old.clear();
        return list;
    }

    /**
     * 获取数据集合中的图片字段拼成一个集合
     * @param toList 所要存储的到的list
     * @param source
     */
    private void getImageNameString(List<String> toList,List<? extends Object> source){
        // If either list is null, nothing is added.
        if(toList!=null&&source!=null){
            for (int i = 0; i < source.size(); i++) {
                Object object = (Object)source.get(i);
                String img = null;
                if(object instanceof TopRecommendObject){
                    TopRecommendObject topRecommendObject = (TopRecommendObject)object;
                    img = topRecommendObject.getImage();
                }else if(object instanceof SceneObject){
                    SceneObject sceneObject = (SceneObject)object;
                    // Concatenating with "" turns the numeric thumb id into the string used as the
                    // image name.
                    img = ""+sceneObject.getThumb_file_id();
                }else if(object instanceof CityObject) {
                    CityObject cityObject = (CityObject)object;
                    img = ""+cityObject.getThumb_file_id();
                }else if(object instanceof ThemePlayObject){
                    ThemePlayObject themePlayObject = (ThemePlayObject)object;
                    img = ""+themePlayObject.getImage();
                }else if(object instanceof RouteObject){
                    RouteObject routeObject = (RouteObject)object;
                    img = ""+routeObject.getThumb_file_id();
                }
                // An object of any type not matched above leaves img null and is skipped.
                if(img!=null)
                    toList.add(img);
            }

        }
    }

    //尝试登录
    private void tryToLogin(){
        boolean isLogin = MyApp.getInstance().isLogin();
        // If no user is stored, there is nothing to refresh, so MainActivity opens without a login
        // request.
        if(isLogin){
            UserObject userObject = MyApp.getInstance().getUserObject();
            int u_type = userObject.getU_type();
            String name = userObject.getUser_phone();
            String pw = userObject.getPw();
            // Logs in again with the saved account type, phone, password and the app's device id.
            LoginAsyncTask loginAsyncTask = new LoginAsyncTask(u_type, name, pw, MyApp.getInstance().getDeviceId_2());
            loginAsyncTask.setLoginInterface(new LoginAsyncTask.LoginInterface() {
                @Override
                public void netWorkError(int errorCode) {
                    Log.e("devtag","login:netWorkError");
                    // A network error does not set isNeedReLogin, so MainActivity is opened as if
                    // the stored session were still valid.
                    gotoMainActivity();
                }

                @Override
                public void loginSuccess(UserObject userObject) {
                    Log.e("devtag","login:loginSuccess");
                    // Stores the user object returned by the server before leaving, so
                    // MainActivity reads the refreshed account.
                    MyApp.getInstance().saveUserObject(userObject);
                    gotoMainActivity();
                }

                @Override
                public void loginFailed(int errorCode) {
                    Log.e("devtag","login:loginFailed");
                    // A rejected login is flagged so MainActivity can ask the user to sign in
                    // again.
                    isNeedReLogin = true;
                    gotoMainActivity();
                }
            });
            loginAsyncTask.execute();
        }else{
            gotoMainActivity();
        }
    }
}
