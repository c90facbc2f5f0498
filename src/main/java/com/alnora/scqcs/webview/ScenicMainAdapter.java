/*
 * Grid adapter that shows the MainResourceInfo singleton's DataTag entries, each cell with a
 * title, a subtitle and an icon taken only from the shared image cache. The cell size is worked
 * out once from the item count and the DefinitionAdv image dimensions, then applied to every newly
 * inflated cell. getCount and getItem use the list reference captured in the constructor, while
 * getView fetches each row from the singleton again by position.
 */
package com.alnora.scqcs.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.scqcs.ForJson.DataTag;
import com.alnora.scqcs.ForJson.MainResourceInfo;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.image.ImageDownLoader;

import java.util.ArrayList;

/*
 *  
 * 功能描述: 
 * 景点展示 适配器
 * 
 * */
@SuppressLint("NewApi")
public class ScenicMainAdapter extends BaseAdapter {
	String TAG = "ScenicMainAdapter";
	private Context context;
	/**
	 * A value of 0 means the cell size has not been computed yet; once it is set, later changes in
	 * count do not resize cells.
	 */
	int iHeight = 0;
	int iWidth = 0;

	ArrayList<DataTag> list = null;
	final String Pb_Marker = "pb";
	final ImageDownLoader mImageDownLoader;
	public ScenicMainAdapter(Context context, GridView photoWall) {
		this.mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
		this.context = context;
		MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
		// Holds the singleton's list by reference, so changes made to that list show up in
		// getCount.
		list = mMainResourceInfo.mDataTag;
	}
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position itself serves as the id, so ids are not stable if the list is reordered.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled; recycled views carry their ViewHolder in
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.scenicmain_gv_item_layout, parent, false);
			holder = new ViewHolder();
			holder.txtNameSub = (TextView) convertView
					.findViewById(R.id.tv_scenicmain_sub_text);
			holder.txtName = (TextView) convertView
					.findViewById(R.id.tv_scenicmain_text);
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_scenicmain_icon);
			// If the count is 0 here, both sizes stay 0 and the computation is tried again on the
			// next inflation.
			if(iHeight == 0){
				int iCount = getCount();
				//一屏实际展示几个完整的Item
				if (iCount > 0) {
					// Assumes two columns, so rows = count / 2 rounded down, at least one. For example, 7 items
					// give (7.1)/2 = 3 rows, and each cell is spotshowimgHeight/3 high and
					// spotshowimgwidth/2 wide.
					int iSize = Math.max(1, (int) ((iCount + 0.1) / 2));
					// For example, with spotshowimgHeight 900 and 3 rows, each cell is 300 high.
					iHeight = (int) ((double) ((double) DefinitionAdv.spotshowimgHeight / iSize));
					iWidth = (int) ( DefinitionAdv.spotshowimgwidth/2);
				}
			}
			// Applied only to freshly inflated views; recycled views keep the size they were given
			// then.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(iWidth,iHeight);
			Log.v("mingtest", "params DefinitionAdv.spotshowimgHeight "
					+ DefinitionAdv.spotshowimgHeight);

			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainResourceInfo mMainResourceInfo = MainResourceInfo.getInstance();
		DataTag mDataTag = mMainResourceInfo.getDataTag(position);
		// The icon path is the main resource folder, a "/", and the entry's iconsm value.
		String pathsm = DefinitionAdv.getMainResourcefolder() + "/"
				+ mDataTag.getIconsm();
		 holder.txtName.setText(mDataTag.getTitle());
		 holder.txtNameSub.setText(mDataTag.getTitleSub());

		setImageView(holder.ivIcon, pathsm);

		return convertView;
	}
	private void setImageView(ImageView imagesm,String pathsm){
		Bitmap bitmaps = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(pathsm);
		GenUtil.print(TAG, "bitmaps:"+bitmaps);
		// Only an already cached bitmap is shown. On a cache miss the ImageView is cleared, so a
		// recycled view does not keep the image it last had.
		if(bitmaps != null){
		imagesm.setImageBitmap(bitmaps);
		} else {
		imagesm.setImageDrawable(null);
		} 
	}
	//*ViewHolder
	class ViewHolder {
		TextView txtName;
		TextView txtNameSub;
		ImageView ivIcon;
	}
	
}
