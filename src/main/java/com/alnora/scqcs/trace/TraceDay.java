/*
 * Holds the track lines recorded on one day, identified by a text dayTitle, and turns them into
 * list rows and JSON strings. Lines are appended in recording order, so the last element serves as
 * the current line. Days sort by plain string comparison of their titles.
 */
package com.alnora.scqcs.trace;

import android.content.ContentValues;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.GenUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TraceDay implements Serializable, Comparable<TraceDay> {
    private static final long serialVersionUID = -3322065480233603388L;

    private static String TAG = "TraceDay";
    /**
     * Public, and changed directly by the collections when they file loaded lines.
     */
    public ArrayList<TraceLine> lineList = new ArrayList<TraceLine>();

    private String dayTitle = "";

    public TraceDay() {

    }

    public String getDayTitle() {
        return dayTitle;
    }

    public void setDayTitle(String dayTitle) {
        this.dayTitle = dayTitle;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public TraceLine getTraceLine(int index) {
        if ((index < 0) || (index >= lineList.size())) {
            return null;
        }

        return lineList.get(index);
    }

    /**
     * Has no bounds check, so an out-of-range position throws.
     */
    public synchronized String getpath(int pos) {
        return lineList.get(pos).getTraceLineMd5();
    }

    /**
     * Returns the md5 of the removed line, or null when the list is empty. A position outside a
     * nonempty list throws.
     */
    public synchronized String deletedayline(int pos)
    {
        String s = null;
        if(lineList.size()<1)
        {
            s = null;
        }
        else {
            s = lineList.get(pos).getTraceLineMd5();
            lineList.remove(pos);
        }
        return s;
    }

    /**
     * Always gives the caller a line to append to, reusing the last one or creating one.
     */
    public TraceLine getLastTraceLineOrCreate() {
        if (lineList.size() > 0) {
            return lineList.get(lineList.size() - 1);
        } else {
            return createTraceLine();
        }
    }

    public TraceLine getLastTraceLine() {
        if (lineList.size() > 0) {
            return lineList.get(lineList.size() - 1);
        }
        return null;
    }

    public TraceLine createTraceLine() {
        GenUtil.print(TAG, "**** createTraceLine...");
        // The new line is stamped with the current millis and saved before it is listed.
        TraceLine mTraceLine = new TraceLine(DateUtil.getMillis());
        mTraceLine.SaveObjectData();
        lineList.add(mTraceLine);

        return mTraceLine;
    }

    @Override
    public int compareTo(TraceDay another) {
        return dayTitle.compareTo(another.dayTitle);
    }

    /**
     * Rows go last line first and skip invalid lines. LineIndexTag keeps the real list position,
     * while the fallback title counts valid lines from 1. For example, with lines A valid, B
     * invalid and C valid, C gets index 2 and suffix _1, and A gets index 0 and suffix _2.
     */
    public List<ContentValues> getContentValues() {
        List<ContentValues> list = new ArrayList<ContentValues>();
        String footString = MyApp.getInstance().getString(R.string.foot_print_label);
        int index = 0;

        // 一天的时间排倒序 [i]对应Title
        for (int i = lineList.size() - 1; i >= 0; i--) {
            if (lineList.get(i).isValid()) {
                index++;
                ContentValues cv = new ContentValues();
                cv.put(TraceCollectionGen.DayTitleTag, dayTitle);
                cv.put(TraceCollectionGen.LineIndexTag, i);
                String title = lineList.get(i).getLineTitle();
                // A title of one character or less is replaced by the day title, the localized
                // footprint label and the counter.
                if (title.length() > 1) {
                    cv.put(TraceCollectionGen.TextTitleTag, title);
                } else {
                    cv.put(TraceCollectionGen.TextTitleTag, dayTitle + " " + footString + "_" + index);
                }
                list.add(cv);
            }
        }

        return list;
    }

    public String getDayJson() {
        // Uses the last line. On an empty list the index is -1, which yields the empty Info
        // object.
        return getDayJson(lineList.size() - 1);
    }

    public ArrayList<Integer> getDayForLinePointIndex(int index) {
        ArrayList<Integer> pointIndex = new ArrayList<Integer>();
        // Returns an empty list for a bad index.
        if ((index < 0) || (index >= lineList.size())) {
            return pointIndex;
        }
        TraceLine mTraceLine = lineList.get(index);
        if (mTraceLine != null) {
            pointIndex = mTraceLine.getLinePointIndex();
        }
        return pointIndex;
    }


    public String getDayJson(int index) {
        if ((index < 0) || (index >= lineList.size())) {
            return "{" + "\"Info\":" + "[]" + "}";
        }

        TraceLine mTraceLine = lineList.get(index);
        if (mTraceLine != null) {
            String json = mTraceLine.getJsonData();
            // Values are joined into the text without escaping, and the line's JSON fragment is
            // placed inside the Info array unchanged.
            return "{"
                    + "\"md5\":" + "\"" + mTraceLine.getTraceLineMd5() + "\"" + ","
                    + "\"time\":" + "\"" + mTraceLine.getSumTimer() + "\"" + ","
                    + "\"dist\":" + "\"" + mTraceLine.getSumDist() + "\"" + ","
                    + "\"Info\":" + "[" + json + "]" + "}";
        }

        return "{"
                + "\"Info\":" + "[]" + "}";
    }

    public String getLineFootJson(int index) {
        if ((index < 0) || (index >= lineList.size())) {
            return "{" + "\"Info\":" + "[]" + "}";
        }

        TraceLine mTraceLine = lineList.get(index);
        if (mTraceLine != null) {
            String json = mTraceLine.getFootJsonData();
            // The inner Info object is not closed here; the fragment from getFootJsonData follows
            // the dist member and has to end it.
            return "{"
                    + "\"Info\":" + "[{"
                    + "\"id\":" + "\"" + dayTitle + "\"" + ","
                    + "\"md5\":" + "\"" + mTraceLine.getTraceLineMd5() + "\"" + ","
                    + "\"time\":" + "\"" + mTraceLine.getSumTimer() + "\"" + ","
                    + "\"dist\":" + "\"" + mTraceLine.getSumDist() + "\"" + ","
                    + json + "]" + "}";
        }

        return "{"
                + "\"Info\":" + "[]" + "}";
    }
}
