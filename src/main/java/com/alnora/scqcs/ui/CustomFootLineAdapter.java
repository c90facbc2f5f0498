/*
 * Binds the TraceAction records of one trace line, keyed by lineMd5, to foot_list_item rows in a
 * ListView. getView reuses rows through ViewHolder and clears each row's old state. It then shows
 * a cached or downloadable picture, an audio block with a play/pause icon and duration, the note,
 * time, spot label and, on the last row only, a back-to-top link. Clicks on a row's picture and
 * buttons go through buttonListener, which broadcasts the row position and an Item_* code app-wide
 * instead of calling back into this adapter. Only the back-to-top link uses
 * TopButtonPressListener.
 */
package com.alnora.scqcs.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.AudioUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.image.RoundedImageView;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TraceAction;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class CustomFootLineAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	final List<TraceAction> dataSource;
	/**
	 * When true, rows hide the delete, modify and cover buttons, and a picture missing from the
	 * cache is fetched from the share URL; when false, pictures come only from the cache.
	 */
	final boolean dataType;
	public TopButtonPressListener listener;
	/**
	 * Key of the trace line; each action's image and audio paths and the download URL are built
	 * from it.
	 */
	final String lineMd5;
	/**
	 * Template from R.string.tv_periphery; getView replaces its "$name" token with the item's spot
	 * tag.
	 */
	String sAgeFormat = "";
	
	public interface TopButtonPressListener{  
		public void onTopButtonPress();
	}
	
	public void setTopButtonPressListener(TopButtonPressListener mButtonPressListener)  
	{  
	  listener = mButtonPressListener;  
	}
	
    /**
     * Event codes set as tags on the matching row views and sent in the FOOT_LINE_EVENT_TYPE extra
     * of the click broadcast.
     */
    public final static int Item_Set_Cover = 1101;
    public final static int Item_Delete = 1102;
    public final static int Item_Modify = 1103;
    public final static int Item_ImageView = 1104;
    public final static int Item_Play = 1105;
    
	public CustomFootLineAdapter(Context c, List<TraceAction> data, String md5, boolean type)
	{
		mContext = c;
		dataSource = data;
		dataType = type;
		lineMd5 = md5;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		sAgeFormat = mContext.getResources().getString(R.string.tv_periphery);
	}

	@Override
	public int getCount() 
	{
		return dataSource == null? 0 : dataSource.size();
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
	 * Values of 1000 and up are divided by 1000 and get the spot_dist_km unit; smaller values keep
	 * the spot_dist_mi unit. "0.##" keeps at most two decimals, so 1534 gives "1.53" plus the km
	 * string and 250 gives "250" plus the other unit.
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
	 * Splits seconds into hours, minutes and seconds and joins the two leading parts with a dot.
	 * For example, 3900 gives "1.5" with the hour string and 125 gives "2.5" with the minute
	 * string; seconds are dropped once there are hours.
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
		private RoundedImageView img_icon;
		private TextView tv_location;
		private LinearLayout ll_totop;
		private TextView tv_note;
		private TextView tv_timer;
		private ImageView img_delete;
		private ImageView img_modify;
		private ImageView img_cover;
		private ImageView img_spot;
		private ImageView img_audio;
		private TextView tv_audio_info;
		private RelativeLayout layout_audio;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;
		int width = DefinitionAdv.getScreenWidth();
		int height = (int)(width/DefinitionAdv.dRatio);
		// A row is inflated only when none is recycled; its holder is stored as the row's tag, so
		// later binds skip the findViewById lookups.
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.foot_list_item, null);
			holder.img_icon = (RoundedImageView)convertView.findViewById(R.id.img_icon);
			holder.tv_location = (TextView)convertView.findViewById(R.id.tv_location);
			holder.ll_totop = (LinearLayout)convertView.findViewById(R.id.ll_totop);
			holder.tv_note = (TextView)convertView.findViewById(R.id.tv_note);
			holder.tv_timer = (TextView)convertView.findViewById(R.id.tv_timer);
			holder.img_delete = (ImageView)convertView.findViewById(R.id.img_delete);
			holder.img_modify = (ImageView)convertView.findViewById(R.id.img_modify);
			holder.img_cover = (ImageView)convertView.findViewById(R.id.img_covers);
			holder.img_spot = (ImageView)convertView.findViewById(R.id.img_spot);
			holder.img_audio = (ImageView)convertView.findViewById(R.id.img_audio);
			holder.tv_audio_info = (TextView)convertView.findViewById(R.id.tv_audio_info);
			holder.layout_audio = (RelativeLayout)convertView.findViewById(R.id.layout_audio);
			
			holder.img_icon.setTag(Item_ImageView);
			holder.img_delete.setTag(Item_Delete);
			holder.img_modify.setTag(Item_Modify);
			holder.img_cover.setTag(Item_Set_Cover);
			holder.img_audio.setTag(Item_Play);
			
			convertView.setTag(holder);
		}
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are rebuilt on every bind because a recycled row may now stand for a different
		// position.
		holder.img_icon.setOnClickListener(new buttonListener(holder, position));
		holder.img_delete.setOnClickListener(new buttonListener(holder, position));
		holder.img_modify.setOnClickListener(new buttonListener(holder, position));
		holder.img_cover.setOnClickListener(new buttonListener(holder, position));
		holder.img_audio.setOnClickListener(new buttonListener(holder, position));
		holder.ll_totop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(listener != null)
					listener.onTopButtonPress();
			}
		});
		
		TraceAction item =  dataSource.get(position);
		
		String audioPath = item.getActionAudioPath(lineMd5);
		// Picture and audio block are reset first, since a recycled row still holds the previous
		// item's image, size and visibility.
		holder.img_icon.setVisibility(View.GONE);
		holder.img_icon.setImageBitmap(null);
		holder.img_icon.setImageHeight(0);
		holder.layout_audio.setVisibility(View.GONE);
		if(dataType)
		{
			// INVISIBLE rather than GONE keeps the buttons' space, so the row layout does not
			// shift.
			holder.img_delete.setVisibility(View.INVISIBLE);
			holder.img_modify.setVisibility(View.INVISIBLE);
			holder.img_cover.setVisibility(View.INVISIBLE);
		}
		else
		{
			// Only type 0 items can be picked as cover.
			if(item.getType() == 0)
				holder.img_cover.setEnabled(true);
			else
				holder.img_cover.setEnabled(false);
		}
		
		if(item.getType() == 0)
		{
			// Type 0 items show the audio block only when a recording timestamp is set.
			if (item.getRecordTimeStamp()!=0)
				holder.layout_audio.setVisibility(View.VISIBLE);
			
			String picpath = item.getActionImagePath(lineMd5);
			Bitmap bmp = ImageDownLoader.getShareImageDownLoader().showCacheBitmap(picpath);
			if(bmp != null)
			{
				holder.img_icon.setVisibility(View.VISIBLE);
				holder.img_icon.setImageWidth(width);
				// Height keeps the bitmap's aspect ratio at full screen width; for example, an
				// 800x600 bitmap at width 1080 gets 600*1080/800 = 810.
				holder.img_icon.setImageHeight(bmp.getHeight()*width/bmp.getWidth());
				holder.img_icon.setImageBitmap(bmp);
			}
			else if(dataType)
			{
				holder.img_icon.setVisibility(View.VISIBLE);
				int resid = R.drawable.def_load;
				// The stored picture size, when known, sizes the view before the download so the
				// row height does not jump; a portrait size picks the def_load2 placeholder.
				if(item.getImageWidth() >= 1 && item.getImageHeight() >= 1)
				{
					holder.img_icon.setImageWidth(width);
					holder.img_icon.setImageHeight(item.getImageHeight()*width/item.getImageWidth());
				}
				if(item.getImageWidth() < item.getImageHeight())
					resid = R.drawable.def_load2;
				// The remote copy is fetched from share URL + lineMd5 + "/" + timestamp + ".jpg",
				// and setUrl is also given the local picpath.
				String url = DefinitionAdv.getShareUrl()+lineMd5+"/"+item.getTimeStamp()+".jpg";
				holder.img_icon.setUrl(url,picpath,resid);
			}
		}
		else if(item.getType() == 1)
		{
			holder.layout_audio.setVisibility(View.VISIBLE);
			// Type 1 items always show audio, read from an .amr file named by the timestamp under
			// this line's foot folder.
			audioPath = DefinitionAdv.getFootfolder()+lineMd5+File.separator+item.getTimeStamp()+".amr";
		}
		
		// The pause icon appears only when the shared player's current path matches this row's
		// audio path, ignoring case, and its state() returns 1; every other row shows play.
		if(RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(audioPath) && 
				RingPlayer.getShareRingPlayer().state() == 1)
			holder.img_audio.setImageResource(R.drawable.re_pause);
		else
			holder.img_audio.setImageResource(R.drawable.re_play);
		
		if(holder.layout_audio.getVisibility() == View.VISIBLE)
		{
			// Duration is read from the audio file only for rows whose audio block is visible;
			// other rows get an empty label.
			int iDuration = AudioUtil.getAudioDuration(audioPath);
			holder.tv_audio_info.setText(AudioUtil.getDurationFormat(iDuration));
		}
		else 
			holder.tv_audio_info.setText("");
		
		holder.tv_note.setText(item.getActionNote());
		
		holder.tv_timer.setText(DateUtil.getFootLineTimeString(item.getTimeStamp()));
		
		// The tags "DefSpotTag" and "NoFindSpotTag" both hide the spot icon and location text.
		if(!item.getSpotTag().equalsIgnoreCase("DefSpotTag") && 
				!item.getSpotTag().equalsIgnoreCase("NoFindSpotTag"))
		{
			holder.img_spot.setVisibility(View.VISIBLE);
			holder.tv_location.setVisibility(View.VISIBLE);
			holder.tv_location.setText(sAgeFormat.replace("$name", item.getSpotTag()));
		}
		else 
		{
			holder.img_spot.setVisibility(View.GONE);
			holder.tv_location.setVisibility(View.GONE);
		}
        
		// The back-to-top link appears only on the last row, where size - position is 1.
		if(dataSource.size() - position == 1)
			holder.ll_totop.setVisibility(View.VISIBLE);
		else
			holder.ll_totop.setVisibility(View.GONE);
		
		return convertView;
	}
	
	/**
	 * Holds the position and holder captured at bind time, so a click reports the position the row
	 * showed when it was bound.
	 */
	class buttonListener implements View.OnClickListener
	{
		private int position;
		private ViewHolder mViewHolder;
		
		public buttonListener(ViewHolder view, int pos)
		{
			position = pos;
			mViewHolder = view;
		}

		@Override
		public void onClick(View view) 
		{
			int tag = -1;
			// Maps the clicked view's id to its Item_* code; any other id leaves -1, and then
			// nothing is sent.
			switch (view.getId()) 
			{
				case R.id.img_delete:
					tag = Item_Delete;
					break;
				case R.id.img_modify:
					tag = Item_Modify;
					break;
				case R.id.img_icon:
					tag = Item_ImageView;
					break;
				case R.id.img_covers:
					tag = Item_Set_Cover;
					break;
				case R.id.img_audio:
					tag = Item_Play;
					break;
				default:
					break;
			}
			
			if(tag != -1)
			{
				// The row event goes out as an app-wide broadcast carrying type 1015, the row
				// position and the Item_* code.
				Intent mIntent = new Intent("WEB_INTERFACE_EVNET");
                mIntent.putExtra("WEBINFTERFACE_TYPE", 1015);
                mIntent.putExtra("FOOT_LINE_EVENT_ID", position);
                mIntent.putExtra("FOOT_LINE_EVENT_TYPE", tag);
                MyApp.getInstance().sendBroadcast(mIntent);
                
                // The play icon flips at once, before the player reacts: pause if the player's
                // current path differs from this item's audio path, play if it is already that
                // path.
                if(tag == Item_Play)
                {
                	String audioPath = dataSource.get(position).getActionAudioPath(lineMd5);
                	if(!RingPlayer.getShareRingPlayer().currentPlayPath.equalsIgnoreCase(audioPath))
                		mViewHolder.img_audio.setImageResource(R.drawable.re_pause);
                	else
                		mViewHolder.img_audio.setImageResource(R.drawable.re_play);
                }
			}
		}
	}

}
