// Stand-in for ShareSDK's ShareSDK (a social share service that is not rebuilt here): the SDK needs
// no setting up, so initSDK does nothing.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
