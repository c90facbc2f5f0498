/*
 * Base activity for the screens in this package. Bitmaps a screen shows are added to bmps and
 * recycled when the screen is destroyed. Saving and reading objects is handed to MyApp. It also
 * builds a blocking wait dialog and converts sizes using the display metrics.
 */
package com.alnora.scqcs.total;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

import com.alnora.scqcs.MyApp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 世界版 (total) 所有界面的基类
 */
public class MyActivity extends AppCompatActivity {

    // 本界面显示过的图片, 界面销毁时回收 (ImageDownloader 的缓存把已回收的图片当作未命中)
    public List<Bitmap> bmps = new ArrayList<Bitmap>();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null entries and already recycled bitmaps are skipped, so a bitmap added twice to the
        // list is recycled only once.
        for (Bitmap bmp : bmps) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
        }
        // Clearing drops the references, so the list no longer holds the recycled bitmaps.
        bmps.clear();
    }

    // 序列化保存到 path/name
    public void saveObject(Object o, String path, String name) {
        MyApp.getInstance().saveObject(path, name, o);
    }

    // 读取 path/name 中序列化保存的对象, 没有时返回 null
    public Object getObject(String path, String name) {
        return MyApp.getInstance().readObject(path, name);
    }

    // 删除 path/name 文件
    public void deleteFile(String path, String name) {
        // The path and name are joined with "/"; a directory at that path is left alone.
        File file = new File(path + "/" + name);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    // 等待对话框 (由调用者 show / dismiss)
    public ProgressDialog getProgressBar(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        // The dialog can't be dismissed by the user, so the caller must dismiss it itself.
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    public int dp2Px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.0, so 5 px.
        return (int) (dp * scale + 0.5f);
    }

    public int screenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int screenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }
}
