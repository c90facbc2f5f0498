/*
 * Loads one image for a numeric file id or an md5/link string at a size type (big, mid or small)
 * and shows it on the UI thread. onPreExecute builds a cache key and checks the static
 * inited_fileMap; a usable cached bitmap is delivered at once, and isStop then makes the other two
 * steps do nothing. Otherwise doInBackground asks ImageDownloaderClass for a file on disk
 * (downloading it if needed), decodes it and caches it under the same key. onPostExecute hands the
 * bitmap, or default_bmp as a fallback, to the OnImageDownloadedReturn callback if set, else to
 * the ImageView. The setters must be called before execute, because onPreExecute may already
 * deliver the result and signal the ThreadFinishInterface.
 */
package com.alnora.scqcs.total.imagedownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.ImageView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Iterator;

public class ImageDownloaderAsyncTask extends AsyncTask<Void, Integer, Integer> {

    /**
     * Shared across all tasks and keyed by "<file_id or md5>_<type>", so equal requests reuse one
     * bitmap; it is read and written from both the UI thread and background threads.
     */
    public static ArrayMap<String, Bitmap> inited_fileMap = new ArrayMap<>();

    private ImageView imageView;
    private int file_id;
    private String md5;
    private int type = ImageDownloaderClass.mid;
    private String fileName;
    private Bitmap bmp;
    private BitmapFactory.Options options;
    private ImageDownloadStatus imageDownloadStatus;

    private ThreadFinishInterface threadFinishInterface;

    private OnImageDownloadedReturn onImageDownloadedReturn;

    private boolean useUrl = false; //other site url

    /**
     * Shared fallback image, decoded on the UI thread in onPreExecute (again if recycled) and stored in the cache
     * when a download fails while online.
     */
    public static Bitmap default_bmp;

    /**
     * Every constructor sets this to true; when false the map is neither read nor used for the
     * fallback entry.
     */
    private boolean isUseCache;

    /**
     * Only the mid type honours this flag: the md5 field is then passed as a full link to
     * DownloadMidPictureLink.
     */
    public void setUseUrl(boolean useUrl) {
        this.useUrl = useUrl;
    }

    public boolean isUseUrl() {
        return useUrl;
    }

    public void setUseCache(boolean useCache) {
        isUseCache = useCache;
    }

    public ImageDownloaderAsyncTask(int file_id, ImageView imageView, int type) {
        this.file_id = file_id;
        this.imageView = imageView;
        this.type = type;
        this.isUseCache = true;
    }

    public ImageDownloaderAsyncTask(int file_id, ImageView imageView, int type, OnImageDownloadedReturn onImageDownloadedReturn) {
        this.file_id = file_id;
        this.imageView = imageView;
        this.type = type;
        this.onImageDownloadedReturn = onImageDownloadedReturn;
        this.isUseCache = true;
    }

    /**
     * With an md5 the key and the download use the string, and file_id keeps its default of 0.
     */
    public ImageDownloaderAsyncTask(String md5, ImageView imageView, int type) {
        this.md5 = md5;
        this.imageView = imageView;
        this.type = type;
        this.isUseCache = true;
    }

    public ImageDownloaderAsyncTask(String md5, ImageView imageView, int type, OnImageDownloadedReturn onImageDownloadedReturn) {
        this.md5 = md5;
        this.imageView = imageView;
        this.type = type;
        this.onImageDownloadedReturn = onImageDownloadedReturn;
        this.isUseCache = true;
    }

