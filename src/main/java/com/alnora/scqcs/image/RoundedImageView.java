/*
 * Draws its image clipped to rounded corners and fills it from a local file or a URL. The url
 * field is the state shared between setUrl and each DownloadTask. A task decodes the saved file
 * off the UI thread, and onPostExecute applies it only if url still matches that task's URL. So a
 * view that was given a newer URL meanwhile keeps the newer picture.
 */
package com.alnora.scqcs.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;

import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.multilist.ScaleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 圆角 ImageView, 可按比例设置宽高 (见 ScaleImageView)。
 * setUrl: 本地文件存在时直接显示, 否则先显示占位图, 后台把 url 下载到本地路径后再显示。
 */
public class RoundedImageView extends ScaleImageView {

	private static final float RADIUS_DP = 6;
	private final Path clipPath = new Path();
	private final RectF rect = new RectF();
	/**
	 * Corner radius in pixels: 6 dp times the screen density, e.g. 18 px at density 3.
	 */
	private final float radius;
	// 当前要显示的 url; 视图被复用后, 旧的下载结果不再显示
	private String url;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = RADIUS_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw, so it follows any change in the view's size. The save
		// and restore keep the clip limited to this view's own drawing.
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	public void setUrl(String url, String localPath, int placeholderResId) {
		// Stored before the cache check, so even when a cached bitmap is shown, any earlier
		// pending task sees a different url and discards its result.
		this.url = url;
		Bitmap bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(localPath);
		if (bmp != null) {
			setImageBitmap(bmp);
			return;
		}
		setImageResource(placeholderResId);
		// Runs on the shared thread pool, so several views can download at once. An earlier task
		// for this view is not cancelled.
		new DownloadTask(url, localPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class DownloadTask extends AsyncTask<Void, Void, Bitmap> {
		private final String downUrl;
		private final String localPath;

		DownloadTask(String downUrl, String localPath) {
			this.downUrl = downUrl;
			this.localPath = localPath;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = new File(localPath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			// 先写临时文件, 下载完整后再改名, 避免留下不完整的图片
			File tmp = new File(localPath + "." + System.nanoTime() + ".tmp");
			HttpURLConnection con = null;
			try {
				con = (HttpURLConnection) new URL(downUrl).openConnection();
				con.setConnectTimeout(10 * 1000);
				con.setReadTimeout(10 * 1000);
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				FileUtil.copyStream(in, out);
				out.close();
				in.close();
				// If the rename fails, nothing is shown.
				if (!tmp.renameTo(file)) {
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// After a successful rename the temp file no longer exists and this does nothing.
				// On any failure it removes the partial file.
				tmp.delete();
				if (con != null) {
					con.disconnect();
				}
			}
			// Decodes the saved file through the same loader setUrl uses for its cache check.
			return ImageDownLoader.getShareImageDownLoader().showCacheBitmap(localPath);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && downUrl.equals(url)) {
				setImageBitmap(bitmap);
			}
		}
	}
}
