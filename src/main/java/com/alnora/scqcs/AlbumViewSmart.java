/*
 * Swipeable viewer for local images given by full path, with optional deletion. Each page decodes
 * its path at screen width. deleteCurrent asks for confirmation in a CustomAlertDialog, then
 * deletes the current page's file, removes it from imgList and rebuilds the pager; the screen
 * finishes when the list becomes empty. The title shows the 1-based position over the list size.
 */
package com.alnora.scqcs;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.scqcs.dialog.CustomAlertDialog;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.OtherUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地图片浏览 (SpotImageErrorActivity, AddSpotImageActivity 进入): 左右滑动浏览 cur_list 中的图片 (完整路径),
 * 从 cur_index 开始。deletable 为 true 时可删除当前图片 (删除文件)。
 */
public class AlbumViewSmart extends BaseActivity {

	private ArrayList<String> imgList;
	private TextView txt_title;
	private ViewPager vp_album;
	private AlbumAdapter adapter;
	/**
	 * Only one confirmation dialog exists at a time; a new request first dismisses the previous
	 * one.
	 */
	private CustomAlertDialog mInfoDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_view_smart);

		int curIndex = getIntent().getIntExtra("cur_index", 0);
		boolean deletable = getIntent().getBooleanExtra("deletable", false);
		imgList = getIntent().getStringArrayListExtra("cur_list");

		txt_title = (TextView) findViewById(R.id.txt_title);
		Button btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setText(R.string.delete);
		btn_delete.setVisibility(deletable ? View.VISIBLE : View.GONE);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteCurrent();
			}
		});

		vp_album = (ViewPager) findViewById(R.id.vp_album);
		adapter = new AlbumAdapter();
		vp_album.setAdapter(adapter);
		vp_album.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}
		});
		vp_album.setCurrentItem(curIndex);
		showTitle(curIndex);
	}

	private void showTitle(int position) {
		// For example, the second of four images shows "2/4".
		txt_title.setText(imgList.size() > 0 ? (position + 1) + "/" + imgList.size() : "");
	}

	private void deleteCurrent() {
		// With no images there is nothing to delete, so no dialog is shown.
		if (imgList.size() == 0) {
			return;
		}
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
		mInfoDialog = new CustomAlertDialog(this);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(getString(R.string.del_item));
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the user confirms, so it matches the page shown at
				// that moment.
				int position = vp_album.getCurrentItem();
				File fCurFile = new File(imgList.get(position));
				if (fCurFile.exists()) {
					fCurFile.delete();
				}
				// The entry is removed even when the file was already gone, so the list and the
				// pager stay in step.
				imgList.remove(position);

				mInfoDialog.dismiss();
				if (imgList.size() == 0) {
					finish();
					return;
				}
				// Because getItemPosition returns POSITION_NONE, this rebuilds every page; the
				// title is then read from the pager's current item after it has adjusted to the
				// shorter list.
				adapter.notifyDataSetChanged();
				showTitle(vp_album.getCurrentItem());
			}
		});
		mInfoDialog.setNegativeClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss();
			}
		});
		// The dialog is shown only while the activity is not finishing, since its window would
		// already be going away.
		if (!isFinishing()) {
			mInfoDialog.show();
		}
	}

	private class AlbumAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// 删除后所有页重建, 每页重新对应列表中的路径
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(AlbumViewSmart.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Pages are built from imgList at the time they are created, so rebuilt pages pick up
			// the list as it is after a deletion.
			iv.setImageBitmap(OtherUtil.getBitmapFromLargeWidth(imgList.get(position), DefinitionAdv.getScreenWidth()));
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