    /**
     * Set only when onPreExecute has delivered a live cached bitmap, so doInBackground and
     * onPostExecute do nothing for this task.
     */
    private boolean isStop = false;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!this.isCancelled()) {
            if (imageView != null) {
            }
            // Key example: file_id 42 with type mid (2) gives "42_2"; an md5 takes precedence over
            // file_id whenever it is non-null.
            if (md5 == null) {
                fileName = file_id + "_" + type;
            } else {
                fileName = md5 + "_" + type;
            }
            if (isUseCache) {
                Bitmap tmp = inited_fileMap.get(fileName);
                // A cached but recycled bitmap (for example after release()) leaves isFileExist
                // true and isStop false, so doInBackground reloads it.
                if (tmp != null) {
                    isFileExist = true;
                    bmp = tmp;
                    if (!bmp.isRecycled()) {
                        isStop = true;
                        if (onImageDownloadedReturn != null) {
                            onImageDownloadedReturn.onSuccess(bmp, imageView);
                        } else if (imageView != null && bmp != null) {
                            imageView.setImageBitmap(bmp);
                        }
                        if (threadFinishInterface != null) {
                            threadFinishInterface.onThisThreadFinish();
                        }
                    }
                } else {
                    isFileExist = false;
                }
            } else {
                isFileExist = false;
            }
            // Decoded after the cache check so that later steps always have a fallback; release()
            // can recycle it because it may sit in the map.
            if (default_bmp == null || default_bmp.isRecycled()) {
                default_bmp = readBitMap(MyApp.getInstance().getApplicationContext(), R.drawable.default_no_pictrue);
            }
        }
    }

    /**
     * True when the key was found in the map, even if that bitmap was recycled; onPostExecute uses
     * it to choose its branch.
     */
    private boolean isFileExist = false;

    @Override
    protected Integer doInBackground(Void... integers) {
        if (!this.isCancelled() && !isStop) {
            // Loads when there was no cache entry, or when the cached bitmap was recycled.
            if (!isFileExist || bmp != null && bmp.isRecycled()) {
                options = new BitmapFactory.Options();
                // Decodes at half width and half height with 2 bytes per pixel, about one eighth
                // of the memory of a full ARGB_8888 decode.
                options.inSampleSize = 2;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true; //内存不足时可释放
                options.inInputShareable = true;
                if (type == ImageDownloaderClass.big) {
                    if (md5 == null) {
                        imageDownloadStatus = new ImageDownloaderClass().DownloadBigPicture(file_id);
                    } else {
                        imageDownloadStatus = new ImageDownloaderClass().DownloadBigPicture(md5);
                    }
                } else if (type == ImageDownloaderClass.mid) {
                    if (useUrl) {
                        imageDownloadStatus = new ImageDownloaderClass().DownloadMidPictureLink(md5);
                    } else if (md5 == null) {
                        imageDownloadStatus = new ImageDownloaderClass().DownloadMidPicture(file_id);
                    } else {
                        imageDownloadStatus = new ImageDownloaderClass().DownloadMidPicture(md5);
                    }
                } else if (type == ImageDownloaderClass.small) {
                    if (md5 == null) {
                        imageDownloadStatus = new ImageDownloaderClass().DownloadSmallPicture(file_id);
                    } else {
                        imageDownloadStatus = new ImageDownloaderClass().DownloadSmallPicture(md5);
                    }
                }
                // 10001 is the status DownloadImage sets when a file is on disk; any other value
                // means there is nothing to decode.
                if (imageDownloadStatus.getStatus() == 10001) {
                    File file = imageDownloadStatus.getFile();
                    try {
                        //创建一个文件输入流FileInputStream对象,用来读取文件对象(file)中的数据
                        FileInputStream fileInputStream = new FileInputStream(file);
                        // The stream is left open here, and a file that cannot be decoded yields a
                        // null bitmap, which onPostExecute swaps for default_bmp.
                        bmp = BitmapFactory.decodeStream(fileInputStream, null, options);
                        inited_fileMap.put(fileName, bmp);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (isUseCache && MyApp.getInstance().isNetworkConnected()) {
                    // Only while online is the fallback cached, so later tasks for this key show
                    // it without retrying; offline failures are not cached and are fetched again
                    // next time.
                    inited_fileMap.put(fileName, default_bmp);
                }
            }
        }
        return null;
    }

    //读取资源图片为RGB_565位图
    private Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        if (!this.isCancelled() && !isStop) {
            // Here a cache entry existed but was recycled, so bmp is whatever the reload produced.
            if (isFileExist) {
                if (bmp != null && !bmp.isRecycled()) {
                    if (onImageDownloadedReturn != null) {
                        onImageDownloadedReturn.onSuccess(bmp, imageView);
                    } else if (imageView != null && bmp != null) {
                        imageView.setImageBitmap(bmp);
                    }
                } else {
                    if (onImageDownloadedReturn != null) {
                        onImageDownloadedReturn.onSuccess(default_bmp, imageView);
                    } else {
                        if (imageView != null) {
                            imageView.setImageBitmap(default_bmp);
                        }
                    }
                }
            } else {
                if (imageDownloadStatus.getStatus() == 10001) {
                    if (bmp != null) {
                        if (onImageDownloadedReturn != null) {
                            onImageDownloadedReturn.onSuccess(bmp, imageView);
                        } else if (imageView != null && bmp != null) {
                            imageView.setImageBitmap(bmp);
                        }
                    } else {
                        if (onImageDownloadedReturn != null) {
                            onImageDownloadedReturn.onSuccess(default_bmp, imageView);
                        } else {
                            if (imageView != null) {
                                imageView.setImageBitmap(default_bmp);
                            }
                        }
                    }
                } else {
                    if (onImageDownloadedReturn != null) {
                        if (isUseCache) {
                            onImageDownloadedReturn.onSuccess(default_bmp, imageView);
                        } else {
                            onImageDownloadedReturn.onFailed();
                        }
                    } else {
                        if (imageView != null) {
                            imageView.setImageBitmap(default_bmp);
                        }
                    }
                }
            }
            // Reached on every non-cancelled path that did not finish early in onPreExecute, so
            // each task signals finish once.
            if (threadFinishInterface != null) {
                threadFinishInterface.onThisThreadFinish();
            }
        }
    }

    public void setThreadFinishInterface(ThreadFinishInterface threadFinishInterface) {
        this.threadFinishInterface = threadFinishInterface;
    }

    //回收缓存中的所有位图
    public static void release() {
        Log.e("test", "release");
        Iterator<String> bitmapIterator = inited_fileMap.keySet().iterator();
        while (bitmapIterator.hasNext()) {
            Bitmap b = inited_fileMap.get(bitmapIterator.next());
            if (b != null) {
                if (!b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        System.gc();
    }

}
