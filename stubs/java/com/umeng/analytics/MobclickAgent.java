// Stand-in for Umeng's MobclickAgent (usage statistics sent to Umeng, which is not rebuilt here; no
// served Umeng version has updateOnlineConfig): the calls run and record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
