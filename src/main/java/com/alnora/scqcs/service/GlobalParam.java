/*
 * Keeps app-wide guide state in one serializable singleton plus many static fields: cached
 * settings backed by the "ifremind" and "cheselected" SharedPreferences, scene metadata read
 * lazily from the bundled main.xml, cfg.xml and recommend.xml assets, and the current position and
 * accuracy history. Automatic spoken tips pass through setAppAutoModePlayStatusBySpot,
 * isRecentPlayed and SceneTipSpeakPo, which defer a tip while the player is busy and block tips
 * within 30 m of where the last one was spoken. Spot lookups resolve tour ids through MyApp's
 * registry, and readOnsiteData merges JSON files from the onsite folder into it. getInstance
 * restores the instance saved by SaveObjectData and drops its point tags when the save is from an
 * earlier day; static fields are not part of that saved state.
 */
package com.alnora.scqcs.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.alnora.scqcs.ApkXFInstaller;
import com.alnora.scqcs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.PreferencesUtils;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.PlayObject;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.data.SceneTipObject;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.data.SpotTypeClass;
import com.alnora.scqcs.forshare.ShareClient;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.map.utils.GeoUtils;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.rangeaudio.PointTag;
import com.alnora.scqcs.runnable.LocationCompRunnable;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.SerializabelUtil;
import com.alnora.scqcs.trace.TracePointFilter;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Serializable so that SaveObjectData can write the singleton and getInstance can read it back;
 * only instance fields travel with it, so the static caches below start from their initial values
 * in each process.
 */
public class GlobalParam implements Serializable{
    /**
     * A fixed serial id lets instances saved to disk by earlier runs still deserialize as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 2147454421066179107L;
    public static final int App_Map_Mode_Browse = 1;
    public static final int App_Map_Mode_Guide = 1;
    /**
     * getCurrentAppType returns App_Type_Single_Mode when a main.xml asset is bundled and
     * App_Type_World_Mode otherwise.
     */
    public static final int App_Type_Single_Mode = 1;
    public static final int App_Type_World_Mode = 2;
    public static final int CITY = 0;
    public static final int SCENE = 2;
    /**
     * Result codes of isCityRange: inside only the main scene, outside every scene, or inside some
     * other scene.
     */
    public static final int In_City_Status = 1000;
    public static final int Absent_City_Status = 1001;
    public static final int In_Scene_Status = 1002;
    public static final int MaxFilterTimer = 300000;
    public static final int MaxGPSTimeOut = 30000;
    /**
     * Shared by SceneTipSpeak and SceneTipSpeakPo: while its state is 1 or 4 a tip is deferred
     * instead of spoken.
     */
    public static AutoPlayLock playLock = new AutoPlayLock();
    /**
     * Position history, newest first; addLastCoord inserts at the front and trims the tail, and
     * getLastCoord reads index 0.
     */
    private static ArrayList<GeoCoordinate> coordList = new ArrayList<GeoCoordinate>();
    public static int Current_App_Map_Mode = App_Map_Mode_Guide;
    /**
     * Stays -1 until the first getCurrentAppType call stores a value of 1 or more, after which the
     * asset scan is not repeated.
     */
    private static int Current_App_Type = -1;
    public static boolean isCallPhoneStatus = false;
    public static boolean isTourLinePlayStatus = false;
    public static boolean isFirstPlayInfo = true;
    private static String TAG = "GlobalParam";
    /**
     * Key names under the "ifremind" preferences file that the setters write and the lazy getters
     * read back.
     */
    public static final String AUTO_PLAY_TYPE_STATUS_TAG = "AUTO_PLAY_TYPE_STATUS_TAG";
    public static final String SHOW_COMMOD_STATUS_TAG = "SHOW_COMMOD_STATUS_TAG";
    public static final String SHOW_PERIPHERY_STATUS_TAG = "SHOW_PERIPHERY_STATUS_TAG";
    public static final String AUTO_PLAY_DIST_TAG = "AUTO_PLAY_DIST_TAG";
    /**
     * MD5 strings in order of first use; getNewSpotId turns a string's position here into an id,
     * so the ids depend on call order within the process.
     */
    private static List<String> newSpotList = new ArrayList<String>();
    private static SceneObject soLast = null;
    private static int iCallCounter = 0;

    /**
     * While negative, getAppAutoPlay, getShowCommodSpot and getShowPeripherySpot reload their
     * value from preferences; each setter here resets it to -1.
     */
    public static int isSetAutoPlay = -1;
    private static boolean isAutoPlay = true;
    /**
     * -1 means not loaded yet; once loaded or set it holds a value clamped to 1..10.
     */
    private static int appDriveAutoPlayRadius = -1;
    private static boolean isShowCommonSpot = true;
    private static boolean isShowPeripherySpot = true;
    private static boolean bWalkMode = false;
    /**
     * Tour data of the last tip request; a tip is only built when the incoming tour id differs
     * from this one.
     */
    private static ITourData lastITData = null;
    /**
     * A tip that could not be spoken because the player was busy; retried when the same tour id
     * arrives again.
     */
    private static PlayObject poPending = null;
    /**
     * Recent tips; isRecentPlayed rebuilds it so only entries still inside their time window
     * remain.
     */
    public static List<PlayObject> playHistoryList = new ArrayList<PlayObject>();
    public static ArrayList<Integer> arrayTourId = new ArrayList<Integer>();
    /**
     * Scene tip deferred by SceneTipSpeak while the player was busy, with whether it was an
     * enter-scene tip.
     */
    private static SceneObject soLastScene = null;
    private static boolean bLastEnterScene = false;
    /**
     * Position where the last fresh tip was spoken; created by isValidArea on its first call and
     * moved by setDeadArea.
     */
    private static GeoCoordinate coorDead = null ;

    /**
     * -1 until setAppAutoModePlayDist is called; getAppPlayRadius and getTipSo multiply it by
     * 1000.
     */
    private static float fAppAutoModePlayDist = -1.0f;
    /**
     * -2 marks "not read yet"; the stored default returned when no map was saved is -1.
     */
    private static int lastMap = -2 ;
    /**
     * These main-scene values stay -1 until readSceneMain parses them from the id tag of main.xml.
     */
    private static int AppMainFileNumCode = -1;
    private static int AppMainAudioFileNumCode = -1;
    private static int AppMainVersionCode = -1;
    private static int AppMainSceneType = -1;
    private static int AppMainSceneId = -1;
    /**
     * 999 and -1 remain until readSceneMainConfig parses cfg.xml, so callers can tell a parsed
     * centre from the default.
     */
    public static double AppMainCenterLat = 999.0 ;
    public static double AppMainCenterLng = 999.0 ;
    public static float AppMainMapZoom = -1 ;
    public static String recommendAppPackageName = "";
    public static String recommendAppName = "";
    public static String recommendAppDescription = "";
    /**
     * -1 until getAppVersionCode parses a version; a failed parse leaves it -1 so the next call
     * tries again.
     */
    private static int AppVersionCode = -1;
    private static String AppSearchKey = null;
    public static boolean webviewLoadFinish = false ;
    private static boolean bIsLiveVoice = false;
    public static final int Upload_Enter_Soft = 0 ;
    public static final int Upload_Enter_Guide = 1 ;
    public static final int Upload_Exit_Soft = 2 ;
    public static final int Upload_Open_Gps = 3 ;
    public static final int Upload_Analog_Guide = 4 ;
    public static final int Upload_Start_Analog_Guide = 5;
    public static final int Upload_Foot_List = 6;
    public static final int Upload_Foot_Info = 7;
    public static final int Upload_Foot_Share = 8;
    public static final int Upload_Enter_Correction = 9;
    public static final int Upload_Correction_Ok = 10;
    public static final int Upload_Enter_Spot_List = 11;
    public static final int Upload_Enter_Spot_Details = 12;
    public static final int Upload_Set_GPS_RETURN = 13;
    /**
     * setFilterParas recomputes the filter only once iCounter has passed iSetStep, and cuts the
     * sorted accuracies at the dCutPct fraction.
     */
    private static int iSetStep = 10;
    private static int iCounter = 0;
    private static double dCutPct = 0.5;
    /**
     * Orders spots by descending score: for scores 3 and 5 the difference 5 - 3 is positive,
     * compare returns 1, and the score-5 spot sorts first. It is an inner, non-static class, so
     * creating one needs a GlobalParam instance.
     */
    public class Sort implements Comparator<SpotPlace> {   
        @Override 
        public int compare(SpotPlace sp1, SpotPlace sp2) { 
            int iReturnNum = 0;
            // When both scores are 0 the result stays 0, so a stable sort keeps such spots in
            // their existing order.
            if(sp1.getScore() != 0 || sp2.getScore() != 0)
            {
                double[] results1 = {sp1.getScore()};
                double[] results2 = {sp2.getScore()};
                if(results2[0]- results1[0] > 0)
                {
                    iReturnNum = 1;
                }else if(results2[0]- results1[0] < 0)
                {

                    iReturnNum = -1;
                }
            }
            return iReturnNum; 
        } 
    } 

    /**
     * Decides the app type once: world mode is stored before the asset scan, so an exception or a
     * missing main.xml leaves world mode, and the stored value skips the scan on later calls.
     */
    public static int getCurrentAppType()
    {
        if(Current_App_Type < 1)
        {
            try{
                Current_App_Type = App_Type_World_Mode;
                AssetManager am = MyApp.getInstance().getAssets();
                // An empty path lists the top level of the APK's assets folder; the file name is
                // matched case-insensitively.
                String filelist[] = am.list("");
                if(filelist != null){
                    for(int i=0;i < filelist.length;i++){
                        if(filelist[i].equalsIgnoreCase("main.xml"))
                        {
                            Current_App_Type = App_Type_Single_Mode;
                            break;
                        }
                    }
                }
            }catch(Exception e)
            {e.printStackTrace();}
        }
        return Current_App_Type;
    }

