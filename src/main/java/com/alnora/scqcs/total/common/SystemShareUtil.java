/*
 * Opens the system share chooser with plain text, using the title both as the subject extra and as
 * the chooser heading.
 */
package com.alnora.scqcs.total.common;

import android.content.Context;
import android.content.Intent;

/**
 * 调用系统分享
 */
public class SystemShareUtil {

    // 分享一段文字, title 为选择器标题
    public static void shareText(Context context, String text, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, title));
    }
}
