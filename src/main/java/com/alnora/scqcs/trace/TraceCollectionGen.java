/*
 * Provides the same day-bucketed footprint store as TraceCollection, but reads a folder path given
 * by the caller, keeps its own static dayList and has no network part. getInstance records the
 * path on every call, yet scans the folder's subdirectories only when the singleton is first
 * created. The static addTracePoint reuses whichever path was recorded last and files the point
 * into the last line of today's bucket.
 */
package com.alnora.scqcs.trace;

import android.content.ContentValues;

import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.service.GlobalParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceCollectionGen implements Serializable {

    private static final long serialVersionUID = 6793416945168746119L;

    public static final String DayTitleTag = "DayTitleTag";
    public static final String LineIndexTag = "LineIndexTag";
    public static final String TextTitleTag = "TextTitleTag";
    public static final String cfgName = "TraceCollection";


    private static TraceCollectionGen instance = null;
    /**
     * Overwritten by each getInstance call; addTracePoint passes it back in, which affects loading
     * only before the first instance exists.
     */
    private static String strFootFolderPath;
    private static String TAG = "TraceCollection";

    public static ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();

    public static TraceCollectionGen getInstance(String strFootFolderPathIn) {
        synchronized (TraceCollectionGen.class) {

            // Stored before the null check, so a different path given after creation is
            // remembered, but the folder is not rescanned.
            strFootFolderPath = strFootFolderPathIn;
            if (instance == null) {
                instance = new TraceCollectionGen();

                //读取目录下的 Config
                TraceLine mTraceLine = null;
                String footPath = strFootFolderPath;
                File dir = new File(footPath);
                File[] file = dir.listFiles();

                if (file != null) {
                    for (int i = 0; i < file.length; i++) {
                        if (file[i].isDirectory()) {
                            // Built only for the log line; readConfigData below receives the
                            // directory itself.
                            String cfgPath = file[i].getAbsolutePath() + File.separator + cfgName;
                            GenUtil.print(TAG , "cfgPath "+ cfgPath);
                        	try{
                        		//越过读取失败的错误
                            	mTraceLine = TraceLine.readConfigData(file[i].getAbsolutePath());
                        	}catch(Exception e){
                        		mTraceLine = null;
                        	}
                        	
                            if( mTraceLine != null) {
                            	//加入日期 建立天的日期
                            	TraceDay mTraceDay = instance.getTraceInfoForDay(mTraceLine.getTimer());
                                mTraceDay.lineList.add(mTraceLine);
                            }

                        }
                    }
                }
                // This sort runs even when listFiles returns null, in which case it sorts whatever
                // dayList already holds.
                Collections.sort(dayList);
            }
        }

        return instance;
    }

    /**
     * 添加脚印点时间
     *
     * @param timer 时间
     */
    public static void addTracePoint(long timer, double lat, double lng, int ac, double speed) {

        addTracePoint(timer, lat, lng,
                GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath()),
                ac, speed);
    }

    /**
     * 添加脚印点时间
     *
     * @param timer    时间
     * @param lat      纬度
     * @param lng      经度
     * @param isFilter 是否过滤
     */
    public static void addTracePoint(long timer, double lat, double lng, boolean isFilter, int ac, double speed) {
        if (("" + lat).equalsIgnoreCase("0.0") || ("" + lng).equalsIgnoreCase("0.0")) {
            return;
        }
        // Here the caller's speed is stored unchanged; no speed is computed from the previous
        // point.
        TracePoint tracepoi = new TracePoint(timer, lat, lng, isFilter, ac, speed);
        TraceCollectionGen mTraceCollection = TraceCollectionGen.getInstance(strFootFolderPath);
        TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay().getLastTraceLineOrCreate();
        mTraceLine.AddTracePoint(tracepoi);
    }

    // 根据当前的时间确定属于哪一天
    public TraceDay getTraceInfoForDay() {
        return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(System.currentTimeMillis())));
    }

    // 根据指定的时间确定属于哪一天
    public TraceDay getTraceInfoForDay(long timer) {
        return getTraceInfoForDay(DateUtil.dateFormatter.format(new Date(timer)));
    }

    // 根据天数据取出天的List.
    public TraceDay getTraceInfoForDay(String day) {
        TraceDay mTraceDay = null;

        // 已经存在这一天的数据
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).getDayTitle().equalsIgnoreCase(day)) {
                mTraceDay = dayList.get(i);
                break;
            }
        }

        // 如果是新的一天日期需要重新建立一天
        if (mTraceDay == null) {
            mTraceDay = new TraceDay();
            mTraceDay.setDayTitle(day);
            // New days are appended without sorting.
            dayList.add(mTraceDay);
        }

        return mTraceDay;
    }

    public TraceDay getLastTraceDay() {
        TraceDay mTraceDay = null;

        // 已经存在这一天的数据
        if (dayList.size() > 0) {
            mTraceDay = dayList.get(dayList.size() - 1);
        }

        return mTraceDay;
    }

    public List<ContentValues> getContentValues() {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // Days go in list order, while TraceDay still emits each day's lines last first.
        for (int i = 0; i < dayList.size(); i++) {
            TraceDay mTraceDay = dayList.get(i);
            list.addAll(mTraceDay.getContentValues());
        }

        return list;
    }



}
