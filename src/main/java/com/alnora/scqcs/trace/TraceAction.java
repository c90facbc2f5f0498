/*
 * Holds one recorded point of a trace: a type, a timestamp that doubles as its id and image file
 * name, a separate timestamp for its audio file, a note, coordinates, image size, and a spot id
 * and tag. Instances sort by timeStamp ascending and can be serialized. The note is stored with
 * newlines replaced by a marker; the getter turns the marker back into newlines, and getJsonData
 * turns it into <br> inside a JSON fragment. getSpotTag fills in the spot name lazily from MyApp
 * while only the default tag is set.
 */
package com.alnora.scqcs.trace;

import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.service.GeoCoordinate;

import java.io.File;
import java.io.Serializable;

public class TraceAction implements Serializable, Comparable<TraceAction> {
    /**
     * A fixed value, so serialized instances still deserialize while the class changes in
     * compatible ways.
     */
    private static final long serialVersionUID = 8717133413281801081L;
    private String TAG = "TraceAction";
    private int type = 0;    // 中心点类型，图片、文字、录音、组合
    private long timeStamp = 0;               // 中心点id,同时也是生成图片时的唯一标识
    /**
     * Names the .amr file in getActionAudioPath, separate from timeStamp, which names the .jpg.
     */
    private long recordTimeStamp = 0;
    private String actionNote = "";     // 中心点描述
    private long parentTimeStamp = 0;
    private double lat = -1;               // 坐标，纬度
    private double lng = -1;               // 坐标，经度
    private int imageWidth = -1;
    private int imageHeight = -1;
    public static final String DefSpotTag = "DefSpotTag";
    public static final String NoFindSpotTag = "NoFindSpotTag";
    /**
     * DefSpotTag marks the tag as not yet resolved; getSpotTag replaces it on demand.
     */
    private String spotTag = DefSpotTag;
    private int spotId = -1;


    @Override
    public int compareTo(TraceAction o) {
        // Orders by timeStamp only, ascending; two actions with the same timeStamp compare as 0
        // even when equals would call them different.
        long tmp = o.getTimeStamp();
        if (timeStamp < tmp) {
            return -1;
        } else if (timeStamp > tmp) {
            return 1;
        } else {
            return 0;
        }
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getActionNote() {
        // Reverses the marker set by the setter: a stored "a*=*b" comes back as "a", a newline,
        // then "b". A note that itself contained "*=*" also comes back with a newline.
        return actionNote.replace("*=*", "\n");
    }

    public void setActionNote(String actionNote) {
        // Newlines are stored as the "*=*" marker.
        this.actionNote = actionNote.replace("\n", "*=*");
    }

    public String getJsonData() {
        String mnote = "";
        if (actionNote != null) {
            GenUtil.print(TAG, "actionNote " + actionNote);
            // Backslashes are doubled first so the backslashes added before quotes are not doubled
            // again, and the newline marker becomes an HTML <br>. For example, the stored note say
            // "hi"*=*bye yields say \"hi\"<br>bye.
            mnote = actionNote.replace("\\", "\\\\").replace("\"", "\\\"").replace("*=*", "<br>");
        }
        // Builds a fragment with a leading comma meant to be appended to a JSON array. Quotes and
        // backslashes in the note are escaped.
        String contene = ",{\"type\":" + type + ",\"id\":" + timeStamp
                + ",\"text\":\"" + mnote + "\"" + "}";
        return contene;
    }

    public long getRecordTimeStamp() {
        return recordTimeStamp;
    }

    public void setRecordTimeStamp(long recordTimeStamp) {
        this.recordTimeStamp = recordTimeStamp;
    }

    public long getParentTimeStamp() {
        return parentTimeStamp;
    }

    public void setParentTimeStamp(long parentTimeStamp) {
        this.parentTimeStamp = parentTimeStamp;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof TraceAction) {
            TraceAction u = (TraceAction) o;
            // Equal when timeStamp, type and note (ignoring case) all match; otherwise it falls
            // back to Object identity.
            if (timeStamp == u.timeStamp
                    && actionNote.equalsIgnoreCase(u.actionNote) && type == u.type) {
                return true;
            }
        }
        return super.equals(o);
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getActionImagePath(String filename) {
        // Joins the folder from DefinitionAdv, the filename as a subfolder, then timeStamp.jpg;
        // the folder and filename are concatenated directly, with no separator added between them.
        String path = DefinitionAdv.getFootfolder()
                + filename
                + File.separator + timeStamp + ".jpg";
        return path;
    }

    public String getActionAudioPath(String filename) {
        // Same layout as the image path, but named by recordTimeStamp with .amr.
        String path = DefinitionAdv.getFootfolder()
                + filename
                + File.separator + recordTimeStamp + ".amr";
        return path;
    }

    public String getPointIcon() {
        String img = "poi" + File.separator + "trace_";

        int Imagecount = 0;
        int Notecount = 0;
        int Audiocontent = 0;
        int Type = this.getType();
        String tname = "1";

        // 0 为图片，1 为录音，其余为文字
        if (Type == 0) {
            Imagecount++;
        } else if (Type == 1) {
            Audiocontent++;
        } else {
            Notecount++;
        }

        // After the branch above exactly one counter is 1, so type 0 yields trace_photo_1, type 1
        // yields trace_audio_1 and any other type yields trace_note_1, each under poi with the
        // platform separator.
        if (Imagecount > 0 && Audiocontent < 1 && Notecount < 1) {
            img += "photo_" + tname;
        } else if (Imagecount < 1 && Audiocontent > 0 && Notecount < 1) {
            img += "audio_" + tname;
        } else if (Imagecount < 1 && Audiocontent < 1 && Notecount > 0) {
            img += "note_" + tname;
        } else {
            img += "other_" + tname;
        }

        // A leading separator is added before the relative name is passed to
        // DefinitionAdv.getPoiImagePath.
        return DefinitionAdv.getPoiImagePath(File.separator + img);
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getSpotId() {
        return spotId;
    }

    public void setSpotId(int spotId) {
        this.spotId = spotId;
    }

    public String getSpotTag() {
        // Only ids above 200000 are looked up, and only while the tag is still the default. Once a
        // SpotPlace is found, its name replaces the tag, so later calls skip the lookup; if none
        // is found, the default stays and the lookup repeats on the next call.
        if (DefSpotTag.equals(spotTag) && spotId > 200000) {//未设定，设置一下。
            GeoCoordinate gc = MyApp.getSpotForTourId(spotId);
            if (gc != null && gc.getTag() instanceof SpotPlace) {
                SpotPlace sp = (SpotPlace) gc.getTag();
                Log.e("test", "重置action景点名称 " + sp.getName());
                spotTag = sp.getName();
            }
        }
        return spotTag;
    }

    public void setSpotTag(String spotTag) {
        this.spotTag = spotTag;
    }
}
