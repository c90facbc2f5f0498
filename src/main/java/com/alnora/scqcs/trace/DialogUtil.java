/*
 * Builds a dialog without showing it: its content is the dialog_view layout inside the inflated
 * dialog_info resource, styled with loading_dialog and animated with AnimationDialog. Callers must
 * call show() themselves.
 */
package com.alnora.scqcs.trace;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.alnora.scqcs.R;

/**
 * 用于创建info dialog
 */
public class DialogUtil {
    public Dialog createInfoDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_info, null);// 得到加载view
        // Inflated with a null parent, so the content takes its size from the MATCH_PARENT params
        // passed to setContentView below.
        RelativeLayout layout = (RelativeLayout) v
                .findViewById(R.id.dialog_view);// 加载布局
        Dialog myloadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        myloadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        myloadingDialog.getWindow().setWindowAnimations(R.style.AnimationDialog);
        return myloadingDialog;
    }
}
