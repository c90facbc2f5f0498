/*
 * Feeds a ListView that mixes trace lines with section rows. Each TraceLineAdapterObject carries
 * an adapter type. Types 99 and 100 map to two prebuilt title views and 101 to a prebuilt
 * empty-state view. Any other type gets a showfootlistitemv2 row filled from its TraceLine with
 * cover, title, author icon, time, total distance and duration. The title and empty views are
 * inflated once in the constructor and returned unchanged for each row of their type; ordinary
 * rows reuse recycled views through a ViewHolder tag.
 */
package com.alnora.scqcs.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.image.RoundedImageView;
import com.alnora.scqcs.image.WallpaperUtil;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.trace.TraceLineAdapterObject;

import java.text.DecimalFormat;
import java.util.List;

public class CustomFootListViewAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	final List<TraceLineAdapterObject> dataSource;
	/**
	 * Shared empty-state view; getView resizes its ifempty block to the screen-width image box
	 * before returning it.
	 */
	public View layoutEmpty;
	View layoutTitle;
	View layoutNetworkTitle;
	/**
	 * Author picture, scaled to 120x120 once; if scaling throws it stays null and the user icon is
	 * cleared on every row.
	 */
	private Bitmap autherBmp;
	
	public CustomFootListViewAdapter(Context c, List<TraceLineAdapterObject> data) 
	{
		mContext = c;
		dataSource = data;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutEmpty = mInflater.inflate(R.layout.showfootlistitem_empty, null);
		layoutTitle = mInflater.inflate(R.layout.showfootlistitem_title, null);
		TextView tvTitle = (TextView)layoutTitle.findViewById(R.id.tv_myfootstep);
		if (tvTitle != null){
			tvTitle.setText(MyApp.getInstance().getApplicationContext().getString(R.string.myfootline));
		}
		layoutNetworkTitle = mInflater.inflate(R.layout.showfootlistitem_title, null);
		TextView tvTitle2 = (TextView)layoutNetworkTitle.findViewById(R.id.tv_myfootstep);
		if (tvTitle2 != null){
			tvTitle2.setText(MyApp.getInstance().getApplicationContext().getString(R.string.network_footline));
		}
		
		
		Bitmap bitmap = DefinitionAdv.makeAuthorPic(mContext);
		try {
			autherBmp=  WallpaperUtil.ScaleBitmap(bitmap, 120, 120);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getCount() 
	{
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public Object getItem(int position) 
	{
		if(dataSource == null || position < 0 || position >= dataSource.size())
			return null;
		
		return dataSource.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	
    /**
     * 1000 and up is divided by 1000 and gets spot_dist_km with at most two decimals (2500 gives
     * "2.5"); smaller values keep the spot_dist_mi unit.
     */
    public String FormatDistance(float fDistance)
    {
        DecimalFormat df = new DecimalFormat("0.##");
        float fResult = fDistance;
		String sUnit = "";
		
		if(fResult >= 1000.0f)
		{
			fResult = fResult/1000.0f;
			sUnit = mContext.getResources().getString(R.string.spot_dist_km);
		}
		else
		{
			sUnit = mContext.getResources().getString(R.string.spot_dist_mi);
		}	
		return df.format(fResult) + sUnit;
    }
	
    
	/**
	 * Input is seconds: 7260 gives iHour 2 and iMinute 1, so "2.1" with the hour string.
	 */
	public String FormatDuration_foot(int iDuration)
	{
		int iHour = iDuration/3600;
		int iMinute = (iDuration%3600)/60;
		int iSecond = iDuration%60;
		String strDuration;
		if (iHour>0){
			strDuration = iHour + "." + iMinute + mContext.getResources().getString(R.string.hour);
		}
		else{
			strDuration = iMinute + "." + iSecond + mContext.getResources().getString(R.string.minute);
		}
		return strDuration;
	}
	

	private class ViewHolder
	{
		private RoundedImageView mimageView;
		private TextView tvTitle;
		private TextView alltime;
		private TextView alldistance;
		private TextView systime;
		private TextView footplacename;
		private RelativeLayout rl_image;
		private ImageView ivUser_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		int width = DefinitionAdv.getScreenWidth();
		// Image boxes are screen width wide and width / dRatio tall, truncated to int.
		int height = (int)(width/DefinitionAdv.dRatio);
		TraceLineAdapterObject tadobj = dataSource.get(position);
		
		if (tadobj.getAdapterType() == 99){
			//title, no data
			convertView = layoutTitle;
		}else if (tadobj.getAdapterType() == 100){
			//network Title, no data
			convertView = layoutNetworkTitle;
		}else if (tadobj.getAdapterType() == 101){
			//no data
			RelativeLayout temp = ((RelativeLayout)layoutEmpty.findViewById(R.id.ifempty));
			if(temp != null)
			{
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height); ;
				temp.setLayoutParams(layoutParams);
			}
			convertView = layoutEmpty;
		}else{
			// A recycled view may be one of the shared title or empty views, which carry no
			// ViewHolder tag. holder then stays null and a fresh row is inflated instead of
			// overwriting the shared view.
			if(convertView != null)
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(holder == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.showfootlistitemv2, null);
				holder.mimageView = (RoundedImageView)convertView.findViewById(R.id.iv_ico);
				holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_spot_tile);
				holder.alltime = (TextView)convertView.findViewById(R.id.tv_spot_time);
				holder.alldistance = (TextView)convertView.findViewById(R.id.tv_spot_distance);
				holder.systime = (TextView)convertView.findViewById(R.id.systime);
				holder.footplacename = (TextView)convertView.findViewById(R.id.footplacename);
				holder.rl_image = (RelativeLayout)convertView.findViewById(R.id.rl_image);
				holder.ivUser_icon = (ImageView)convertView.findViewById(R.id.user_icon);
						
				// The image area is sized once, at inflation, since every ordinary row uses the
				// same box.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height); 
				holder.rl_image.setLayoutParams(layoutParams);
	
				convertView.setTag(holder);
			}
			
			TraceLine item =  tadobj.getTraceLine();
			String picpath = item.getFrontCoverName();
			Bitmap bmp = null;
			// Covers come from the image cache first; only type 103 rows fall back to downloading
			// from the cover URL, and other rows keep the def_load placeholder.
			if(picpath != null)
				bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(picpath);
			if(bmp != null)
				holder.mimageView.setImageBitmap(bmp);
			else
			{
				holder.mimageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.def_load));
				// network lines load their cover from the URL
				if (tadobj.getAdapterType() == 103)
					holder.mimageView.setUrl(item.getFrontCoverUrl(), item.getFrontCoverName(), R.drawable.def_load);
			}

			holder.tvTitle.setText(item.getLineTitle());
			holder.ivUser_icon.setImageBitmap(autherBmp);

			String times = DateUtil.gettimetake(item.getTimer());
			holder.systime.setText(times);
			String dis = FormatDistance(item.getSumDist());

			// The sum timer is divided by 1000 before formatting, which expects seconds: 3,900,000
			// becomes 3900 and shows as "1.5" with the hour string.
			String hmm=FormatDuration_foot((int)(item.getSumTimer()/1000L));
			holder.alltime.setText(hmm);
			holder.alldistance.setText(dis);
			holder.footplacename.setText(item.FormatDistance());
			
			
		}

        return convertView;
	}


}