    /**
     * Hashes name plus marker name and returns the hash's position in newSpotList plus 2000. The
     * first new pair gets 2000, the second 2001, and repeating a pair returns its earlier id
     * because indexOf finds the stored hash.
     */
    public static int getNewSpotId(String spotName,String markerName)
    {
        Log.e("test", "getNewSpotIdID：" +  markerName + " spotName: " + spotName);
        String md5 = MD5Util.getStringMd5(spotName+markerName);
        int index = newSpotList.indexOf(md5);
        if(index == -1){
            newSpotList.add(md5);
            index = newSpotList.size() - 1;
            Log.e("test", "生成标注分组ID：" +  (index + 2000) + " md5: " + md5);
        }
        return index + 2000;
    }
        
    /**
     * Returns at once when MyApp reports network status 0; otherwise builds a query string on a
     * new thread and hands it to ShareClient.getbackdata, so the caller never waits for the
     * request.
     */
    public static void tourDataUpdate(final int type) {
        if(MyApp.checkNetworkStatus() == 0){
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "http://www.tourdata.example/digest/TourUpdate?";
                url += "id=" + MyApp.getInstance().getDeviceId_2();
                url += "&p="+MyApp.getInstance().getPackageName();
                // If the package lookup throws, the whole "&v=" part is left out, because the
                // concatenation is only assigned after the version name is read.
                try {
                    url += "&v=" + MyApp.getInstance().getPackageManager().getPackageInfo(MyApp.getInstance().getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                url += "&time=" + System.currentTimeMillis();
                int status = 0;
                // status is 1 when LocalLocationService reports the device inside the scene area,
                // else 0.
                if(LocalLocationService.getSceneArea())
                {
                    status = 1;
                }
                url += "&status=" + status;
                url += "&type=" + type;
                if(GeoUtils.gpsIsOpen()){
                    url += "&gps=1";
                }else{
                    url += "&gps=0";
                }
                // Spaces are removed from the device model so the query value contains none.
                url += "&model=" + Build.MODEL.replace(" ", "");
                url += "&umeng=" + MyApp.getInstance().getUMengId();
                url += "&audio=" + PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);
                ShareClient.getbackdata(url);
            }
        }).start();
    }
    /**
     * Writes through to preferences with commit and updates the cache, so getAppLastMap returns
     * the new id without rereading.
     */
    public static void setAppLastMap(int map_id)
    {
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Last_Location_Map", map_id);
        editor.commit();
        lastMap = map_id;
    }
    /**
     * Only the preference is written; resetting isSetAutoPlay makes getAppAutoPlay reload
     * isAutoPlay from it on the next call.
     */
    public static void setAppAutoPlay(boolean status)
    {
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        Editor spe = pref.edit();
        spe.putBoolean("SCENE_AUTO_PLAY_STATUS_TAG",status);
        spe.commit();
        isSetAutoPlay = -1;
    }

    /**
     * Uses compDist between the min and max corners of the main tour data's bounding box, divided
     * by 4000 and truncated; a compDist result of 20000 gives 5. Returns 10 when there is no main
     * data or it is neither a CityObject nor a SceneObject.
     */
    public static int getMaxDriveArea()
    {
        ITourData td = MyApp.getInstance().getMainTourData();
        if(td != null)
        {
            if(td instanceof CityObject)
            {
                CityObject obj = (CityObject)td;
                return (int)(LocalLocationService.compDist(obj.getMinLat(),obj.getMinLng(), obj.getMaxLat(), obj.getMaxLng())/4000);
            }else if(td instanceof SceneObject)
            {
                SceneObject obj = (SceneObject)td;
                return (int)(LocalLocationService.compDist(obj.getMinLat(),obj.getMinLng(), obj.getMaxLat(), obj.getMaxLng())/4000);
            }
        }
        return 10;
    }

    public static boolean isWalkMode() {
        return bWalkMode;
    }

    public static void setWalkMode(boolean bWalkMode) {
        GlobalParam.bWalkMode = bWalkMode;
    }

    /**
     * Entry point for automatic tips. A pending tip is retried first if it belongs to the same
     * tour, otherwise dropped; the walk mode is then recorded, and a new tip is only built when
     * the tour id differs from the last request and isRecentPlayed finds no matching recent play.
     */
    public void setAppAutoModePlayStatusBySpot(ITourData iTData, boolean isWalk)
    {
        if(iTData == null)
            return;
        if(poPending != null)
        {
            // Same tour as the deferred tip: retry it with isPending true, which clears poPending
            // if it gets spoken.
            if(poPending.getITourData().getTourId() == iTData.getTourId())
            {//景点播报
                SceneTipSpeakPo(poPending,true);
            }else{
                poPending = null;
            }
        }
        setWalkMode(isWalk);
        if(lastITData == null || (iTData.getTourId() != lastITData.getTourId())){
            // 30 * 60 * 1000 = 1,800,000, the thirty-minute window the history comment in
            // isRecentPlayed refers to; the previous tour data is passed along with the new one.
            PlayObject po = new PlayObject(iTData, lastITData, 30 * 60 * 1000);
            // Updated before the history check, so a tip suppressed as recent still blocks another
            // request for the same tour right after.
            lastITData = iTData;
            boolean b = isRecentPlayed(po);
            if(!b)
            {
                MyApp.saveLog(" SceneTipSpeakPo called " + po.getITourData().getTourName(), "radiusspot.log");
                SceneTipSpeakPo(po,false);                              
            }
        }
    }
    /**
     * Returns true as soon as an in-window history entry isSame as po, leaving the history
     * untouched. Otherwise it keeps the in-window entries, logs and drops the expired ones,
     * appends po, replaces the list and saves the instance, returning false.
     */
    private boolean isRecentPlayed(PlayObject po)
    {
        List<PlayObject> playHistoryListTmp = new ArrayList<PlayObject>();
        for(int i = 0; i < playHistoryList.size(); i++)
        {
            PlayObject poTmp = playHistoryList.get(i);
            //一个景区 30分钟 一次
            if(playHistoryList.get(i).isInTimeWindow(po))
            {
                if(poTmp.isSame(po))
                {
                    return true;
                }else{
                    playHistoryListTmp.add(poTmp);
                }
            }else{
                MyApp.saveLog(i+" > " + poTmp.print(), "radiusplay.log");
            }
        }
        playHistoryListTmp.add(po);
        playHistoryList.clear();
        playHistoryList.addAll(playHistoryListTmp);
        SaveObjectData();
        return false;
    }
    /**
     * Speaks an enter-scene or city tip when the TTS service state is not 1 and playLock is
     * neither 1 nor 4; otherwise it stores the scene and flag in soLastScene and bLastEnterScene.
     * Nothing is spoken or stored within 30 m of the last spoken tip.
     */
    private static void SceneTipSpeak(SceneObject so,boolean bEnterScene)
    {
        if(so == null)
            return;
        if(!isValidArea())
            return;
        SceneTipObject sto = getTipSo(so,bEnterScene);

        MyApp.saveLog("---------------> getTtsServcie().getState() =  " + MyApp.getInstance().getTtsServcie().getState(), "radius.log");
        if((MyApp.getInstance().getTtsServcie().getState() != 1) &&
                playLock.getState() != 4 && playLock.getState() != 1)
        {
            MyApp.saveLog("---------------> 已经有空档了，播报进入或者离开景区提示 ", "radius.log");
            // After speaking, soLastScene is cleared so a deferred scene tip is not held any
            // longer.
            MyApp.getInstance().getTtsServcie().chooseStartPlay(sto, 0, 0);
            MyApp.appendLogContext("播报进入景区提示   " + sto.getId());
            soLastScene = null;
        }
        else{
            MyApp.saveLog("---------------> 因为有其他景区景点在播放，先把这次播放缓存一下，等下一次有空挡了，再播放", "radius.log");
            soLastScene = so;
            bLastEnterScene = bEnterScene;
        }

    }
    /**
     * Speaks the text of po under the same busy test as SceneTipSpeak. An empty text ends the
     * call; a busy player stores po in poPending. On success a pending tip clears poPending, while
     * a fresh one moves the dead area to the current position.
     */
    private static void SceneTipSpeakPo(PlayObject po,boolean isPending)
    {
        // isValidArea runs before setDeadArea can be reached, which ensures coorDead exists when
        // setDeadArea writes into it.
        if(!isValidArea())
            return;
        String strText = po.getSpeakText(10.0f);
        if(strText.equals(""))
            return;
        MyApp.saveLog("---------------> strText =  " + strText, "radiusspot.log");
        MyApp.saveLog("---------------> getTtsServcie().getState() =  " + MyApp.getInstance().getTtsServcie().getState(), "radius.log");
        if((MyApp.getInstance().getTtsServcie().getState() != 1) &&
                playLock.getState() != 4 && playLock.getState() != 1)
        {
            MyApp.saveLog("---------------> 已经有空档了，播报进入或者离开景区提示 ", "radius.log");
            MyApp.getInstance().getTtsServcie().startTrueVoicePlayByText(strText);
            if(isPending)
                poPending = null;
            else
                setDeadArea();
        }
        else{
            MyApp.saveLog("---------------> 因为有其他景区景点在播放，先把这次播放缓存一下，等下一次有空挡了，再播放", "radius.log");
            poPending = po;
        }

    }
    /**
     * Moves the dead-area point to the singleton's last position so isValidArea blocks further
     * tips for the next 30 m.
     */
    private static void setDeadArea()
    {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        coorDead.setLatitude(mGlobalParam.getLastLat());
        coorDead.setLongitude(mGlobalParam.getLastLng());
    }
    /**
     * The first call creates coorDead at the current position and returns true. Later calls return
     * false within 30 m of it, for example at 25 m, and true at 40 m; this method never moves the
     * point.
     */
    private static boolean isValidArea()
    {
        boolean bReturn = true;
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        double dCurrLat = mGlobalParam.getLastLat();
        double dCurrLng = mGlobalParam.getLastLng();
        if(coorDead == null)
        {
            coorDead = new GeoCoordinate(dCurrLat,dCurrLng);
        }else
        {
            float[] results = new float[1];
            // Location.distanceBetween writes the distance in metres into results[0].
            Location.distanceBetween(dCurrLat,dCurrLng,coorDead.getLatitude(),coorDead.getLongitude(), results);
            float distance = results[0];
            if(distance < 30)
                bReturn = false;
            else
                bReturn = true;
        }
        return bReturn;
    }
    /**
     * Copies id, name and position of the scene into a new tip object; for a null scene it returns
     * an empty SceneTipObject. The enter-city text gets the auto-mode distance multiplied by 1000.
     */
    private static SceneTipObject getTipSo(SceneObject tmpSo, boolean bEnterScene)
    {
        SceneTipObject sto =  new SceneTipObject();
        if(tmpSo != null)
        {
            sto.setId(tmpSo.getTourId());
            sto.setName(tmpSo.getScene_name());
            sto.setLatitude(tmpSo.getLatitude());
            sto.setLongitude(tmpSo.getLongitude());
            sto.setPlayStatus(100);
            if(bEnterScene)
                sto.setTtsBried(TracePointFilter.getInfoEnterScene(tmpSo));
            else
                sto.setTtsBried(TracePointFilter.getInfoEnterCity(tmpSo, ((fAppAutoModePlayDist) * 1000)));
        }
        return sto;
    }

    public static void setAppAutoModePlayDist(float fRadius)
    {
        fAppAutoModePlayDist = fRadius;
    }

    public static float getAppAutoModePlayDist()
    {
        return fAppAutoModePlayDist;
    }
    /**
     * Clamps the radius into 1..10 (0 becomes 1, 15 becomes 10), then persists it and updates the
     * cache.
     */
    public static void setAppDriveAutoPlayDist(int radius)
    {

        if(radius < 1)
            radius = 1;
        if(radius > 10)
            radius = 10;
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        Editor spe = pref.edit();
        spe.putInt(AUTO_PLAY_DIST_TAG,radius);
        spe.commit();
        appDriveAutoPlayRadius = radius;
    }
    /**
     * 0 in walk mode; otherwise the auto-mode distance times 1000, truncated, so 0.5 gives 500 and
     * the unset -1 gives -1000.
     */
    public static int getAppPlayRadius()
    {
        int step = 0;
        if(GlobalParam.isWalkMode())
            step = 0;
        else
            step = (int)(GlobalParam.getAppAutoModePlayDist()*1000);
        return step;
    }
    /**
     * Loads once from preferences with default 1; after that the cached value is returned until
     * setAppDriveAutoPlayDist changes it.
     */
    public static int getAppDriveAutoPlayRadius()
    {
        if(appDriveAutoPlayRadius < 0)
        {
            SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
            appDriveAutoPlayRadius = pref.getInt(AUTO_PLAY_DIST_TAG,1);
        }
        return appDriveAutoPlayRadius;
    }
    /**
     * A resource string equal to "no" in any case makes the default false; a stored preference
     * overrides that default. Passing the result through the setters writes it back, so the key
     * exists afterwards and later getters read the resource-based choice rather than their own
     * default of true.
     */
    public static void initialShowSpots(Context c)
    {
        boolean bCommod = true;
        boolean bPeriphery = true;
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        //--------commmod--------------------//
        String strshowcommodspot = c.getResources().getString(R.string.showcommodspot);
        if(strshowcommodspot.toLowerCase().equals("no"))
        {
            bCommod = false;
        }
        isShowCommonSpot = pref.getBoolean(GlobalParam.SHOW_COMMOD_STATUS_TAG,bCommod);
        GlobalParam.setShowCommodSpot(isShowCommonSpot);
        //--------Periphery-------------------//
        String strshowperipheryspot = c.getResources().getString(R.string.showperipheryspot);
        if(strshowperipheryspot.toLowerCase().equals("no"))
        {
            bPeriphery = false;
        }
        isShowPeripherySpot = pref.getBoolean(GlobalParam.SHOW_PERIPHERY_STATUS_TAG,bPeriphery);

        GlobalParam.setShowPeripherySpot(isShowPeripherySpot);
    }
    public static void setShowCommodSpot(boolean status)
    {
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        Editor spe = pref.edit();
        spe.putBoolean(GlobalParam.SHOW_COMMOD_STATUS_TAG,status);
        spe.commit();
        isShowCommonSpot = status;
        isSetAutoPlay = -1;
    }

    /**
     * Reloads from preferences while isSetAutoPlay is negative, falling back to true when the key
     * was never written.
     */
    public static boolean getShowCommodSpot()
    {
        if(isSetAutoPlay < 0)
        {
            SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
            isShowCommonSpot = pref.getBoolean(SHOW_COMMOD_STATUS_TAG,true);
        }
        return isShowCommonSpot;
    }

    public static void setShowPeripherySpot(boolean status)
    {
        
        Log.v("commonsetting", "setShowPeripherySpot status = " + status);
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
        Editor spe = pref.edit();
        spe.putBoolean(SHOW_PERIPHERY_STATUS_TAG,status);
        spe.commit();
        isShowPeripherySpot = status;
        isSetAutoPlay = -1;
    }
    public static boolean getShowPeripherySpot()
    {
        if(isSetAutoPlay < 0)
        {
            SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
            isShowPeripherySpot = pref.getBoolean(SHOW_PERIPHERY_STATUS_TAG,true);
        }
        return isShowPeripherySpot;
    }
    /**
     * Reads the stored map id once; -1 comes back when none was ever saved.
     */
    public static int getAppLastMap()
    {
        if(lastMap == -2)
        {    
            SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
            lastMap = pref.getInt("Last_Location_Map", -1);
        }
        return lastMap;
    }
    /**
     * Defaults to true when auto play was never set.
     */
    public static boolean getAppAutoPlay()
    {
        if(isSetAutoPlay < 0)
        {
            SharedPreferences pref = MyApp.getInstance().getSharedPreferences("ifremind", Context.MODE_PRIVATE);
            isAutoPlay = pref.getBoolean("SCENE_AUTO_PLAY_STATUS_TAG",true);
        }
        return isAutoPlay;
    }
    /**
     * True only for a density strictly above 30 on the main CityObject or SceneObject; exactly 30,
     * missing data or another type give false.
     */
    public static boolean AppSceneDensityIsOk()
    {
        ITourData td = MyApp.getInstance().getMainTourData();
        if(td != null)
        {
            if(td instanceof CityObject)
            {
                CityObject obj = (CityObject)td;
                if(obj.getCity_densitys() > 30)
                    return true;
            }else if(td instanceof SceneObject)
            {
                SceneObject obj = (SceneObject)td;
                if(obj.getScene_densitys() > 30)
                    return true;
            }
        }
        return false;
    }
    /**
     * These getters call readSceneMain while their value is negative, so a missing or malformed
     * main.xml is reread on every call.
     */
    public int getAppMainFileNumCode()
    {
        if(AppMainFileNumCode < 0)
        {
            readSceneMain();
        }

        return AppMainFileNumCode;
    }
    public int getAppMainAudioFileNumCode()
    {
        if(AppMainAudioFileNumCode < 0)
        {
            readSceneMain();
        }

        return AppMainAudioFileNumCode;
    }
    public int getAppMainVersionCode()
    {
        if(AppMainVersionCode < 0)
        {
            readSceneMain();
        }

        return AppMainVersionCode;
    }
    public int getAppMainSceneId()
    {
        if(AppMainSceneId < 0)
        {
            readSceneMain();
        }

        return AppMainSceneId;
    }
    /**
     * Only a SceneObject whose scene id equals the main scene id counts; any other type returns
     * false.
     */
    public boolean isMainObject(ITourData iTData)
    {
        if(iTData instanceof SceneObject)
        {
            SceneObject soTmp = (SceneObject)iTData;
            if(soTmp.getScene_id() == getAppMainSceneId())
                return true;
        }

        return false;
    }
    /**
     * While the type is unknown, all three asset readers run, so cfg.xml and recommend.xml are
     * parsed together with main.xml on first use.
     */
    public int getAppMainSceneType()
    {
        if(AppMainSceneType < 0)
        {
            readSceneMain();
            readSceneMainConfig();
            readRecommendConfig();
        }

        return AppMainSceneType;
    }
    /**
     * Returns the value of the first child node of the first element with that tag, or "" when the
     * document is null or has no such element.
     */
    public static String getXmlTag(Document doc,String tag)
    {
        String info = "";
        if(doc != null)
        {
            NodeList nodeList = doc.getElementsByTagName(tag);
            if(nodeList.getLength()>0)
            {
                info = nodeList.item(0).getFirstChild().getNodeValue();
            }
        }
        return info;
    }
    /**
     * Loads the package name, name and description of the recommended app from recommend.xml;
     * "#*#" in the description becomes CRLF, so the asset can encode line breaks. Any exception is
     * only printed, leaving the fields as they were.
     */
    private void readRecommendConfig()
    {
        try{
            AssetManager am = MyApp.getInstance().getAssets();
            InputStream in = null;
            in = am.open("recommend.xml");
            if(in != null)
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
                DocumentBuilder builder   = factory.newDocumentBuilder();  
                Document doc   = builder.parse(in);  
                recommendAppPackageName = getXmlTag(doc,"pkg_name");
                recommendAppName = getXmlTag(doc,"name");
                recommendAppDescription = getXmlTag(doc,"description");
                recommendAppDescription = recommendAppDescription.replace("#*#", "\r\n");
                Log.e("test", "readRecommendConfig name " + recommendAppName + " recommendAppPackageName " + recommendAppPackageName + " description " + recommendAppDescription);
                in.close();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Parses centre latitude, longitude and zoom from cfg.xml in that order, so a bad longitude
     * leaves the new latitude set while longitude stays 999 and zoom -1.
     */
    private void readSceneMainConfig()
    {
        try{
            AssetManager am = MyApp.getInstance().getAssets();
            InputStream in = null;
            in = am.open("cfg.xml");
            if(in != null)
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();  
                DocumentBuilder builder   = factory.newDocumentBuilder();  
                Document doc   = builder.parse(in);  
                String lat = getXmlTag(doc,"center_lat");
                String lng = getXmlTag(doc,"center_lng");
                String zoom = getXmlTag(doc,"zoom");
                Log.e("dev", "readSceneMainConfig lat " + lat + " lng " + lng + " zoom " + zoom);
                AppMainCenterLat = Double.parseDouble(lat);
                AppMainCenterLng = Double.parseDouble(lng);
                AppMainMapZoom = Float.parseFloat(zoom);
                in.close();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Splits the id tag of main.xml on "_": at least four parts give type, scene id, version and
     * file count, and exactly five adds the audio file count. For example "1_35_7_12_4" yields
     * type 1, id 35, version 7, files 12, audio 4; fewer than four parts changes nothing.
     */
    private void readSceneMain()
    {
        try{
            AssetManager am = MyApp.getInstance().getAssets();
            InputStream in = null;
            in = am.open("main.xml");
            
            String[] list = FileHandler.parseByTagSingle(in, "id").split("_");
            if(list.length >= 4)
            {
                AppMainSceneType = Integer.parseInt(list[0]);
                AppMainSceneId = Integer.parseInt(list[1]);
                AppMainVersionCode = Integer.parseInt(list[2]);
                AppMainFileNumCode = Integer.parseInt(list[3]);
                if(list.length == 5)
                {
                	AppMainAudioFileNumCode = Integer.parseInt(list[4]);
                }
            }
            in.close();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Builds the brief file path from the main scene id under the city or scene folder, depending
     * on the main data's type, and parses its version tag. When the main data is null the path
     * stays "", and a failed parse keeps -1 so the next call retries.
     */
    public static int getAppVersionCode()
    {
        if(AppVersionCode < 0)
        {
            String strBriefPath = "";
            ITourData td = MyApp.getInstance().getMainTourData();
            if(td != null)
            {
                if(td instanceof CityObject)
                {
                    CityObject object = (CityObject)td;
                    // Both branches use the main scene id from main.xml, not the id of the tour
                    // data object.
                    strBriefPath = DefinitionAdv.getCityPath(getInstance().getAppMainSceneId()) + DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE;
                }else if (td instanceof SceneObject)
                {
                    SceneObject object = (SceneObject)td;
                    strBriefPath = DefinitionAdv.getScenePath(getInstance().getAppMainSceneId()) + DefinitionAdv.SUMMERPALACE_BRIEF_IMAGES_FILE;
                }
            }

            String versionCode = FileHandler.parseByTagSingle(strBriefPath, "version");
            try{
                AppVersionCode = Integer.parseInt(versionCode);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return AppVersionCode;
    }
    /**
     * Never returns null: the null default is replaced by "".
     */
    public static String getAppSearchKey()
    {
        if(AppSearchKey == null)
        {
            AppSearchKey = "";
        }
        return AppSearchKey;
    }

    
    /**
     * Point tags kept in the saved instance, newest first; getInstance clears them when the save
     * is from an earlier day.
     */
    private ArrayList<PointTag> pointTagList = new ArrayList<PointTag>();
    private AmapWifiInfo amapWifiInfo = new AmapWifiInfo(); 
    /**
     * Returns a new list holding the same PointTag objects, so callers can reorder it without
     * touching the stored order, but changes to a tag are shared.
     */
    public ArrayList<PointTag> getPointTagList()
    {
        ArrayList<PointTag> list = new ArrayList<PointTag>();
        for(int i = 0; i < pointTagList.size(); i++)
        {
            list.add(pointTagList.get(i));
        }

        return list;
    }
    /**
     * Removes only the first tag with the id and saves only when something was removed.
     */
    public boolean removeForId(int id)
    {
        boolean bRemove = false;
        for(int i = 0; i < pointTagList.size(); i++)
        {
            PointTag tmp = pointTagList.get(i);
            if(tmp.getTagId() == id)
            {
                pointTagList.remove(i);
                bRemove = true;
                SaveObjectData();
                break;
            }
        }
        return bRemove;
    }
    /**
     * Adds the tag through the singleton rather than this object. With speech status false,
     * addPointTag inserts it only when no tag with that id exists yet.
     */
    public void addManualSpotPlayItem(ITourData td)
    {
        if(td != null){
            PointTag mPointTag = new PointTag();
            mPointTag.setTagId(td.getTourId());
            mPointTag.setPlayName(td.getTourName());
            mPointTag.setSpeechStatus(false);
            mPointTag.setDist(td.getToSelfDistance());
            GlobalParam.getInstance().addPointTag(mPointTag);
        }
        
    }
    /**
     * Only the first tag with the id is examined. It is returned when its speech status is true
     * and, in walk mode, its in-scene flag is set, or outside walk mode its out-scene flag is set;
     * every other case gives null.
     */
    public PointTag getPointTag(int id)
    {
        PointTag tag = null;
        for(int i = 0; i < pointTagList.size(); i++)
        {
            if(pointTagList.get(i).getTagId() == id)
            {
                if(pointTagList.get(i).getSpeechStatus())
                {
                    MyApp.saveLog("getPointTag id= "+ id+" not null" , "LogPT.txt");           
                    MyApp.saveLog("isWalkMode()= "+ isWalkMode() , "LogPT.txt");     
                    MyApp.saveLog("tag insude= "+ pointTagList.get(i).toString() , "LogPT.txt"); 
                    if(isWalkMode() && pointTagList.get(i).getInSceneSpeech())
                    {
                        MyApp.saveLog("pointTagList.get(i) returned " , "LogPT.txt"); 
                        tag = pointTagList.get(i);
                    }else if(!isWalkMode() && pointTagList.get(i).getOutSceneSpeech())
                    {
                        tag = pointTagList.get(i);
                    }
                }
                else
                {
                    MyApp.saveLog("getPointTag id= "+ id+" null" , "LogPT.txt"); 
                    tag = null;
                }
                break;
            }
        }
        return tag;
    }
    /**
     * Changes the passed tag in place before storing it. A new id goes to the front; an existing
     * id is replaced and moved to the front only when the new tag's speech status is true,
     * otherwise the call returns without saving.
     */
    public void addPointTag(PointTag tagIn)
    {

        PointTag tag = tagIn;
        tag.setOutSceneSpeech(true);//不管任何情况标注触发出发播放
        if(isWalkMode()){
            tag.setInSceneSpeech(true);//步行模式下，此位只能为true
            //如果不是步行模式，此位为判断标注
        }
        int iIndex = -1;
        for(int i = 0; i < pointTagList.size(); i++)
        {
            if(pointTagList.get(i).getTagId() == tag.getTagId())
            {
                iIndex = i;
                break;
            }
        }
        
        MyApp.saveLog("tag= "+ tag.toString() , "LogPT.txt"); 
        if(iIndex == -1){
            MyApp.saveLog("addPointTag add new tag= "+ tag.getTagId() , "LogPT.txt"); 
            pointTagList.add(0,tag);//新点从头插入
        }else{
            if(tag.getSpeechStatus()){
                pointTagList.remove(iIndex);
                pointTagList.add(0,tag);//重复点插入头
                MyApp.saveLog("addPointTag replace tag= "+ tag.getTagId() , "LogPT.txt"); 
            }else{
                return;//播放过的点与历史点合并，所以只插入播放过的点
            }
        }
        SaveObjectData();
    }
    public static void setIsLiveVoice(boolean bIsLiveVoiceInput)
    {
        Log.v(TAG, " GlobalParam bIsLiveVoiceInput = " + bIsLiveVoiceInput);
        bIsLiveVoice = bIsLiveVoiceInput;
    }
    public static boolean isLiveVoice()
    {
        return bIsLiveVoice;
    }
    /**
     * Writes this object to the main folder under the name held in TAG, the same name getInstance
     * reads; failures are only printed.
     */
    public synchronized void SaveObjectData() {
        try {
            SerializabelUtil.SaveObject(DefinitionAdv.getMainfolder(), TAG, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds the spot to the onsite list of the main CityObject or SceneObject; null spots and other
     * types are ignored.
     */
    public void addNewSpotPlace(SpotPlace sp){
        if(sp != null){
            Log.e("test", "addNewSpotPlace " + sp.getFoldername());
            ITourData td = MyApp.getInstance().getMainTourData();
            if(td instanceof CityObject){
                CityObject obj =(CityObject)td;
                obj.addOnsiteSpot(sp);
            }else if (td instanceof SceneObject) {
                SceneObject obj =(SceneObject)td;
                obj.addOnsiteSpot(sp);
            }
        }
    }
    /**
     * Linear, case-insensitive search through the main tour's spots of every type, returning the
     * first match or null.
     */
    public SpotPlace getSpotPlaceForName(String name){
        SpotPlace place = null;
        ArrayList<SpotPlace> spotList = getSpotPlaces(0);
        for (int i = 0; i < spotList.size(); i++) {
            if(spotList.get(i).getName().equalsIgnoreCase(name)){
                place = spotList.get(i);
                break;
            }
        }
        return place;
    }
    /**
     * Same scan as getSpotPlaceForName but matching the spot's audio path.
     */
    public synchronized SpotPlace getSpotPlaceForUrl(String url){
        SpotPlace place = null;
        ArrayList<SpotPlace> spotList = getSpotPlaces(0);
        for (int i = 0; i < spotList.size(); i++) {
            if(spotList.get(i).getSpotAudioPath().equalsIgnoreCase(url)){
                place = spotList.get(i);
                break;
            }
        }
        return place;
    }
    /**
     * Looks the id up in MyApp's registry and returns the tag only when it is a SpotPlace, else
     * null.
     */
    public synchronized SpotPlace getSpotPlaceForId(int id){
        SpotPlace place = null;
        GeoCoordinate coord = MyApp.getSpotForTourId(id);
        if(coord != null && coord.getTag() instanceof SpotPlace){
            place = (SpotPlace)coord.getTag();
        }
        return place;
    }
    
    public void readOnsiteData(){
        String baseFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH;
        getFiles(baseFolder);
    }
    
    /**
     * Depth-first walk of the folder tree; a missing or unreadable folder gives a null array and
     * ends that branch, and only files whose names end with the other-info file name are loaded.
     */
    private void getFiles(String filePath){
        File root = new File(filePath);  
        File[] files = root.listFiles();  
        if(files != null){  
          for(File file:files){  
             if(file.isDirectory()){  
                getFiles(file.getAbsolutePath());  
              }else{  
                if(!file.getName().endsWith(DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE)){
                    continue;
                }
                getOnsiteObject(file);
              }
          }
       }
    }
    /**
     * Reads one JSON file; a parse failure deletes the file. With an id other than -1 it looks up
     * id + 200000 in the registry, then the main data's explore spots, and updates the spot found.
     * Otherwise it creates a new spot with an id from getNewSpotId, reads the brief text when text
     * is 1, and registers the spot under the chosen id.
     */
    private void getOnsiteObject(File file){
        if (file != null) {
            SpotPlace mSpotPlace = null;
            String json = FileUtil.readFileContext(file);
            Gson gson = new Gson();
            onsiteObject obj = null;
            try{
                obj = gson.fromJson(json,
                        onsiteObject.class); 
            }catch(Exception e){
                try{
                    file.delete();
                }catch(Exception ex){
                }
                e.printStackTrace();
            }
            
            if(obj != null)
            {
                int id = -1;
                boolean isExploreSpot = false;
                if(obj.id != -1){
                    // For a file id of 12 the registry is asked for 200012; the explore search
                    // below uses the unshifted 12.
                    id = obj.id + 200000;
                    GeoCoordinate coord = MyApp.getSpotForTourId(id);
                    if(coord != null && coord.getTag() != null){
                        mSpotPlace = (SpotPlace)coord.getTag();
                    }
                    if(mSpotPlace == null){
                        ITourData td = MyApp.getInstance().getMainTourData();
                        if (td != null) {
                            if(td instanceof CityObject){
                                CityObject obj2 = (CityObject)td;
                                mSpotPlace = obj2.searchExploreSpotForId(obj.id);
                            }else if (td instanceof SceneObject) {
                                SceneObject obj2 = (SceneObject)td;
                                mSpotPlace = obj2.searchExploreSpotForId(obj.id);
                            }
                        }
                        if(mSpotPlace != null){
                            isExploreSpot = true;
                        }
                    }
                }
                if(mSpotPlace != null){
                    // The onsite name is the name of the folder that holds the JSON file.
                    mSpotPlace.setOnsiteName(new File(file.getParent()).getName());
                    mSpotPlace.setLat(obj.lat);
                    mSpotPlace.setLon(obj.lng);
                    mSpotPlace.setType(obj.type);
                    mSpotPlace.setRadius(obj.radius);
                    // An explore spot is reported back to its owner so the main data sees the
                    // changed position, type and radius.
                    if(isExploreSpot){
                        ITourData td = MyApp.getInstance().getMainTourData();
                        if (td != null) {
                            if(td instanceof CityObject){
                                CityObject obj2 = (CityObject)td;
                                obj2.exploreSpotChange(mSpotPlace);
                            }else if (td instanceof SceneObject) {
                                SceneObject obj2 = (SceneObject)td;
                                obj2.exploreSpotChange(mSpotPlace);
                            }
                        }
                    }
                    // An existing spot is registered under its own tour id, which may differ from
                    // the shifted lookup id.
                    id = mSpotPlace.getTourId();
                }else{
                    mSpotPlace = new SpotPlace();
                    mSpotPlace.setLocalSpot(false);
                    mSpotPlace.setOnsiteName(new File(file.getParent()).getName());
                    mSpotPlace.setName(obj.name);
                    mSpotPlace.setLat(obj.lat);
                    mSpotPlace.setLon(obj.lng);
                    mSpotPlace.setType(obj.type);
                    mSpotPlace.setRadius(obj.radius);
                    // The id comes from the spot name plus its folder name, so two folders with
                    // the same spot name get different ids.
                    int tmpId = getNewSpotId(obj.name, mSpotPlace.getOnsiteName());
                    mSpotPlace.setFoldername(tmpId);
                    addNewSpotPlace(mSpotPlace);
                    id = tmpId;
                    
                }
                // The brief text is read from a fixed file name next to the JSON file.
                if(obj.text == 1){//text
                    String textPath = file.getParent() + File.separator + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
                    mSpotPlace.setSpotContext(FileUtil.readFileContext(new File(textPath)));

                }
                MyApp.changeSpotForTourId(mSpotPlace, id);
            }
        }
    }
    public boolean checkInChinaForServer()
    {
        return GlobalParam.getInstance().getAmapWifiInfo().isChina();
    }
    /**
     * A known map type decides directly: 1 gives false, any other value true. With no map type, a
     * device reported to have Google services but lacking the Google Maps package returns true at
     * once; otherwise the main tour position is tested against the China rectangle, and outside it
     * the Wi-Fi info decides.
     */
    public boolean checkUserIsChina(boolean hasGoogleService)
    {
        boolean isMobileChina = true;
        int mapType = LocalLocationService.getMapType();
        if(mapType != -1){
            if(mapType == 1)
                isMobileChina = false;
        }else {
            if(hasGoogleService){
                if(!MyApp.getInstance().checkPackage("com.google.android.apps.maps")){
                    return isMobileChina;
                }
            }
            ITourData td = MyApp.getInstance().getMainTourData();
            isMobileChina = td != null && Rectangle.IsInsideChina(new GeoCoordinate(td.getTourLat(),td.getTourLng()));
            if(!isMobileChina){
                MyApp.saveLog(MyApp.getTimeShort() + "checkUserIsChina  定位不成功！ true " , "Logdev1.txt");
                isMobileChina = GlobalParam.getInstance().getAmapWifiInfo().isChina();
            }
        }
        return isMobileChina;
    }
    /**
     * Collects the type id of each SpotTypeClass of the main tour data in list order; with no main
     * data the list is empty.
     */
    public static List<Integer> getSpotAllTypes(){
        List<Integer> alltype = new ArrayList<Integer>();
        ITourData td = MyApp.getInstance().getMainTourData();
        if (td != null) {
            List<SpotTypeClass> spotTypeList = null;
            if(td instanceof CityObject){
                CityObject obj =(CityObject)td;
                spotTypeList = obj.getSpotTypeList();
            }else if (td instanceof SceneObject) {
                SceneObject obj =(SceneObject)td;
                spotTypeList = obj.getSpotTypeList();
            }
            for(int i = 0; i < spotTypeList.size(); i++){
                alltype.add(spotTypeList.get(i).getSpotType());
            }
        }
        return alltype; 
    }
    
    /**
     * Concatenates the spot lists of each scene in MyApp's sceneList in list order.
     */
    public synchronized ArrayList<SpotPlace> getAllSpotPlaces(){
        ArrayList<SpotPlace> tmp = new ArrayList<SpotPlace>();
        int size = MyApp.getInstance().sceneList.size();
        for (int i = 0; i < size; i++) {
            tmp.addAll(MyApp.getInstance().sceneList.get(i).getSpotList());
        }
        for (int i = 0; i < tmp.size(); i++) {
            
        }
        return tmp;
    }
    /**
     * Uses the main tour's id; the main tour data must be non-null here.
     */
    public synchronized ArrayList<SpotPlace> getSpotPlaces(int index){
        return getSpotPlaces(index, MyApp.getInstance().getMainTourData().getTourId());
    }
    /**0 为全部，1-999 为类型分组，1000 及以上返回全部景点**/
    public synchronized ArrayList<SpotPlace> getSpotPlaces(int index,int tour_id){
        // The tour id must map to a GeoCoordinate tagged with a CityObject or SceneObject, else
        // the list is empty. Below 1000, index 0 keeps every spot and any other value keeps spots
        // of that exact type, then the result is sorted with SpotPlace's natural order; from 1000
        // upward the full list is returned unsorted.
        ArrayList<SpotPlace> tmp = new ArrayList<SpotPlace>();
        GeoCoordinate coord = MyApp.getSpotForTourId(tour_id);
        if(coord != null && coord.getTag() != null){
            if(coord.getTag() instanceof CityObject){
                CityObject obj = (CityObject)coord.getTag();
                List<SpotPlace> dataSource = obj.getAllSpotList();
                if(index < 1000){
                    for (int i = 0; i < dataSource.size(); i++) {
                        if(dataSource.get(i).getType() == index || index == 0){
                            tmp.add(dataSource.get(i));
                        }
                    }
                    Collections.sort(tmp);
                }else{
                    tmp.addAll(dataSource);
                }
            }else if(coord.getTag() instanceof SceneObject){
                SceneObject obj = (SceneObject)coord.getTag();
                // A scene filters its own spot list for indexes below 1000 but returns
                // getAllSpotList for 1000 and above; a city uses getAllSpotList in both cases.
                List<SpotPlace> dataSource = obj.getSpotList();
                if(index < 1000){
                    for (int i = 0; i < dataSource.size(); i++) {
                        if(dataSource.get(i).getType() == index || index == 0){
                            tmp.add(dataSource.get(i));
                        }
                    }
                    Collections.sort(tmp);
                }else{
                    tmp.addAll(obj.getAllSpotList());
                }
            }
        }
        return tmp;
    }
    /**
     * Uses the last selected spot type and id when MyApp has tour data for them, otherwise the
     * main scene's id and type.
     */
    public synchronized List<SpotPlace> getExploreSpotPlaces(){
        int selectType = GlobalParam.getInstance().getLastSelectedSpotType();
        int selectId = GlobalParam.getInstance().getLastSelectedSpotId();
        ITourData selectTd = MyApp.getInstance().getTourData(selectType,selectId);
        if(selectTd != null){
            return getExploreSpotPlaces(selectId, selectType);
        }else{
            return getExploreSpotPlaces(GlobalParam.getInstance().getAppMainSceneId(), GlobalParam.getInstance().getAppMainSceneType());
        }
    }
    /**
     * Arguments are (id, type) here while getTourData takes (type, id). An unknown object gives an
     * empty list, and the result is sorted with SpotPlace's natural order.
     */
    public List<SpotPlace> getExploreSpotPlaces(int target_id,int object_type_id){
        List<SpotPlace> tmp = new ArrayList<SpotPlace>();
        ITourData td = MyApp.getInstance().getTourData(object_type_id, target_id);
        if (td != null) {
            if(td instanceof CityObject){
                CityObject co = (CityObject)td;
                tmp = co.getAllExploreSpotList();
            }else if (td instanceof SceneObject) {
                SceneObject so = (SceneObject)td;
                tmp = so.getAllExploreSpotList();
            }
        }
        Collections.sort(tmp);
        return tmp;
    }
    /**
     * Builds one single-entry map per spot index whose id lies in 0..99, keyed by the id as a
     * string with the name as value.
     */
    public ArrayList<Map<String,String>> gettypeFileter(int index) {
        ArrayList<Map<String,String>> spotTypeFilters = new ArrayList<Map<String,String>>();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        for(int i = 0; i < mSpotIndexForTypeSeriable.mSpotIndex.size(); i++)
        {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.mSpotIndex.get(i);
            if(mSpotindex.getId() >= 0 && mSpotindex.getId() <= 99 )
            {
                Map<String,String> typefilter = new HashMap<String,String>();
                typefilter.put("" + mSpotIndexForTypeSeriable.mSpotIndex.get(i).getId(), mSpotIndexForTypeSeriable.mSpotIndex.get(i).getName());
                spotTypeFilters.add(typefilter);
            }
        }

        return spotTypeFilters;
    }
    private static GlobalParam instance;
    /**
     * The class lock makes only one thread restore or create the singleton. A saved copy is read
     * on first use and its point tags are cleared when its lastTimer falls on another day; read
     * errors are ignored and a fresh instance is made.
     */
    public static GlobalParam getInstance() {
        synchronized (GlobalParam.class) {
            if (instance == null) {
                try {
                    Object obj = SerializabelUtil.ReadObject(DefinitionAdv.getMainfolder(), TAG);
                    if (obj != null) {
                        instance = (GlobalParam) obj;
                        // The cleared list is not saved here; the file on disk keeps the old tags
                        // until the next SaveObjectData.
                        if (isCheckDate(instance.lastTimer)) {
                            // clear old content
                            instance.pointTagList.clear();                         
                        }
                        
                    }
                } catch (Exception ex) {
                }
            }
            if (instance == null) {
                instance = new GlobalParam();
            }
            return instance;
        }
    }
    
    // Save last coordinates
    public static void addLastCoord(GeoCoordinate coord) {
        // Null coordinates are ignored. When the list already exceeds TracePointFilter.iMaxBuffer
        // the oldest entry is dropped before the new one is put first, so the list holds at most
        // iMaxBuffer + 1 entries.
        if(coord != null)
        {
            if(coordList.size() > TracePointFilter.iMaxBuffer)
            {
                coordList.remove(coordList.size()-1);
            }
            coordList.add(0,coord);
            setFilterParas(coordList);
        }
    }
    private static void setFilterParas (ArrayList<GeoCoordinate> list)
    {
        // The post-increment makes the first eleven calls return (counter 0 to 10); the twelfth
        // sees 11, resets the counter and runs, so with iSetStep 10 the filter is recomputed every
        // twelfth call.
        if(iCounter++ <= iSetStep)
            return;
        else
             iCounter = 0;
        ArrayList<Integer> iList = new ArrayList<Integer>();
        for(int i = 0; i < list.size(); i++)
        {
            iList.add(list.get(i).getAccuracy());
        }
        // Sorts the accuracies with SortAccurary and takes the cut index as size times dCutPct,
        // clamped into the list; 12 accuracies give index 6.
        Collections.sort(iList, new SortAccurary());

        int iIndex = (int)(iList.size() * dCutPct);
        if(iIndex < 0)
            iIndex = 0;
        if(iIndex >= iList.size())
            iIndex = iList.size()-1;
        int iCount = 0;
        int iGapSum = 0;
        for(int i = 0; i < iIndex ; i++)
        {
            iCount++;
            iGapSum += iList.get(i).intValue();
        }
        double dGap = (double)iGapSum/iCount;// 50% 平均 步长
        // The value at the cut index and the mean of the values before it are handed to
        // TracePointFilter; with 12 entries that is element 6 and the mean of elements 0 to 5.
        TracePointFilter.locationPoint_parameter_reset(iList.get(iIndex).intValue(), dGap);
    }
    // Get last coordinates
    public static GeoCoordinate getLastCoord() {
        // Returns null before any coordinate was added, otherwise the newest one.
        if (coordList.size() < 1) {
            return null;
        }
        return (GeoCoordinate) coordList.get(0);
    }
    /**
     * True when the timer's date formatted with DateUtil.dateFormatter differs from today's, so a
     * timer from yesterday returns true and one from earlier today false.
     */
    public static boolean isCheckDate(long timer) {
        String date = DateUtil.dateFormatter.format(new Date(System.currentTimeMillis()));
        String oldDate = DateUtil.dateFormatter.format(new Date(timer));
        if (date.equalsIgnoreCase(oldDate)) {
            return false;
        }
        return true;
    }
    
    // Variables into current GPS device
    private double lastLat = 0;//now the lat using in the platform
    /**
     * lastLat and lastLng start at 0; isCityRange and isInCity skip their checks while either is
     * 0, and locationReady rejects values within 0.1 of zero.
     */
    private double lastLng = 0;//now the lng using in the platform
    /**
     * getInstance uses it for the day check, getLastAccuracy for its one-hour limit and
     * locationReady for its five-minute limit.
     */
    private long  lastTimer = 0;
    private long  lastGpsTimer = 0;
    
    public synchronized double getLastLat() {
        return lastLat;
    }
    public synchronized void setLastLat(double lastLat) {
        Log.v("mylocation", "GlobalParam setLastLat called lastLat="+lastLat);
        this.lastLat = lastLat;
    }
    public synchronized double getLastLng() {
        return lastLng;
    }
    public synchronized void setLastLng(double lastLng) {
        this.lastLng = lastLng;
    }
    public synchronized long getLastTimer() {
        return lastTimer;
    }
    public synchronized void setLastTimer(long lastTimer) {
        this.lastTimer = lastTimer;
    }
    /**
     * Each call starts a new thread running a fresh LocationCompRunnable.
     */
    public void changeEvent() {
        new Thread(new LocationCompRunnable()).start();
    }

    /************************************************************************************/
    // Functional parameter
    private boolean isSetCache = false;
    private float lastMapZoom = 0;
    /**
     * 999 is out of the valid coordinate range, marking map-cache coordinates that were never set.
     */
    private double lastUseLat = 999;
    private double lastUseLng = 999;
    private long lastCacheTimer = 0;
    private int lastMapType = 2;
    /**
     * Transient, so it is not saved and starts at 0 after the singleton is restored from disk.
     */
    private transient int lastAccuracy = 0;
    private int lastLocationType = 1;
    private String lastTourLineName = "";
    private boolean AbsentCityPlayStatus = false;
    public boolean isSetCache() {
        return isSetCache;
    }
    public void setSetCache(boolean isSetCache) {
        this.isSetCache = isSetCache;
    }

    public float getLastMapZoom() {
        return lastMapZoom;
    }
    public synchronized void setLastMapZoom(float lastMapZoom) {
        this.lastMapZoom = lastMapZoom;
    }
    public double getLastUseLat() {
        return lastUseLat;
    }
    public synchronized void setLastUseLat(double lastUseLat) {
        this.lastUseLat = lastUseLat;
    }
    public double getLastUseLng() {
        return lastUseLng;
    }
    public synchronized void setLastUseLng(double lastUseLng) {
        this.lastUseLng = lastUseLng;
    }

    public int getLastMapType() {
        return lastMapType;
    }
    public void setLastMapType(int lastMapType) {
        this.lastMapType = lastMapType;
    }
    public int getLastAccuracy() {
        // Reports 0 once lastTimer is more than 3,600,000 ms (one hour) old, and also stores the
        // 0.
        if(System.currentTimeMillis() - lastTimer > 3600000L)
        {
            lastAccuracy = 0;
        }
        return lastAccuracy;
    }
    public void setLastAccuracy(int lastAccuracy) {
        this.lastAccuracy = lastAccuracy;
    }
    public int getLastLocationType() {
        return lastLocationType;
    }
    public void setLastLocationType(int lastLocationType) {
        this.lastLocationType = lastLocationType;
    }
    /**
     * Builds the JSON text by hand, for example {"lat":39.9,"lng":116.4,"type":2,"zoom":15.0};
     * with nothing set it gives lat and lng 999.0, type 2 and zoom 0.0.
     */
    public String getMapCacheParam()
    {
        String info = "{\"lat\":"+getLastUseLat()+","
            + "\"lng\":" + getLastUseLng() + ","
            + "\"type\":"+getLastMapType()+","
            + "\"zoom\":"+getLastMapZoom()
            + "}";
        return info;
    }
    public synchronized long getLastGpsTimer() {
        return lastGpsTimer;
    }
    public synchronized void setLastGpsTimer(long lastGpsTimer) {
        this.lastGpsTimer = lastGpsTimer;
    }

    /**
     * Resets the check state on SpotTypeClass, then for each spot index with id in 0..99 that also
     * appears in getSpotIndexs(true), marks that entry checked and stores true for its id in
     * "cheselected". The nested loop compares each index against the whole list.
     */
    public static void initSpotTypeData(){
        com.alnora.scqcs.ForJson.SpotTypeClass mSpotTypeClass = com.alnora.scqcs.ForJson.SpotTypeClass.getInstance();
        mSpotTypeClass.resetallwebckeckstatiu();
        ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        List<Spotindex> tmpList = mSpotIndexForTypeSeriable.getSpotIndexs(true);
        for(int i = 0; i < tmpList.size(); i++){
            Spotindex mSpotindex = tmpList.get(i);
            webtypeselectlist.add(mSpotindex);
        }
        for(int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++)
        {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
            if(mSpotindex.getId() >= 0 && mSpotindex.getId() <= 99 )
            {
                 for(int m=0; m < webtypeselectlist.size() ; m++){
                     if(webtypeselectlist.get(m).getId()== mSpotindex.getId()){
                         webtypeselectlist.get(m).setChecked(true);
                         spotTypeSelected(webtypeselectlist.get(m), true);
                     }
                 }
            }
        }
    }
    /**
     * Only types present in the main tour data are listed; each entry's checked flag is
     * overwritten from "cheselected", defaulting to true for ids never stored, on the shared
     * Spotindex objects themselves.
     */
    public static List<Spotindex> getDisplaySpotindex() {
        List<Spotindex> list = new ArrayList<Spotindex>();
        com.alnora.scqcs.ForJson.SpotTypeClass mSpotTypeClass = com.alnora.scqcs.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
        List<Integer> typeList = GlobalParam.getSpotAllTypes();
        for(int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++)
        {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
            if(typeList.contains(mSpotindex.getId())){
                mSpotindex.setChecked(pref.getBoolean("" + mSpotindex.getId(), true));
                list.add(mSpotindex);
            }
        }
        return list;
    }
    /**
     * Ids never stored count as selected because the default is true.
     */
    public static List<Integer> getDisplaySpotType() {
        List<Integer> typeList = new ArrayList<Integer>();
        com.alnora.scqcs.ForJson.SpotTypeClass mSpotTypeClass = com.alnora.scqcs.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
        for(int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++)
        {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
            if(pref.getBoolean("" + mSpotindex.getId(), true)){
                typeList.add(mSpotindex.getId());
            }
        }
        return typeList;
    }
    /**
     * Here the default is false, so only ids stored as true appear, unlike getDisplaySpotType. One
     * id 5 gives ",{"id":"5"}", 11 characters, so the length test passes and the leading comma is
     * dropped, yielding {"Info":[{"id":"5"}]}; with none selected the result is {"Info":[]}.
     */
    public static String getSpotTypeJson(){
        String tmpjson = "";
        String info = "";
        com.alnora.scqcs.ForJson.SpotTypeClass mSpotTypeClass = com.alnora.scqcs.ForJson.SpotTypeClass.getInstance();
        SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable.getInstance();
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
        for(int i = 0; i < mSpotIndexForTypeSeriable.getmSpotindexSize(); i++)
        {
            Spotindex mSpotindex = mSpotIndexForTypeSeriable.getSpotindex(i);
            if(pref.getBoolean("" + mSpotindex.getId(), false)){
                tmpjson +=",{\"id\":\"" + mSpotindex.getId() + "\"}";
            }
        }
        if(tmpjson.length() > 10){
            info = tmpjson.substring(1);
        }
        return "{\"Info\":[" + info + "]}";
    }
    /**
     * The preference key is the spot index id written as a string.
     */
    public static void spotTypeSelected(Spotindex mSpotindex,boolean status) {
        SharedPreferences pref = MyApp.getInstance().getSharedPreferences("cheselected", Context.MODE_PRIVATE);
        SharedPreferences.Editor spe = pref.edit();
        spe.putBoolean("" + mSpotindex.getId(), status);
        spe.commit();
    }
    /***
     * 创建导览标记
     * @param path
     */
    public static void createTourFilterMarker(String path){
        Log.e("test", "****创建导览标记...");
        // The marker is created as folders; getTourFilterMarkerStatus only checks whether the path
        // exists.
        if(!new File(path).exists()){
            try {
                FileUtil.createFolders(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /***
     * 删除导览标记
     * @param path
     */
    public static void deleteTourFilterMarker(String path){
        Log.e("test", "****删除导览标记...");
        if(new File(path).exists()){
            try {
                // File.delete removes a directory only when it is empty, and its boolean result is
                // not checked.
                new File(path).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /***
     * 导览点状态  true 无标记 执行
     *          false 有标记 不执行
     * @param path
     */
    public static boolean getTourFilterMarkerStatus(String path){
        return !new File(path).exists();
    }
    /***
     * 自动导览播放状 是否可播放
     * true 可
     * false 禁用
     */
    public static boolean getTourAutoPlayMarkerStatus(){
        return !new File(DefinitionAdv.getFootfolder() + "TourAutoPlayMarker.c").exists();
    }

    /**
     * False before GenLocation reports a first fix or without main tour data; otherwise asks the
     * main CityObject or SceneObject whether the singleton's last position is inside it.
     */
    public boolean getSceneAreaStatus()
    {
        if(GenLocation.isFirstLocation)
        {
            ITourData td = MyApp.getInstance().getMainTourData();
            if(td != null)
            {
                GlobalParam gp = GlobalParam.getInstance();
                if(td instanceof CityObject)
                {
                    CityObject obj = (CityObject)td;
                    return obj.inScene(new GeoCoordinate(gp.getLastLat(), gp.getLastLng()));
                }else if(td instanceof SceneObject)
                {
                    SceneObject obj = (SceneObject)td;
                    return obj.inScene(new GeoCoordinate(gp.getLastLat(), gp.getLastLng()));
                }
            }
        }
        return false;
    }
    /**
     * A plain flag kept with the saved instance; checkUserIsChina does not read or write it.
     */
    private boolean isChina = false;
    public boolean isChina() {
        return isChina;
    }
    public void setChina(boolean isChina) {
        Log.v("locationready", "setChina　＝　"+isChina);
        this.isChina = isChina;
    }
    //===================================================== step =========================//
    private boolean isScenicAreaRecordFoots = true;
    public boolean isScenicAreaRecordFoots() {
        return isScenicAreaRecordFoots;
    }
    /**
     * Unlike most setters here this one saves the instance at once, so the choice survives a
     * restart.
     */
    public void setScenicAreaRecordFoots(boolean isScenicAreaRecordFoots) {
        this.isScenicAreaRecordFoots = isScenicAreaRecordFoots;
        SaveObjectData();
    }
    
    /**
     * Label images are at least 54 px wide and get 30 px added to the text height; the text
     * baseline sits at y = 30.
     */
    static final int mapIconWidth = 54;
    static final int mapIconHeight = 30; 
    /**
     * Shared paint: black 25 px bold anti-aliased text with a white shadow of radius 5 offset 10
     * px right and down. Label images are written for spots and scenes whose file does not exist
     * yet.
     */
    public static void createMapTextImage()
    {    
        try{
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
            p.setColor(Color.BLACK);
            p.setTextSize(25);
            p.setAntiAlias(true);
            
            p.setDither(true);                  //设置递色，通俗点说就是防抖动 
            p.setShadowLayer(5, 10, 10, Color.WHITE);
              
            for( int s = 0; s < MyApp.getInstance().sceneList.size(); s++)
            {
                // Index 1000 makes getSpotPlaces return every spot of the scene unfiltered.
                List<SpotPlace> list = GlobalParam.getInstance().getSpotPlaces(1000,MyApp.getInstance().sceneList.get(s).getTourId());
                for(int i=0; i < list.size(); i++)
                {
                    String iconPath = DefinitionAdv.getSpotMapTextIconPath() + list.get(i).getFoldername();
                    if(!(new File(iconPath).exists()))
                    {
                        createTextImagte(iconPath, list.get(i).getName(),p);
                    }
                }
                // This scene-label loop runs inside the per-scene loop, so the check is repeated
                // once per scene; the existence test means each image is written only on the first
                // pass.
                for(int i=0; i < MyApp.getInstance().sceneList.size(); i++)
                {
                    String iconPath = DefinitionAdv.getSceneMapTextIconPath() + MyApp.getInstance().sceneList.get(i).getScene_id();
                    if(!(new File(iconPath).exists()))
                    {
                        createTextImagte(iconPath, MyApp.getInstance().sceneList.get(i).getScene_name(),p);
                    }
                }
            }

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The bitmap is as wide as the text but at least 54 px, and as tall as the text plus 30 px.
     * Text 120 px wide with a 30 px font height gives 120 by 60; text 40 px wide gives width 54
     * and starts at x = 7.
     */
    public static void createTextImagte(String filePath, String labelName,Paint p)
    {
        String name = labelName;
        try{
            
            float maxWidth = p.measureText(name);

            FontMetrics fm = p.getFontMetrics(); 
            int textHeight = (int) Math.ceil(fm.descent - fm.ascent); 

            int imageHeight = textHeight + mapIconHeight;
            int imageWidth =  (int) (maxWidth < mapIconWidth ? mapIconWidth : maxWidth);
            Bitmap bitmap =  Bitmap.createBitmap(imageWidth,imageHeight,Bitmap.Config.ARGB_8888);    

            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.TRANSPARENT);
            float drawWidth = p.measureText(name);
            canvas.drawText(name, (imageWidth-drawWidth)/2, mapIconHeight, p);
            
            FileOutputStream out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value 80 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            out.flush();
            out.close();
            bitmap.recycle();

        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Nineteen ascending scale values; getMapScale reads them from the end, so higher levels give
     * smaller values.
     */
    public static final int SCALE[] = {20, 50, 100, 200, 500,1000,2000,5000,10000,20000,25000,50000,100000,200000,500000,1000000,2000000,5000000,10000000};
    /**
     * Main scene found by isInCity; once found it is kept for later calls.
     */
    private static SceneObject soCity = null;
    /**
     * Index is 18 - level: level 0 gives 10000000, level 3 gives 1000000, level 18 gives 20, and
     * levels below 0 or above 18 give -1.
     */
    public static int getMapScale(int level)
    {
        int index = SCALE.length - level - 1 ;
        if( index >= 0 && index < SCALE.length)
            return SCALE[SCALE.length - level - 1 ];
        else
            return -1;
    }
    /**
     * Lower density gives a closer zoom: 30 falls in 25..49 and gives 17, 600 gives 13, anything
     * below 25 (negatives included) gives 18, and 2500000 or more gives 1.
     */
    public static int getMinZoom(int density)
    {
        return  density < 25 ? 18:
            density < 50 ? 17:
            density < 100 ? 16:   
            density < 250 ? 15:     
            density < 500 ? 14:   
            density < 1000 ? 13: 
            density < 2500 ? 12:
            density < 5000 ? 11:
            density < 10000 ? 10:
            density < 12500 ? 9:     
            density < 25000 ? 8:     
            density < 50000 ? 7:   
            density < 100000 ? 6: 
            density < 250000 ? 5:
            density < 500000 ? 4:
            density < 1000000 ? 3:
            density < 2500000 ? 2: 1;
    }
    /**
     * -1 until a coordinate has been buffered; after that the distance is measured from
     * lastLat/lastLng, not from the buffered coordinate, in whole metres truncated.
     */
    public int getToDistNew(double mCurrLat,double mCurrLng )
    {
        int dist = -1;
        if(getLastCoord() != null)
        {
            double mLat = getLastLat();
            double mLng = getLastLng();
            
            
            float[] results = new float[1];
            Location.distanceBetween(mLat,mLng,mCurrLat,mCurrLng, results);
            float distance = results[0];
            dist = (int)distance;
        }
        return dist;
    }

    public String getLastTourLineName() {
        return lastTourLineName;
    }
    public synchronized void setLastTourLineName(String lastTourLineName) {
        this.lastTourLineName = lastTourLineName;
    }
    public synchronized long getLastCacheTimer() {
        return lastCacheTimer;
    }
    public synchronized void setLastCacheTimer(long lastCacheTimer) {
        this.lastCacheTimer = lastCacheTimer;
    }
    public boolean isAbsentCityPlayStatus() {
        return AbsentCityPlayStatus;
    }
    public void setAbsentCityPlayStatus(boolean absentCityPlayStatus) {
        this.AbsentCityPlayStatus = absentCityPlayStatus;
    }
    /**
     * Collects ids of every scene containing the last position. Exactly one id equal to the main
     * scene id gives In_City_Status; one or more in any other case gives In_Scene_Status, so
     * inside the main city and one more scene returns In_Scene_Status; none, or no first fix,
     * gives Absent_City_Status.
     */
    public int isCityRange(){
        if(GenLocation.isFirstLocation)
        {
            GlobalParam mGlobalParam = GlobalParam.getInstance();
            List<Integer> allIndex = new ArrayList<Integer>();
            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();
            // A zero latitude or longitude skips the scan, leaving the list empty.
            if (lat1 != 0 && lng1 != 0) {
                GeoCoordinate coord = new GeoCoordinate(lat1,lng1);
                int size = MyApp.getInstance().sceneList.size();
                for(int i = 0; i < size; i++)
                {
                    SceneObject so =MyApp.getInstance().sceneList.get(i);
                    if(so.inScene(coord))
                    {
                        allIndex.add(so.getScene_id());
                    }
                }
            }
            if( allIndex.size() == 1 && allIndex.contains(mGlobalParam.getAppMainSceneId()))
                return In_City_Status;
            else if(allIndex.size() >= 1)
                return In_Scene_Status;
            else
                return Absent_City_Status;
        }
        return Absent_City_Status;
    }
    /**
     * Finds the main scene in sceneList once and caches it in soCity; without a first fix, with a
     * zero coordinate or with no matching scene it returns false.
     */
    public boolean isInCity(){
        if(GenLocation.isFirstLocation)
        {
            GlobalParam mGlobalParam = GlobalParam.getInstance();

            double lat1 = mGlobalParam.getLastLat();
            double lng1 = mGlobalParam.getLastLng();
            GeoCoordinate coord = new GeoCoordinate(lat1,lng1);
            if (lat1 != 0 && lng1 != 0) {
                if(soCity == null)
                {
                    int size = MyApp.getInstance().sceneList.size();
                    // The loop does not stop at a match, so with duplicate ids the last matching
                    // scene is kept.
                    for(int i = 0; i < size; i++)
                    {
                        SceneObject so =MyApp.getInstance().sceneList.get(i);
                        if(so.getScene_id() == mGlobalParam.getAppMainSceneId())
                        {
                            soCity = so; 
                            MyApp.saveLog("第一次得到city " + soCity.getScene_name(), "radiusnew.log");
                        }
                    }
                }
                
                if(soCity == null)
                    return false;
                boolean b = soCity.inScene(coord);
                MyApp.saveLog("是否在city " + b, "radiusnew.log");
                MyApp.saveLog(soCity.getMinLng() + " " + soCity.getMaxLng(), "radiusnew.log");
                MyApp.saveLog(soCity.getMinLat() + " " + soCity.getMaxLat(), "radiusnew.log");
                return b;
            }
        }
        return false;
    }

    public boolean locationReady()
    {
        MyApp.saveLog("location ready called " , "locationready.txt"); 
        // Stale when more than 300000 ms (five minutes) have passed since lastTimer.
        if((System.currentTimeMillis() - lastTimer) > 300000L)
        {
            MyApp.saveLog("location ready called false 1" , "locationready.txt"); 
            return false;
        }
        else if(Math.abs(lastLat) < 0.1 //不用0判断
                || Math.abs(lastLng)< 0.1)
        {                          
            MyApp.saveLog("location ready called false 2" , "locationready.txt"); 
            return false;
        }
        else
        {
            MyApp.saveLog("location ready called true" , "locationready.txt"); 
            return true;
        }
    }
    /**
     * -1 until a spot is selected; getExploreSpotPlaces falls back to the main scene when no tour
     * data exists for these values.
     */
    private int lastSelectedSpotType = -1;
    private int lastSelectedSpotId = -1;
    public int getLastSelectedSpotType() {
        return lastSelectedSpotType;
    }
    public void setLastSelectedSpotType(int lastSelectedSpotType) {
        this.lastSelectedSpotType = lastSelectedSpotType;
    }
    public int getLastSelectedSpotId() {
        return lastSelectedSpotId;
    }
    public void setLastSelectedSpotId(int lastSelectedSpotId) {
        this.lastSelectedSpotId = lastSelectedSpotId;
    }
    
    private int lastCityId = -1;
    public int getLastCityId() {
        return lastCityId;
    }
    public void setLastCityId(int lastCityId) {
        this.lastCityId = lastCityId;
    }
    /**
     * Initialised with a new AmapWifiInfo, so checkInChinaForServer and checkUserIsChina get an
     * object unless null is set here.
     */
    public AmapWifiInfo getAmapWifiInfo() {
        return amapWifiInfo;
    }
    public void setAmapWifiInfo(AmapWifiInfo amapWifiInfo) {
        this.amapWifiInfo = amapWifiInfo;
    }

    public ArrayList<Long> delCameraInfo = new ArrayList<Long>();

}
