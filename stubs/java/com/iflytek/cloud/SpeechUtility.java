// Stand-in for the iFlytek speech SDK's SpeechUtility (the iFlytek engine is not available here):
// the process-wide handle that createUtility makes (getUtility gives null before). Whether the
// iFlytek speech service app counts as installed is the static flag serviceInstalled (false unless
// a test sets it), and the service's download address is the static componentUrl, a host that
// does not resolve here.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    public static boolean serviceInstalled = false;
    public static String componentUrl = "http://speechservice.example/SpeechService.apk";

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    /** Params is the SDK's "key=value,key=value" string (appid...); the stand-in needs none of them. */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public boolean checkServiceInstalled() {
        return serviceInstalled;
    }

    public String getComponentUrl() {
        return componentUrl;
    }

    /** Would open the service app's settings for the given engine ("tts"); the stand-in has no such screen. */
    public void openEngineSettings(String engine) {
    }
}
