/*
 * Central static store for the tour app's settings: storage paths under the AudioTour folder on
 * external storage, server addresses chosen by region, spoken prompt templates in Chinese or
 * English, and font and icon sizes that depend on screen size. Almost all state is mutable static
 * fields that other classes read directly, so the whole process shares one copy. setScreen
 * classifies the display and then calls setFontSize and setOthers, which read the
 * SCREENTYPE_CURRENT it has just written. setRoot rebinds the root-dependent paths to a chosen
 * folder and sets iReady. Many path helpers build a path, create the directory if it is absent,
 * and return the path even when creation throws.
 */
package com.alnora.scqcs.happytour.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceLine;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Locale;

public class DefinitionAdv {

    /**
     * Shared key strings, each equal to its own constant name, so every place that uses the
     * constant agrees on the same text; nothing in this class reads them.
     */
    public static final String ADD_SPOT_EVENT = "ADD_SPOT_EVENT";
    public static final String ADD_SPOT_NAME = "ADD_SPOT_NAME";

    public static final String MODIFY_SPOT_ID = "MODIFY_SPOT_ID";
    public static final String MODIFY_SPOT_EVENT = "MODIFY_SPOT_EVENT";

    /**
     * One shared SpotPlace slot with no reads or writes in this class, so any class that sets it
     * can have the value replaced by any other class.
     */
    public static SpotPlace spNew;

    public static int spotshowimgHeight;
    public static int spotshowimgwidth;

