/*
 * Keeps the recorded footprint tracks in memory, grouped into TraceDay buckets held in the static
 * dayList, and fetches shared tracks from a web service. getInstance builds the singleton on first
 * use. It reads every subdirectory of the foot folder as a TraceLine and files it under the day of
 * its timer. addTracePoint then appends live GPS fixes to the last line of today's bucket. The
 * listing methods walk dayList from the end, reversing the stored order. Network tracks are
 * downloaded on background threads into files, announced by broadcast, and parsed lazily into
 * networkDataSource.
 */
package com.alnora.scqcs.trace;

import android.content.ContentValues;
import android.content.Intent;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.forshare.ShareClient;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.service.GlobalParam;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class TraceCollection implements Serializable {

    private static final long serialVersionUID = 6793416945168746119L;

    public static final String DayTitleTag = "DayTitleTag";
    public static final String LineIndexTag = "LineIndexTag";
    public static final String TextTitleTag = "TextTitleTag";
    public static final String cfgName = "TraceCollection";

    /**
     * Shared by every caller. After loading it is in dayTitle order because of the sort in
     * getInstance; days created later are appended at the end.
     */
    public static ArrayList<TraceDay> dayList = new ArrayList<TraceDay>();
    private static TraceCollection instance = null;

    /**
     * Scans only the top level of the foot folder. A single subdirectory whose name begins with
     * nofootline turns line drawing off. A missing or unreadable folder, where listFiles returns
     * null, leaves drawing on.
     */
    public static boolean isDrawFootLine() {
        String footPath = DefinitionAdv.getFootfolder();
        File dir = new File(footPath);
        File[] file = dir.listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                if (file[i].isDirectory()) {
                    if (file[i].getName().startsWith("nofootline")) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Locks on the class so the folder is scanned at most once, even when several threads ask at
     * the same time; later calls return the cached instance without rescanning.
     */
    public static TraceCollection getInstance() {
        synchronized (TraceCollection.class) {
            if (instance == null) {
                // Assigned before the scan so that getTraceInfoForDay can be called on it while
                // lines are filed.
                instance = new TraceCollection();

                // 读取目录下的Config
                TraceLine mTraceLine = null;
                String footPath = DefinitionAdv.getFootfolder();
                File dir = new File(footPath);
                File[] file = dir.listFiles();
                if (file != null) {
                    for (int i = 0; i < file.length; i++) {
                        if (file[i].isDirectory()) {
                            try {
                                //越过读取失败的错误
                                mTraceLine = TraceLine.readConfigData(file[i].getAbsolutePath());
                            } catch (Exception e) {
                                mTraceLine = null;
                            }

                            if (mTraceLine != null ) {
                                TraceDay mTraceDay = instance.getTraceInfoForDay(mTraceLine.getTimer());
                                mTraceDay.lineList.add(mTraceLine);
                            }
                        }
                    }

                    // Orders days by the string comparison in TraceDay.compareTo, and runs only
                    // when the folder listing succeeded.
                    Collections.sort(dayList);
                }
            }
        }

        return instance;
    }

    /**
     * 添加脚印点时间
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
        // Compares the text form of the coordinates, so a fix whose latitude or longitude prints
        // as 0.0 is dropped before anything is created.
        if (("" + lat).equalsIgnoreCase("0.0") || ("" + lng).equalsIgnoreCase("0.0")) {
            return;
        }

        TraceCollection mTraceCollection = TraceCollection.getInstance();
        // Uses the last line in today's bucket, creating and saving a new one when the day has
        // none yet.
        TraceLine mTraceLine = mTraceCollection.getTraceInfoForDay().getLastTraceLineOrCreate();
        TracePoint lastTracePoint = mTraceLine.getLastPoint();
        // The first point of a line gets speed 0, and each later point gets the speed computed
        // from the previous point; the speed argument is not stored.
        double curSpeed = 0.0;
        if (lastTracePoint != null) {
            long preTimer = lastTracePoint.getTimeStamp();
            double preLat = lastTracePoint.getLatitude();
            double preLng = lastTracePoint.getLongitude();
            // 计算当前的速度
            curSpeed = TracePointFilter.calcSpeed(preTimer, preLat, preLng, timer, lat, lng);
        }

        TracePoint tracepoi = new TracePoint(timer, lat, lng, isFilter, ac, curSpeed);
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
        // Linear search by title, ignoring case. A missing day is created and appended without
        // sorting, so a day added after loading stays at the end.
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
            dayList.add(mTraceDay);
        }

        return mTraceDay;
    }

    public TraceDay getLastTraceDay() {
        TraceDay mTraceDay = null;

        // 已经存在这一天的数据
        if (dayList.size() > 0) {
            // Last in list order, which after loading is the greatest title but may be a day
            // appended later.
            mTraceDay = dayList.get(dayList.size() - 1);
        }

        return mTraceDay;
    }

    public List<ContentValues> getContentValues() {
        List<ContentValues> list = new ArrayList<ContentValues>();

        // Days are walked from last to first, and each day adds its own rows in reverse line
        // order.
        for (int i = dayList.size() - 1; i >= 0; i--) {
            TraceDay mTraceDay = dayList.get(i);
            list.addAll(mTraceDay.getContentValues());
        }

        return list;
    }

    // 一天的时间排倒序 [i]对应Title
    public ArrayList<TraceLine> getAllTraceLine() {
        // Collects only lines whose isValid is true, last day first and, within a day, last line
        // first.
        ArrayList<TraceLine> mLines = new ArrayList<TraceLine>();
        for (int i = dayList.size() - 1; i >= 0; i--) {
            TraceDay mTraceDay = dayList.get(i);
            for (int j = mTraceDay.lineList.size() - 1; j >= 0; j--) {
                if (mTraceDay.lineList.get(j).isValid()) {
                    mLines.add(mTraceDay.lineList.get(j));
                }
            }
        }

        return mLines;
    }

    /**
     * Cache of network track lines. Empty means not loaded, and getNetworkTraceLines refills it
     * from the downloaded file.
     */
    List<TraceLine> networkDataSource = new ArrayList<TraceLine>();

    public static void startLoadTrace() {
        // Cleared first so the next getNetworkTraceLines rereads the file, even when the download
        // below is skipped.
        getInstance().networkDataSource.clear();
        if (MyApp.checkNetworkStatus() == 0)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                String loadUrl = "http://www.tourdata.example/digest/trace?key=" + MyApp.getInstance().getPackageName();

                // The response is written to the network foot path unchanged, and the broadcast
                // with type 1013 follows the write.
                String trace = ShareClient.getbackdata(loadUrl);
                FileUtil.writeFile(DefinitionAdv.getNetworkFootPath(), trace);

                Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
                mIntent.putExtra("WEBINFTERFACE_TYPE", 1013);
                MyApp.getInstance().sendBroadcast(mIntent);
            }
        }).start();
    }

    /**
     * Downloads one line's data keyed by lineMd5 into a file whose name is the network foot path
     * with the key appended, then broadcasts type 1014.
     */
    public static void startLoadTracePoints(final String lineMd5) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String loadUrl = "http://www.tourdata.example/digest/traceLine?key=" + lineMd5;

                String trace = ShareClient.getbackdata(loadUrl);
                FileUtil.writeFile(DefinitionAdv.getNetworkFootPath() + lineMd5, trace);

                Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
                mIntent.putExtra("WEBINFTERFACE_TYPE", 1014);
                MyApp.getInstance().sendBroadcast(mIntent);
            }
        }).start();
    }

    public List<TraceLine> getNetworkTraceLines() {
        // Loads only when the cache is empty, so repeated calls reuse the parsed list.
        if (networkDataSource.size() < 1) {
            String path = DefinitionAdv.getNetworkFootPath();
            boolean isLoadError = false;

            try {
                String trace = FileUtil.readTxt(path, "UTF-8");
                Type t = new TypeToken<List<TraceLine>>() {
                }.getType();
                // Gson returns null for empty content, which marks the file as bad.
                List<TraceLine> list = new Gson().fromJson(trace, t);

                if (list != null) {
                    networkDataSource.addAll(list);
                } else {
                    isLoadError = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A bad file is deleted and a new download is started. A parse exception only prints
            // and leaves the cache empty, so the next call reads the file again.
            if (isLoadError) {
                try {
                    new File(path).delete();
                    TraceCollection.startLoadTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return networkDataSource;
    }

    /**
     * Returns null when reading or parsing throws.
     */
    public static TraceLine getNetworkTraceLine(String path) {
        TraceLine line = null;

        String trace = null;
        try {
            trace = FileUtil.readTxt(path, "UTF-8");

            Type t = new TypeToken<TraceLine>() {
            }.getType();
            Gson g = new Gson();
            line = g.fromJson(trace, t);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return line;
    }

    /**
     * Replaces, at the same position, every cached line whose md5 matches ignoring case. When none
     * matches, the cache is unchanged and the line is not added.
     */
    public void addNetworkTraceLine(String lineMd5, TraceLine line) {
        for (int i = 0; i < networkDataSource.size(); i++) {
            if (networkDataSource.get(i).getTraceLineMd5().equalsIgnoreCase(lineMd5)) {
                networkDataSource.remove(i);
                networkDataSource.add(i, line);
            }
        }
    }

    /**
     * Type 0 searches the valid local lines; any other value searches the network cache, loading
     * it if it is empty. The first md5 match wins, or null is returned.
     */
    public TraceLine getTraceline(String lineMd5, int type) {
        List<TraceLine> list = null;
        if (type == 0) {
            list = getAllTraceLine();
        } else {
            list = getNetworkTraceLines();
        }

        TraceLine line = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTraceLineMd5().equalsIgnoreCase(lineMd5)) {
                line = list.get(i);
                break;
            }
        }
        return line;
    }

    /**
     * Searches all local lines, including ones that are not valid, from the end of the list, and
     * returns the owning day or null.
     */
    public TraceDay getTraceDayForLineMd5(String lineMd5) {
        for (int i = dayList.size() - 1; i >= 0; i--) {
            TraceDay mTraceDay = dayList.get(i);
            for (int j = mTraceDay.lineList.size() - 1; j >= 0; j--) {
                TraceLine mTraceLine = mTraceDay.lineList.get(j);
                if (mTraceLine.getTraceLineMd5().equalsIgnoreCase(lineMd5)) {
                    return mTraceDay;
                }
            }
        }

        return null;
    }

}
