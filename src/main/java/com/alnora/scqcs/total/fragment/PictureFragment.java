/*
 * Shows one picture full screen in an ImageView and passes taps on. The picture reference travels
 * in the arguments bundle under "img", so a fragment the system rebuilds through the empty
 * constructor still finds it. The tap listener is held only in a field, so onCreateView falls back
 * to the host activity when that activity implements OnClickListener. A path to an existing file
 * is shown at once from the shared ImageDownLoader cache. Any other value first shows the default
 * bitmap, which is replaced when MyApp.loadBigImage reports success.
 */
package com.alnora.scqcs.total.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;

import java.io.File;

/**
 * 全屏看图的一页: img 为本地图片路径时直接显示, 否则按图片 md5/id 加载大图; 点击图片通知 onClickListener
 */
public class PictureFragment extends Fragment {

    /**
     * Not saved with the fragment, so it is null after recreation until onCreateView takes the
     * activity.
     */
    private View.OnClickListener onClickListener;

    // 系统重建时使用: 图片从 arguments 取回, 点击交给所在的 Activity
    public PictureFragment() {
    }

    /**
     * The value goes into arguments rather than a field because arguments survive recreation.
     */
    public PictureFragment(String img) {
        Bundle arguments = new Bundle();
        arguments.putString("img", img);
        setArguments(arguments);
    }

    /**
     * A listener set here takes priority over the activity when set before onCreateView. A later
     * call also works, because the click wrapper reads this field at tap time.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String img = getArguments() != null ? getArguments().getString("img") : null;
        // Only fills a missing listener: one set through setOnClickListener is kept.
        if (onClickListener == null && getActivity() instanceof View.OnClickListener) {
            onClickListener = (View.OnClickListener) getActivity();
        }
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The wrapper reads the field on each tap, so a null listener just ignores the tap and a
        // listener set later is used.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        if (img != null) {
            // isFile is false for directories and missing paths, so those are treated as a picture
            // md5/id and downloaded.
            if (new File(img).isFile()) {
                imageView.setImageBitmap(ImageDownLoader.getShareImageDownLoader().showCacheBitmap(img));
            } else {
                // Placeholder while loading; because onFailed does nothing, it stays on a failed
                // download.
                imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
                MyApp.getInstance().loadBigImage(img, imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap bmp, ImageView iv) {
                        // iv is the view handed to loadBigImage, that is, this imageView.
                        iv.setImageBitmap(bmp);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }
        }
        // The view is built in code, so no layout is inflated and container is not attached to.
        return imageView;
    }
}