    /**
     * Builds a square picture with rounded corners from the author picture in the assets. The
     * picture's file name is read from the author info XML, that asset is opened and decoded, and
     * a square is cut whose side is the bitmap's shorter side. The square is then passed to
     * toRoundBitmap with 10 as its corner argument.
     */
    public static Bitmap makeAuthorPic(Context con) {
        InputStream isAuthorPic = null;
        // The XML sits in the authorinformation asset folder and its file name comes from the
        // authorinfo string resource; its aut_pic entry names the picture file in that same
        // folder.
        String strXMLFilePath = SUMMERPALACE_AUTHOR_FOLDER + File.separator + con.getResources().getString(R.string.authorinfo);
        String sAuthorPic = Configure.getValueFromAsset(con, strXMLFilePath, "aut_pic", "utf-8");
        Log.v("ming", "strXMLFilePath = " + strXMLFilePath);
        Log.v("ming", "sAuthorPic = " + sAuthorPic);

        try {
            isAuthorPic = con.getAssets().open(SUMMERPALACE_AUTHOR_FOLDER + File.separator + sAuthorPic);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bmp = BitmapFactory.decodeStream(isAuthorPic);
        // The shorter side sets the square: a 400x300 picture gives iWidth 300, so cutBitmap is
        // asked for a 300x300 region before rounding.
        int iWidth = Math.min(bmp.getWidth(), bmp.getHeight());

        bmp = ImageUtil.cutBitmap(bmp, iWidth, iWidth, true); // 首先截取一个正方
        bmp = ImageUtil.toRoundBitmap(bmp, con, 10); // 圆角
        return bmp;
    }

    /**
     * Prompt audio paths are relative and start with raw/. getTtsErrorAudioPath shows how they are
     * used: it joins ttsError onto getResourcefolder() with a separator.
     */
    public static final String xfBackground = "raw/background.mp3";
    private static boolean bDebug = false;

    public static String getSpeakHead() {
        return strSpeakHead;
    }

    public static void setSpeakHead(String strHead) {
        strSpeakHead = strHead;
    }

    /**
     * Text prefix for spoken output. It starts empty and changes only through setSpeakHead, and
     * every caller of getSpeakHead sees the latest value.
     */
    private static String strSpeakHead = "";

    public static final String welcome = "raw/welcome.mp3";
    public static final String info = "raw/info.mp3";
    public static final String no_player = "raw/no_player.mp3";
    public static final String auto_open = "raw/auto_open.mp3";

    public static final String analgo_start = "raw/analog_start.mp3";
    public static final String analgo_no_player = "raw/analog_no_player.mp3";

    public static final String ttsError = "raw/ttserror.mp3";

    public static final String didong = "raw/didong.mp3";

    public static final String digestBaseUrl = "http://www.tourserver.example/digest/";

    /**
     * Unit words for the Chinese prompts. The short and full forms are the same text here, but
     * getStringLang serves them under separate names so the two can differ.
     */
    static private String str_txt_meter_ch = "米";
    static private String str_txt_kilometer_ch = "公里";

    static private String str_txt_meter_ch_full = "米";
    static private String str_txt_kilometer_ch_full = "公里";

    /**
     * Chinese templates use positional placeholders. Distance templates take a name and a
     * distance; direction templates take a name, a direction word from strDirection and a
     * distance, in that order.
     */
    static private String str_txt_distance_ch = "%1$s离您约%2$s.";
    static private String str_txt_direction_ch = "%1$s位于您的\"%2$s\",距离约%3$s.";
    static private String str_txt_distance_ch_center = "%1$s中心离您约%2$s.";
    static private String str_txt_direction_ch_center = "%1$s中心位于您的\"%2$s\",距离约%3$s.";

    /**
     * Arrival and welcome templates. The city ones take only the place name, while the scene ones
     * take the scene name and then a distance.
     */
    static private String txt_reach_spot_ch = "您已经接近景点%1$s, 距离约%2$s。";
    static private String txt_reach_scene_ch = "您已经距离景区%1$s中心约%2$s，景区导游模式会自动播报进入可视范围的景点。";
    static private String txt_reach_city_ch = "您已经离开%1$s，城市雷达模式将播报距离您当前位置最近的景区。";

    static private String txt_out_city_ch = "欢迎使用%1$s导游系统，您目前不在城市范围内，自动导游会在您到达后开启";
    static private String txt_in_city_ch = "欢迎您来到%1$s，城市雷达模式已启动，智能导游系统将自动播报距离您当前位置最近的景区。";

    static private String txt_scene_outside_ch = "欢迎您使用%1$s智能导游，您目前不在景区内，自动播报将在您进入景区后开启。";
    static private String txt_scene_inside_ch = "欢迎您使用%1$s智能导游，您已经距离景区中心约%2$s，景区导游模式会自动播报进入可视范围的景点。";

    /**
     * English counterparts of the templates above. The English reach-city and in-city templates
     * use %2$s as well as %1$s, so a caller that formats them needs two arguments, or
     * String.format throws MissingFormatArgumentException.
     */
    static private String str_txt_meter_en = "m";
    static private String str_txt_kilometer_en = "km";

    static private String str_txt_meter_en_full = "m";
    static private String str_txt_kilometer_en_full = "km";

    static private String str_txt_distance_en = "%1$s is %2$s away.";
    static private String str_txt_direction_en = "%1$s is on your %2$s side and %3$s away.";
    static private String str_txt_distance_en_center = "%1$s is %2$s away.";
    static private String str_txt_direction_en_center = "%1$s is on your %2$s side and %3$s away.";
    static private String txt_reach_spot_en = "%1$s is currently %2$s away from you.";
    static private String txt_reach_scene_en = "You have reached %1$s and it is %2$s away from you.";
    static private String txt_out_city_en = "Welcome to %1$s! You are currently not in city and our auto-speech system will start to work after you enter the city";


    static private String txt_reach_city_en = "You have exit %1$s and Radar mode has been turned on. We will read all scenes for you within %2$s";
    static private String txt_in_city_en = "Welcome to %1$s. Radar mode has been turned on. We will read all scenes for you within %2$s";

    static private String txt_scene_outside_en = "Welcome to %1$s! Auto Speech mode will be turned on when you walk into the scene area.";
    static private String txt_scene_inside_en = "Welcome to %1$s and the scene center is %2$s away from you.";

    /**
     * Eight direction words in clockwise order, starting straight ahead and ending at left front.
     * The Chinese and English arrays line up by index, so a direction index computed once works
     * for either language.
     */
    static private String[] strDirection_ch = {"正前方", "右前方", "右边", "右后方", "正后方", "左后方", "左边", "左前方"};
    static private String[] strDirection_en = {"front", "right front", "right", "right back", "back", "left back", "left", "left front"};

    /**
     * Maps a template name to its text by a chain of equality tests. A main app version of "1"
     * selects the English field, and any other version selects the Chinese one. For example,
     * "txt_reach_spot" under version "1" yields the English spot template. A name outside the
     * fifteen listed yields an empty string rather than null. A null strName throws, because
     * equals is called on it.
     */
    public static String getStringLang(String strName) {
        return strName.equals("str_txt_meter") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_meter_en : str_txt_meter_ch) :
                strName.equals("str_txt_meter_full") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_meter_en_full : str_txt_meter_ch_full) :
                        strName.equals("str_txt_kilometer") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_kilometer_en : str_txt_kilometer_ch) :
                                strName.equals("str_txt_kilometer_full") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_kilometer_en_full : str_txt_kilometer_ch_full) :
                                        strName.equals("str_txt_direction") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_direction_en : str_txt_direction_ch) :
                                                strName.equals("str_txt_direction_center") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_direction_en_center : str_txt_direction_ch_center) :
                                                        strName.equals("str_txt_distance") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_distance_en : str_txt_distance_ch) :
                                                                strName.equals("str_txt_distance_center") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_distance_en_center : str_txt_distance_ch_center) :
                                                                strName.equals("txt_reach_spot") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? txt_reach_spot_en : txt_reach_spot_ch) :
                                                                        strName.equals("txt_reach_scene") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? txt_reach_scene_en : txt_reach_scene_ch) :
                                                                                strName.equals("txt_reach_city") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? txt_reach_city_en : txt_reach_city_ch) :
                                                                                        strName.equals("txt_out_city") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? txt_out_city_en : txt_out_city_ch) :
                                                                                                strName.equals("txt_in_city") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? txt_in_city_en : txt_in_city_ch) :
                                                                                                        strName.equals("txt_scene_outside") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? txt_scene_outside_en : txt_scene_outside_ch) :
                                                                                                                strName.equals("txt_scene_inside") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? txt_scene_inside_en : txt_scene_inside_ch) : "";
    }

    /**
     * Only "strDirection" is recognised, and any other name returns null. The stored array itself
     * is returned, so changing one of its elements changes it for every later caller.
     */
    public static String[] getStringArrayLang(String strName) {
        return strName.equals("strDirection") ? (MyApp.getInstance().getMainAppVersion().equals("1") ? strDirection_en : strDirection_ch) : null;
    }

    /**
     * Uses the same version test as getStringLang, so the two never disagree: version "1" means
     * English and any other version means Chinese.
     */
    public static boolean isChinese() {
        return !MyApp.getInstance().getMainAppVersion().equals("1");
    }


    public static boolean getDebugStatus() {
        return bDebug;
    }

    public static void setDebugStatus(boolean bD) {
        bDebug = bD;
    }

    public static final float minDistance = 10;
    public static final long minTime = 1000;

    public static boolean intentjudge = false;
    /**
     * Evaluates to 0.625.
     */
    public static double bili = 1.0 / 1.6;

    public static String filesDirPath = "";

    public static boolean editorReady = true;
    public static boolean iReady = false;

    public static boolean bAdsOn = true;
    public static boolean appearthistime = true;

    public static boolean isAppearthistime() {
        return appearthistime;
    }

    public static void setAppearthistime(boolean appearthistime) {
        DefinitionAdv.appearthistime = appearthistime;
    }

    //屏幕大小定义
    public static final int TILE_SIZE = 256;

    /**
     * Screen classes numbered 1 to 4. They are plain mutable ints, while the switches in
     * setFontSize and setOthers test the literals 1 to 4, so the numbers here and those case
     * labels have to stay in step.
     */
    public static int SCREENTYPE_XLARGE = 1;
    public static int SCREENTYPE_LARGE = 2;
    public static int SCREENTYPE_MIDDLE = 3;
    public static int SCREENTYPE_SMALL = 4;

    /**
     * Starts as extra large until setScreen classifies the real display.
     */
    public static int SCREENTYPE_CURRENT = 1;


    /**
     * Size tables. setScreen compares the shorter screen side with the small, middle and extra
     * large widths, and uses the literal 900 as the upper bound for the large class. The heights
     * are not read in this class.
     */
    public static final int XLARGE_SCREEN_WIDTH = 1280;
    public static final int LARGE_SCREEN_WIDTH = 480;
    public static final int MIDDLE_SCREEN_WIDTH = 320;
    public static final int SMALL_SCREEN_WIDTH = 240;

    public static final int XLARGE_SCREEN_HEIGHT = 800;
    public static final int LARGE_SCREEN_HEIGHT = 800;
    public static final int MIDDLE_SCREEN_HEIGHT = 480;
    public static final int SMALL_SCREEN_HEIGHT = 320;

    /**
     * Raw width as last passed to setScreen, not the shorter side it uses to classify; 0 until
     * setScreen runs.
     */
    private static int iScreenWidth = 0;

    public static double dRatio = 2.34;

    public static int iIconMin = 350;
    public static int iThumbMin = 350;
    public static int iFootStepMin = 800;

    public static int iLargeMin = 1024;
    public static int iLargeMax = 1440;

    public static int iLargeMaxCollect = 1440;

    public static int iSpotIndexIcon = 400;
    public static int iSpotIndexIconWidth2 = 400;
    public static int iSpotIndexIconHeight2 = 175;

    public static String sAuthorName = "";
    public static String sScenicName = "";

    /**
     * Reads the aut_name and sce_title entries from the same author info asset that makeAuthorPic
     * uses, and stores them in the static fields with each '#' turned into a line break. The
     * locals shadow the statics, so the results reach the fields only through the explicit
     * DefinitionAdv assignments.
     */
    public static void forauthorandsecence() {
        String strFilePath = SUMMERPALACE_AUTHOR_FOLDER + File.separator + MyApp.getInstance().getResources().getString(R.string.authorinfo);
        String sAuthorName = Configure.getValueFromAsset(MyApp.getInstance(), strFilePath, "aut_name", "utf-8");
        String sScenicName = Configure.getValueFromAsset(MyApp.getInstance(), strFilePath, "sce_title", "utf-8");
        // For example, a title of "Lake#View" becomes two lines, "Lake" and "View".
        sScenicName = sScenicName.replaceAll("#", "\n");
        DefinitionAdv.sAuthorName = sAuthorName.replaceAll("#", "\n");
        DefinitionAdv.sScenicName = sScenicName;
    }


    /**
     * Sets the five font sizes for the current screen class. The branch is chosen from
     * SCREENTYPE_CURRENT, and ScreenType is only logged, so setScreen must assign the class before
     * calling this method.
     */
    public static void setFontSize(int ScreenType) {
        Log.v(TAG, "setFontSize() called ScreenType = " + ScreenType);

        switch (SCREENTYPE_CURRENT) {
            case 1:
                iFontTitle = 45;
                iFontSubTitle = 40;
                iFontText = 35;
                iFontButton = 35;
                iFontSmallButton = 20;
                break;

            // Classes 2, 3 and 4 share their title, subtitle, text and button sizes. Class 2
            // differs only in using 12 instead of 16 for small buttons.
            case 2:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 12;
                break;

            case 3:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 16;
                break;

            case 4:
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 16;
                break;

            // With an unknown class the fonts keep their previous values, which start as the field
            // initialisers 32, 28, 24, 24 and 20.
            default:
                break;
        }
    }

    public static int iConSize = 150;
    public static int iConPadding = 15;

    public static int imgWidthpx = 150;
    public static int imgHeightpx = 200;

    public static int iPopBtnWidth = 90;
    public static int iPopBtnHeight = 60;

    public static String sRouteFile = "route.txt";
    public static String sCfgFile = "cfg.xml";


    /**
     * Sets the icon size, icon padding and compass size for the current screen class in the same
     * way, switching on SCREENTYPE_CURRENT and only logging ScreenType. Unlike setFontSize, its
     * default branch writes 150, 15 and 100, so these sizes are always assigned.
     */
    public static void setOthers(int ScreenType) {
        Log.v(TAG, "setFontSize() called ScreenType = " + ScreenType);

        switch (SCREENTYPE_CURRENT) {
            case 1:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 150;
                break;

            case 2:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 130;
                break;

            case 3:
                iConSize = 100;
                iConPadding = 10;
                iCompassSize = 50;
                break;

            case 4:
                iConSize = 80;
                iConPadding = 8;
                iCompassSize = 50;
                break;

            default:
                iConSize = 150;
                iConPadding = 15;
                iCompassSize = 100;
                break;
        }
    }

    public static int iCompassSize = 150;

    public static int iCompassSizeBig = 250;

    public static int iCompassSizeforguiddispley = 150;


    /**
     * Splits a second count into hours, minutes and seconds without zero padding. For example,
     * 3725 gives 1 hour, 2 minutes and 5 seconds, shown as "1:2:5", and 125 gives "2:5". The hour
     * part is shown only when it is above zero.
     */
    public static String FormatDuration(int iDuration) {

        int iHour = iDuration / 3600;
        int iMinute = (iDuration % 3600) / 60;
        int iSecond = iDuration % 60;

        String strDuration = "";

        if (iHour > 0) {
            strDuration = "" + iHour + ":" + iMinute + ":" + iSecond;
        } else {
            strDuration = "" + iMinute + ":" + iSecond;
        }

        return strDuration;
    }

    /**
     * Opens the app's store listing through a market: details URI built from appId.
     */
    public static void callGooglePlay(Context context, String appId, String appName) {
        Uri uri = Uri.parse("market://details?id=" + appId);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gets the status bar height in pixels. It reads the resource id of status_bar_height by
     * reflection on the framework's internal dimen class, then resolves that id to a pixel size
     * through the context's resources. Any failure along the way is printed, and the method
     * returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            // The field holds a resource id, so its value is parsed to an int before
            // getDimensionPixelSize turns it into pixels.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * Short prefixes that start map marker names, so each group of markers can be told apart by
     * the start of its name.
     */
    public static final String Map_Alike_Group_Marker_Name = "AK_";
    public static final String Map_Explore_Group_Marker_Name = "EG_";
    public static final String Map_Group_Marker_Name = "GP_";
    public static final String Map_Route_Line_Marker_Name = "JD_";

    public static final String paramObjectName = "wall3";

    public static final String FinishAllAction = "FinishAllAction";
    public static final String RestartAppMarker = "RestartAppMarker";
    /**
     * Marker file names. getRestartMarkerPath and getTourFilterPath join RestartAppMarker and
     * TourFilterFileName directly onto getFootfolder(), which ends with '/'.
     */
    public static final String TourAutoPlayMarker = "TourAutoPlayMarker.c";
    public static final String TourFilterFileName = "tourmarker.c";
    public static final String TourWelcomeMarker = "TourWelcomeMarker.c";
    public static final String TraceConfigName = "networkTrace";
    public static final String TraceUrlFolder = "network";
    public static final String VERSION = "version.xml";
    public static final String YHY_REPORT = "yhy_report/";

    public static final String Scene_Good = "scene";
    public static final String Scene_Good_Selected = "scene_select";
    public static final String Spot_Good = "spot_good";
    public static final String Spot_Good_Selected = "spot_good_select";

    public static final String PoiImageName = "/poi";
    public static final String GlobalResourceName = "/Resource";
    public static final String TourLineImageName = "/number";

    public static final String LocationImageName = "/location";

    public static final String mainresourse = "/mainresourse";	//本地服务图标图片存放路径
    public static String TAG = "DefinitionAdv";
    /**
     * Storage paths are built by chained concatenation from SD_PATH. Java runs static initialisers
     * in textual order, so each of these lines must stay below the field it extends.
     */
    public static String SD_PATH = "/sdcard/";
    public static String AUDIOTOUR_PATH = SD_PATH + "AudioTour/";
    public static String SUMMERPALACE_IMAGE_UPLOAD_PATH = AUDIOTOUR_PATH + "upload/";
    public static String MORESMALLPIC_PATH = AUDIOTOUR_PATH + "image/";
    public static String AUDIOTOUR_PATH_TEMP = AUDIOTOUR_PATH + "temp/";
    /**
     * Default root folder until setRoot replaces it and every path derived from it.
     */
    public static String SUMMERPALACE_PATH = AUDIOTOUR_PATH + "SummerPalace/";
    public static String WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH + "weixinpictmp/";
    public static String WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";
    public static String WEIXINABATRACTSAVE_Name = "/index.xml";
    public static String SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";
    public static String SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + "yhy_report/";
    public static String SUMMERPALACE_SPOT_PATH = SUMMERPALACE_PATH + "yhy_spots/";
    public static String SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "yhy_map/";
    public static String SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";
    public static String SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";
    public static String SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";
    public static String SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";

    public static String SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";
    /**
     * Relative subfolder names that are joined onto SUMMERPALACE_FOOTSTEP_PATH, as
     * footstepnotefolder does with the note folder.
     */
    public static String SUMMERPALACE_FOOTSTEP_PIC_PATH = "pic/";
    public static String SUMMERPALACE_FOOTSTEP_RECORD_PATH = "record/";
    public static String SUMMERPALACE_FOOTSTEP_NOTE_PATH = "note/";

    /**
     * Spot subfolders relative to a root rather than full paths.
     */
    public static String SUMMERPALACE_SPOT_THUMB_PATH = "yhy_spots/thumb/";
    public static String SUMMERPALACE_SPOT_SMALL_PATH = "yhy_spots/small/";
    public static String SUMMERPALACE_SPOT_IMAGE_PATH = "yhy_spots/image/";

    public static String THUMB_PATH = "thumb/";

    public static String SUMMERPALACE_SPOT_WEBWELLFILL = "/local.html";
    public static String SUMMERPALACE_SPOT_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_BRIEF_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_BRIEF_FILE = "scene.html";
    public static String SUMMERPALACE_SPOT_FILE = "spot.xml";
    public static String SUMMERPALACE_SPOT_FILE_USER = "spot_user.xml";
    public static String SUMMERPALACE_SPOT_FILE_CORRECTION = "spot_correction.xml";
    public static String SUMMERPALACE_SPOT_BRIEF_FILE = "1.txt";
    public static String SUMMERPALACE_SPOT_TTS_BRIEF_FILE = "2.txt";
    public static String SUMMERPALACE_SPOT_BRIEF_AUDIO = "brief";

    public static String SUMMERPALACE_CAMERA_TMP = "camera.jpg";
    public static String SUMMERPALACE_SPOT_ICO = "index";
    public static String SUMMERPALACE_SPOT_ICO_2 = "icon";
    public static String SUMMERPALACE_AUTHOR_ICO = "author.png";
    public static String SUMMERPALACE_AUTHOR_FOLDER = "authorinformation";
    public static String SUMMERPALACE_SPLASH_MOHU = "mohu.png";
    public static String SUMMERPALACE_GUIDE_FILE = "guide.xml";
    public static String SUMMERPALACE_SPOT_WEBOFFLINE = "/local_offline.html";
    public static String SUMMERPALACE_MAP_BRIEF_FILE = "index.txt";
    public static String SUMMERPALACE_ROUTE_FILE = "route.txt";
    public static String SUMMERPALACE_TRACK_FILE = "myTrack.gpx";

    public static String SUMMERPALACE_RAW_OTHERINFO_FILE = "otherinfo.txt";
    public static String SUMMERPALACE_RAW_OTHERINFO_FILE_RAW = "otherinforaw.txt";
    public static String SUMMERPALACE_RAW_RANGE_FILE = "rangeinfo.txt";
    public static String SUMMERPALACE_RAW_LOCATION_FILE = "locationinfo.txt";
    public static String SUMMERPALACE_RAW_NOTE_FILE = "noteinfo.txt";
    public static String SUMMERPALACE_RAW_IMAGE_FILE = "imageinfo.txt";
    public static String SUMMERPALACE_USER_RATE_FILE = "rate.txt" ;

    public static int iTrackMax = 200;


    /**
     * Like the paths above, this is fixed at class load under the default root and is rebound by
     * setRoot.
     */
    public static String LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";
    public static String INSTALLED_FILE = "installed.dat";
    public static String INSTALLED_FILE_OFFLINE = "offline.dat";

    public static String ROUTE_SPLIT = "-";

    public static String CONFIGURE_FILE = "config.txt";
    public static String bugpath = "bug.log";

    public static int DOWNLOAD_THREAD_COUNTS = 5;

    /**
     * Root-relative names, as opposed to the full *_PATH values; setRoot rebuilds them from the
     * new root name.
     */
    public static String SUMMERPALACE_NAME = "SummerPalace/";
    public static String SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";
    public static String SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + "yhy_report/";
    public static String SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";
    public static String SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";
    public static String SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";

    /**
     * Domestic and overseas hosts. The getters below choose between each pair from GlobalParam's
     * checkInChinaForServer, and a false result selects the overseas host.
     */
    private static String BASE_URL = "http://www.tourserver.example/s/";
    private static String BASE_URL_EN = "http://us.tourserver.example/s/";

    private static final String tourUploadUrl = "http://www.tourserver.example/tourUpload/";

    private static final String tourUploadUrl_En = "http://us.tourserver.example/tourUpload/";

    private static String strWebAppURLAHTML = "http://www.tourserver.example/more/";
    private static String strWebAppURLAHTML_en = "http://us.tourserver.example/more/";

    private static final String imageBaseUrl = "http://www.tourserver.example/tourUpload/image?";

    private static final String imageBaseUrl_En = "http://us.tourserver.example/tourUpload/image?";

    private static final String SHARE_URL = "http://www.tourserver.example/Share/";
    private static final String SHARE_URL_En = "http://us.tourserver.example/Share/";

    public static String simplefootshare = "http://l.mob.com/xkVdi";

    /**
     * 32 * 1024 = 32768 bytes.
     */
    public static int BUFFER_SIZE = 32 * 1024;

    public static String DOWNLOAD_PACK = "all.zip";

    public static String DATA_EMBED_PACK = "data.zip";
    public static String DATA_EMBED_PACK2 = "data_gen.zip";

    public static String DATA_EMBED_PACK_AUDIO = "audio.zip";

    public static boolean bDownReminder = false;

    /**
     * The image base ends in '?', so the query is appended directly. For example, type 3 and md5
     * "abc" give the base followed by "type=3&md5=abc".
     */
    public static String getImageDownloadUrl(String md5, int type) {
        return getImageUrl() + "type=" + type + "&md5=" + md5;
    }

    /**
     * Returns fileName inside the shared Resource folder under AUDIOTOUR_PATH, creating the folder
     * first if it is missing. A failed creation is only printed, so the path is returned either
     * way.
     */
    public static String getSpotCoodDefPath(String fileName) {
        String folder = DefinitionAdv.AUDIOTOUR_PATH + GlobalResourceName;
        if (!(new File(folder)).exists()) {
            try {
                FileUtil.createFolders(folder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String RePath = folder + File.separator + fileName;
        return RePath;
    }

    /**
     * Full path of the user info file directly under AUDIOTOUR_PATH; no folder is created here.
     */
    public static String getUserInfoPath() {
        return DefinitionAdv.AUDIOTOUR_PATH + "userinfo.txt";
    }

    public static String getSmPath() {
        String Path = DefinitionAdv.AUDIOTOUR_PATH + "sm/";
        if (!(new File(Path)).exists()) {
            try {
                FileUtil.createFolders(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Path;
    }

    public static String getThumbPath() {
        String Path = DefinitionAdv.AUDIOTOUR_PATH + "thumb/";
        if (!(new File(Path)).exists()) {
            try {
                FileUtil.createFolders(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Path;
    }

    public static String getImageTempPath() {
        String Path = DefinitionAdv.AUDIOTOUR_PATH + "temp/";
        if (!(new File(Path)).exists()) {
            try {
                FileUtil.createFolders(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Path;
    }

    public static String getImagePath() {
        String Path = DefinitionAdv.AUDIOTOUR_PATH + "image/";
        if (!(new File(Path)).exists()) {
            try {
                FileUtil.createFolders(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Path;
    }

    public static String getAudioPath() {
        String Path = DefinitionAdv.AUDIOTOUR_PATH + "audio/";
        if (!(new File(Path)).exists()) {
            try {
                FileUtil.createFolders(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Path;
    }

    /**
     * One folder per spot id. For example, spot_id "12" gives AUDIOTOUR_PATH + "p/12/", created on
     * first use. getCityPath and getScenePath do the same under "c/" and "s/" with integer ids.
     */
    public static String getSpotPath(String spot_id) {
        String Path = DefinitionAdv.AUDIOTOUR_PATH + "p/" + spot_id + "/";
        if (!(new File(Path)).exists()) {
            try {
                FileUtil.createFolders(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Path;
    }

    public static String getCityPath(int city_id) {
        String Path = DefinitionAdv.AUDIOTOUR_PATH + "c/" + city_id + "/";
        if (!(new File(Path)).exists()) {
            try {
                FileUtil.createFolders(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Path;
    }

    public static String getScenePath(int scene_id) {
        String Path = DefinitionAdv.AUDIOTOUR_PATH + "s/" + scene_id + "/";
        if (!(new File(Path)).exists()) {
            try {
                FileUtil.createFolders(Path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Path;
    }

    /**
     * Region choice made on every call rather than cached, so a change in GlobalParam's check
     * applies at once.
     */
    public static String getBaseUrl() {
        return !GlobalParam.getInstance().checkInChinaForServer() ? BASE_URL_EN : BASE_URL;
    }

    /**
     * Tests the device locale's language code from the app resources; a language code of "zh" ends
     * in "zh" and so counts as Chinese.
     */
    private static boolean isLanguageCn() {

        Locale locale = MyApp.getInstance().getResources().getConfiguration().locale;

        String language = locale.getLanguage();

        if (language.endsWith("zh")) return true;
        else return false;
    }

    public static String getTourUploadUrl() {
        String strUrl = tourUploadUrl;
        if (!GlobalParam.getInstance().checkInChinaForServer())
            strUrl = tourUploadUrl_En;
        return strUrl;
    }

    public static String getImageUrl() {
        String strUrl = imageBaseUrl;
        if (!GlobalParam.getInstance().checkInChinaForServer())
            strUrl = imageBaseUrl_En;
        return strUrl;
    }


    /**
     * Format templates, not finished URLs: the caller must fill %1$d with the id and %2$d with the
     * type as integers, for example through String.format.
     */
    public static final String DOWNLOAD_SERVER_CN = "http://www.tourserver.example/tour/downinfo?id=%1$d&type=%2$d";
    public static final String DOWNLOAD_SERVER_EN = "http://us.tourserver.example/tour/downinfo?id=%1$d&type=%2$d";

    /**
     * Chooses the template by region and appends the chosen value to download.log on every call.
     */
    public static String getDownloadServerUrl() {
        String strUrl = DOWNLOAD_SERVER_CN;
        if (!GlobalParam.getInstance().checkInChinaForServer())
            strUrl = DOWNLOAD_SERVER_EN;
        MyApp.saveLog("getDownloadServerUrl:" + strUrl, "download.log");
        return strUrl;
    }


    public static final String DOWNLOAD_URL_CN = "http://www.tourserver.example/tour/down?id=%1$d&type=%2$d&datatype=2";
    public static final String DOWNLOAD_URL_EN = "http://us.tourserver.example/tour/down?id=%1$d&type=%2$d&datatype=2";

    /**
     * Same region choice and logging as getDownloadServerUrl, for the template that also fixes
     * datatype=2.
     */
    public static String getDownloadUrl() {
        String strUrl = DOWNLOAD_URL_CN;
        if (!GlobalParam.getInstance().checkInChinaForServer())
            strUrl = DOWNLOAD_URL_EN;
        MyApp.saveLog("getDownloadUrl:" + strUrl, "download.log");
        return strUrl;
    }

    public static String getShareUrl() {
        String strUrl = SHARE_URL;
        if (!GlobalParam.getInstance().checkInChinaForServer())
            strUrl = SHARE_URL_En;
        return strUrl;
    }

    /**
     * Makes two independent choices: the host comes from the server region check, and the page
     * from the device language. A Chinese-language device served by the overseas host still gets
     * index_cn.html.
     */
    public static String getMoreUrl() {
        String strUrl = strWebAppURLAHTML;
        if (!GlobalParam.getInstance().checkInChinaForServer())
            strUrl = strWebAppURLAHTML_en;
        if (isLanguageCn())
            strUrl = strUrl + "index_cn.html";
        else
            strUrl = strUrl + "index_en.html";
        return strUrl;
    }

    public static String getTtsErrorAudioPath() {
        return getResourcefolder() + File.separator + ttsError;
    }

    public static final String FileTMName = "spots.zip";
    public static final String FileUpZIpName = "spots.zip";
    public static final String FileName = "SpeechService.apk";
    /**
     * The qualified DefinitionAdv.AUDIOTOUR_PATH reference compiles even if moved above its
     * declaration, but the field would then still be null during initialisation, so this line must
     * stay below AUDIOTOUR_PATH.
     */
    public static final String DownFileName = DefinitionAdv.AUDIOTOUR_PATH + "xfAPK/";
    private static final String DownApkFileName = DownFileName + FileName;

    /**
     * Builds the download path for the speech component APK inside the xfAPK folder, creating that
     * folder with mkdirs when missing. The file name is the MD5 of the speech library's component
     * URL followed by SpeechService.apk, so a different component URL maps to a different file.
     */
    public static String getDownXunFeiPath() {
        String setFilepath = AUDIOTOUR_PATH + "xfAPK/";
        if (!new File(setFilepath).exists()) {
            new File(setFilepath).mkdirs();
        }
        String md5 = "";
        // When SpeechUtility has no instance, the MD5 prefix is left out of the name.
        if (SpeechUtility.getUtility() != null)
            md5 = MD5Util.getStringMd5(SpeechUtility.getUtility().getComponentUrl());


        return setFilepath + md5 + FileName;
    }


    /**
     * The final archive and its "temp" twin share one folder, so a download can be written to the
     * temp name and then moved onto the final one.
     */
    public static String getMenAudioSavePath() {
        return getResourcefolder() + File.separator + FileUpZIpName;
    }

    public static String getTempMenAudioSavePath() {
        return getResourcefolder() + File.separator + FileUpZIpName + "temp";
    }

    public static String getTempXFSavePath() {
        return DownFileName + "temp";
    }

    /**
     * getSpotfolder() ends with '/', so "audio/" joins it directly; this call does not create the
     * audio subfolder itself.
     */
    public static String getAudioSavePath() {
        return getSpotfolder() + "audio/";
    }

    /**
     * Built from the package name and the audio pack name on the domestic host, with no region
     * check.
     */
    public static String getAudioDownUrl() {
        String strUrl = "http://www.tourserver.example/tourUpload/Real_Audio/" + MyApp.getInstance().getPackageName() + "/" + DATA_EMBED_PACK_AUDIO;
        return strUrl;
    }

    public static String getRestartMarkerPath() {
        String RestartMarkerPath = getFootfolder() + RestartAppMarker;
        return RestartMarkerPath;
    }

    public static String getTourFilterPath() {
        String TourFilterPath = getFootfolder() + TourFilterFileName;
        return TourFilterPath;
    }

    /**
     * Calls getScenePath, so this also creates the main scene's folder as a side effect of asking
     * for the route file path.
     */
    public static String getRoutePath() {
        String RoutePath = getScenePath(GlobalParam.getInstance().getAppMainSceneId()) + SUMMERPALACE_ROUTE_FILE;
        return RoutePath;
    }

    /**
     * name is expected to start with a separator, as PoiImageName does: "/poi" gives
     * AUDIOTOUR_PATH + "Resource/poi". The whole result is created as a folder.
     */
    public static String getPoiImagePath(String name) {
        String PoiPath = AUDIOTOUR_PATH + "Resource" + name;
        if (!(new File(PoiPath)).exists()) {
            try {
                FileUtil.createFolders(PoiPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return PoiPath;
    }

    /**
     * Per-package resource folder: AUDIOTOUR_PATH, the app's package name, then "/Resource", so
     * apps sharing AudioTour keep separate resources.
     */
    public static String getResourcefolder() {
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + GlobalResourceName;
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    public static String getReportResourcefolder() {
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/" + "yhy_report/";
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    /**
     * Nested one level below getResourcefolder's path under "/mainresourse"; createFolders is
     * handed the full path.
     */
    public static String getMainResourcefolder() {
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + GlobalResourceName + mainresourse;
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    /**
     * Per-package spots folder ending with '/'; getAudioSavePath builds on it.
     */
    public static String getSpotfolder() {
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/" + "yhy_spots/";
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    /**
     * Creates the network folder under the footstep folder, then returns the path of the
     * networkTrace file inside it. Only the folder is created here, not the file.
     */
    public static String getNetworkFootPath() {
        String footPath = getFootfolder() + TraceUrlFolder;
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        footPath = footPath + File.separator + TraceConfigName;
        return footPath;
    }

    public static String getSnapshotPath() {
        String footPath = getFootfolder() + "snapshot";
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    public static String getSpotMapTextIconPath() {
        String footPath = AUDIOTOUR_PATH + "p/icons/";
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    public static String getSceneMapTextIconPath() {
        String footPath = AUDIOTOUR_PATH + "s/icons/";
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    public static String getCityMapTextIconPath() {
        String footPath = AUDIOTOUR_PATH + "c/icons/";
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    /**
     * Per-package footstep folder ending with '/'. The marker paths, the network and snapshot
     * paths and the per-line folders all hang off it.
     */
    public static String getFootfolder() {
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/" + "yhy_footstep/";
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    /**
     * Because the base ends with '/', lineMd5 is appended directly, giving one folder per line key
     * under the footstep folder.
     */
    public static String getFootfolder(String lineMd5) {
        String footPath = getFootfolder() + lineMd5;
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return footPath;
    }

    public static String getMainfolder() {
        String footPath = AUDIOTOUR_PATH + MyApp.getInstance().getPackageName() + "/";
        if (!(new File(footPath)).exists()) {
            try {
                FileUtil.createFolders(footPath);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return footPath;
    }

    /***************************************************************************************************************************
     * 根据城市流程初始化路径
     ****************************************************************************************************************************/
    public static void setRoot(String strRoot) {
        // Rebinds every root-dependent full path and root-relative name to strRoot. For example,
        // setRoot("Hangzhou") makes SUMMERPALACE_SPOT_PATH AUDIOTOUR_PATH + "Hangzhou/yhy_spots/".
        // Fields read before this call keep the default SummerPalace root, so paths cached by
        // callers earlier do not change.
        DefinitionAdv.strRootName = strRoot;

        // SUMMERPALACE_PATH has to be set before the lines below, since each of them is built from
        // it.
        SUMMERPALACE_PATH = AUDIOTOUR_PATH + strRoot + "/";
        SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";
        SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";
        WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH + "weixinpictmp/";
        WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";
        SUMMERPALACE_REPORT_PATH = SUMMERPALACE_PATH + "yhy_report/";
        SUMMERPALACE_SPOT_PATH = SUMMERPALACE_PATH + "yhy_spots/";
        SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";
        SUMMERPALACE_MAP_PATH = SUMMERPALACE_PATH + "yhy_map/";
        SUMMERPALACE_TEMP_PATH = SUMMERPALACE_PATH + "temp/";
        SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";
        SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";
        LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";
        // From here on the installed markers hold full paths under the root, instead of the bare
        // file names they held at class load.
        INSTALLED_FILE = SUMMERPALACE_PATH + "Installed.dat";
        INSTALLED_FILE_OFFLINE = SUMMERPALACE_PATH + "offline.dat";

        SUMMERPALACE_NAME = strRoot + "/";
        SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";
        SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + "yhy_report/";
        SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";
        SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";
        SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";

        // Marks the paths as rebound for code that waits on iReady; nothing in this method ever
        // sets it back to false.
        DefinitionAdv.iReady = true;

    }

    /**
     * Uses SUMMERPALACE_FOOTSTEP_PATH as setRoot last left it, creating the folder if needed, so
     * the result depends on whether and with what root setRoot has run.
     */
    public static String footstepfolder() {

        if (!(new File(SUMMERPALACE_FOOTSTEP_PATH)).exists()) {
            try {
                FileUtil.createFolders(SUMMERPALACE_FOOTSTEP_PATH);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return SUMMERPALACE_FOOTSTEP_PATH;
    }

    /**
     * Uses the last trace line of the current day's trace info, which getLastTraceLineOrCreate may
     * create, and then delegates to the overload below.
     */
    public static String getTraceLineFilder() {
        return getTraceLineFilder(TraceCollection.getInstance().getTraceInfoForDay().getLastTraceLineOrCreate());
    }

    /**
     * A null line yields an empty string and nothing is created. Otherwise the line's own save
     * path is created when missing and returned.
     */
    public static String getTraceLineFilder(TraceLine mTraceLine) {
        String TracePath = "";
        if (mTraceLine == null) {
            TracePath = "";
        } else {
            TracePath = mTraceLine.getSavePath();
            if (!(new File(TracePath)).exists()) {
                try {
                    FileUtil.createFolders(TracePath);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
        return TracePath;
    }

    /**
     * Follows the report path of the current root, so it changes after setRoot.
     */
    public static String sharehtml() {
        return SUMMERPALACE_REPORT_PATH + "index.html";
    }

    /**
     * Joins the note subfolder name onto the root's footstep path and creates the combined folder
     * when missing.
     */
    public static String footstepnotefolder() {

        if (!(new File(SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH)).exists()) {
            try {
                FileUtil.createFolders(SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return SUMMERPALACE_FOOTSTEP_PATH + SUMMERPALACE_FOOTSTEP_NOTE_PATH;
    }

    public static int getScreenWidth() {
        return iScreenWidth;
    }

    /**
     * Classifies the display by its shorter side and picks the matching wallpaper name.
     * Thresholds: up to 240 is small, up to 320 is middle, up to 900 is large, and anything wider
     * is extra large. For example, 720x1280 has a shorter side of 720 and is large, while
     * 1080x1920 has 1080 and is extra large; both get the HD wallpaper.
     */
    public static void setScreen(int iScreenW, int iScreenH) {
        Log.v(TAG, "setScreen() called iScreenW = " + iScreenW + " " + iScreenH);
        iScreenWidth = iScreenW;

        // Taking the minimum makes the class the same in portrait and landscape.
        int iW = Math.min(iScreenW, iScreenH);

        if (iW <= SMALL_SCREEN_WIDTH) {
            SCREENTYPE_CURRENT = SCREENTYPE_SMALL;
            IMGWALL = IMGWALLLOW;
        } else if (iW <= MIDDLE_SCREEN_WIDTH) {
            SCREENTYPE_CURRENT = SCREENTYPE_MIDDLE;
            IMGWALL = IMGWALLMID;
        } else if (iW <= 900) {
            SCREENTYPE_CURRENT = SCREENTYPE_LARGE;
            IMGWALL = IMGWALLHD;
        } else if (iW <= XLARGE_SCREEN_WIDTH) {
            SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
        } else {
            SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
        }

        // These must run after SCREENTYPE_CURRENT is assigned above, since both switch on that
        // field and not on their argument.
        setFontSize(SCREENTYPE_CURRENT);
        setOthers(SCREENTYPE_CURRENT);
    }

    /**
     * Defaults that hold until setScreen runs. setFontSize overwrites all five for classes 1 to 4.
     */
    public static int iFontTitle = 32;
    public static int iFontSubTitle = 28;
    public static int iFontText = 24;
    public static int iFontButton = 24;
    public static int iFontSmallButton = 20;


    public static String strCommonPref = "commonpref";

    public static int scalefactor = 200;

    /**
     * Wallpaper file names. IMGWALL starts empty and gets one of these only through setScreen.
     */
    public static String IMGWALLHD = "main_hd.jpg";
    public static String IMGWALLLOW = "main_low.jpg";
    public static String IMGWALLMID = "main_mid.jpg";


    public static String IMGWALL = "";
    /**
     * Last root passed to setRoot; empty until then.
     */
    public static String strRootName = "";

    public static boolean iDebug = false;

    public static String XunFeiAppId = "YOUR_XUNFEI_APP_ID";

}
