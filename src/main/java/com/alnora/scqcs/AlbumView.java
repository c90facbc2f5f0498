/*
 * Full-screen, swipeable viewer for a list of image file names. Each page maps to imgDir plus the
 * name. A local file is decoded at screen width. Otherwise, when a server prefix is given, a
 * placeholder shows while ImageLoadTask downloads imgRoot plus the name into the local path and
 * then puts the decoded bitmap on that page's ImageView. The title holds an optional caption and
 * the 1-based position, and it is redrawn on each page change.
 */
package com.alnora.scqcs;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.OtherUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 大图浏览: 左右滑动浏览一组图片。
 * 输入: cur_list (图片文件名), cur_imgdir (本地目录), cur_imgroot (服务器地址前缀, 可为空), cur_index (起始序号),
 * titlename (标题, 可无)。图片取 cur_imgdir + 文件名; 本地没有且 cur_imgroot 不为空时, 从 cur_imgroot + 文件名
 * 下载到本地目录后显示。
 */
public class AlbumView extends BaseActivity {

	/**
	 * File names only; each is appended to both imgDir and imgRoot, so both are expected to end
	 * with a path separator.
	 */
	private ArrayList<String> imgList;
	private String imgDir;
	private String imgRoot;
	private String titleName = "";
	private TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_view);

		int curIndex = getIntent().getIntExtra("cur_index", 0);
		imgDir = getIntent().getStringExtra("cur_imgdir");
		imgRoot = getIntent().getStringExtra("cur_imgroot");
		imgList = getIntent().getStringArrayListExtra("cur_list");
		if (getIntent().hasExtra("titlename")) {
			titleName = getIntent().getStringExtra("titlename");
		}

		txt_title = (TextView) findViewById(R.id.txt_title);
		ViewPager vp_album = (ViewPager) findViewById(R.id.vp_album);
		vp_album.setAdapter(new AlbumAdapter());
		vp_album.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		// The title for the starting page is set directly below, rather than waiting for the page
		// listener.
		vp_album.setCurrentItem(curIndex);
		showTitle(curIndex);
	}

	private void showTitle(int position) {
		// For example, position 2 in a list of 5 gives "3/5", and an empty list gives an empty
		// string.
		String strIndex = imgList.size() > 0 ? (position + 1) + "/" + imgList.size() : "";
		// With a caption the title reads like "caption  3/5", with two spaces in between; without
		// one it is the counter alone.
		txt_title.setText(titleName.length() > 0 ? titleName + "  " + strIndex : strIndex);
	}

	/**
	 * Scales to the screen width through OtherUtil; callers treat a null result as a failed image.
	 */
	private static Bitmap decode(String strPath) {
		return OtherUtil.getBitmapFromLargeWidth(strPath, DefinitionAdv.getScreenWidth());
	}

	private class AlbumAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page is keyed by its own ImageView, which instantiateItem returns.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(AlbumView.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			String strName = imgList.get(position);
			String strLocal = imgDir + strName;
			// A cached local file wins; the download below runs only when the file is missing and
			// a server prefix is set.
			if (FileUtil.fileExist(strLocal)) {
				iv.setImageBitmap(decode(strLocal));
			} else if (imgRoot.length() > 0) {
				iv.setImageResource(R.drawable.def_load);
				new ImageLoadTask(iv).execute(imgRoot + strName, strLocal);
			} else {
				iv.setImageResource(R.drawable.default_no_pictrue);
			}
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * 下载 params[0] 到 params[1], 完成后显示在该页上
	 */
	private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * The page's own view, held so the result lands on the page that asked for it even after
		 * the user swipes away.
		 */
		private final ImageView iv;

		ImageLoadTask(ImageView iv) {
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			File fDest = new File(params[1]);
			// The download goes to a .tmp file so the final path never holds a partial image,
			// which instantiateItem would take as present.
			File fTmp = new File(params[1] + ".tmp");
			HttpURLConnection con = null;
			try {
				FileUtil.folderExistOrCreate(fDest.getParent());
				con = (HttpURLConnection) new URL(params[0]).openConnection();
				// Connect timeout is 10 s and read timeout is 15 s.
				con.setConnectTimeout(10 * 1000);
				con.setReadTimeout(15 * 1000);
				// Any status other than 200 returns null, and onPostExecute then shows the
				// no-picture image.
				if (con.getResponseCode() != 200) {
					return null;
				}
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(fTmp);
				try {
					FileUtil.copyStream(in, out);
				} finally {
					out.close();
					in.close();
				}
				// The temporary file is decoded before it is renamed.
				Bitmap bmp = decode(fTmp.getAbsolutePath());
				// 只有能解码的图片才留在本地目录
				if (bmp != null) {
					fTmp.renameTo(fDest);
				} else {
					fTmp.delete();
				}
				return bmp;
			} catch (Exception e) {
				e.printStackTrace();
				fTmp.delete();
				return null;
			} finally {
				if (con != null) {
					con.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			if (bmp != null) {
				iv.setImageBitmap(bmp);
			} else {
				iv.setImageResource(R.drawable.default_no_pictrue);
			}
		}
	}
}
