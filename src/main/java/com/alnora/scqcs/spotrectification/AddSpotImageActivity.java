/*
 * Third step of a four-step place-adding flow, where the user collects photos that are kept as
 * files in a shared temporary folder and shown in a one-row grid whose last tile opens the camera.
 * The grid is backed by the list of maps, which is filled from the folder at creation, grown by
 * camera results, pruned on delete and on resume, and redrawn through message 0 of the handler.
 * Camera photos pass from onActivityResult through cameraProcess, which renames them by content
 * hash. The next button and the back key each leave this step by starting a sibling activity and
 * finishing this one.
 */
package com.alnora.scqcs.spotrectification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.AlbumViewSmart;
import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.R;
import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.camera.CameraLibNative;
import com.alnora.scqcs.camera.CameraTools;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.dialog.CustomAlertDialog;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.BaseTools;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.ui.StatusBarTint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class AddSpotImageActivity extends BaseFragmentActivity implements OnClickListener{

	private static final String TAG = "SpotImageErrorActivity";
	public static final int ADDSPOTREMOVE = 1031;
	public static final int ADDSPOTREMOVE_RETURN = 1041;
	/**
	 * Also the code that makes the handler finish the activity after the upload broadcast reports
	 * success.
	 */
	public static final int HIDE_PROGRESS = 5887;
	public static final int SHOW_PROGRESS = 5886;
	SimpleAdapter ItemAdapter;
	/**
	 * Each entry holds one image's absolute path under the key "txt". The adapter, the preview
	 * launcher, deletion, the camera path and the existence check in onResume all read or change
	 * this list.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	TextView tvTitle;
	Dialog infoDialog;

	
	private Button btn_submit;
	private HorizontalScrollView hsImage;
	EditText edit_distance;
	GridView listView;
	ViewGroup.LayoutParams params;
	int itemWidth;
	int spacingWidth;
	
	/**
	 * Message 0 redraws the grid and scrolls the strip to its far right, where the add tile sits.
	 * It is sent after every change to the list.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				myAdapter.notifyDataSetChanged();
				hsImage.scrollTo(params.width, 0);
				break;
			case HIDE_PROGRESS:
				finish();
				break;
			}
		}
	};

	private CheckBox ckb_upload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();		
		setContentView(R.layout.layout_add_image);
		Display localDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		localDisplay.getMetrics(metrics);		
		// The width divided by dpi is integer division before the multiply, so for a 1080 px, 480
		// dpi screen it is 1080/480 = 2, times 6 = 12 px.
		int horizontalSpacing = (int) ((metrics.widthPixels/metrics.densityDpi)*6.0);
		// Continuing the example: (1080-12)/3-40 = 316 px wide. The height is then 316/3*4 = 105*4
		// = 420, a 3:4 tile.
		int iWidth2 = (metrics.widthPixels-horizontalSpacing)/3-40;	
		int iHeight = iWidth2/3*4;
		// Must be stored before initview, which reads imgWidthpx as the grid column width.
		DefinitionAdv.imgWidthpx = iWidth2;
		DefinitionAdv.imgHeightpx = iHeight;
		
		// The add-tile drawable's pixel size becomes the bound that the adapter uses for every
		// cached thumbnail.
		Bitmap bp = getBitmapFromResources(this, R.drawable.additem);
		iWidthSet = bp.getWidth();
		iHeightSet = bp.getHeight();
		
		// The list has to be filled before initview, since the grid width and column count are
		// computed from its size.
		initImgList();
		initview();
		initButtonReceiver();

	}

	
    @Override
    protected void onResume() {
        super.onResume();
        // 预览 (AlbumViewSmart) 中删除的图片不再留在网格里
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!new File((String) list.get(i).get("txt")).exists())
                list.remove(i);
        }
        handler.sendEmptyMessage(0);
    }

	/**
	 * Only plain files in the temp folder become entries, and subfolders are skipped. A null
	 * listing (folder unreadable) leaves the list empty. Their order follows File.listFiles, which
	 * guarantees none.
	 */
	private void initImgList() {
		FileUtil.folderExistOrCreate(DefinitionAdv.SUMMERPALACE_TEMP_PATH);//临时图片目录
		File f = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		File[] fList = f.listFiles();
		for (int i = 0; fList != null && i < fList.length; i++) {
			File fTmp = fList[i];
			if (fTmp.isFile()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("txt", fTmp.getAbsolutePath());				
				list.add(map);
			}
		}
	}
	
	private void initview() {
		
		ckb_upload = (CheckBox) findViewById(R.id.ckb_upload);	
		hsImage = (HorizontalScrollView)findViewById(R.id.hs_image);
		listView = (GridView) findViewById(R.id.list);
		DisplayMetrics outMetrics = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		params= listView.getLayoutParams();
		itemWidth = DefinitionAdv.imgWidthpx;
		spacingWidth =0;
		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);
		// One column per image plus one for the add tile, so everything stays in one row inside
		// the horizontal scroll view. For example, 3 images at 316 px with zero spacing give 4*316
		// = 1264 px.
		params.width = (itemWidth*(list.size()+1))+((list.size()+1)*spacingWidth);
		listView.setStretchMode(GridView.NO_STRETCH);
		listView.setNumColumns(list.size() + 1);
		listView.setHorizontalSpacing(spacingWidth);
		listView.setColumnWidth(itemWidth);
		listView.setLayoutParams(params);
		handler.sendEmptyMessage(0);
		
	}
	
	private void initActionBar(){
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_nextbtn);
		TextView txt_title = (TextView)actionBar.getCustomView().findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.txt_poi_add)+"(3/4)");
		ImageButton menu_back = (ImageButton)actionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BackPressed();				
			}
		});				
		btn_submit =(Button)actionBar.getCustomView().findViewById(R.id.btn_submit);
		btn_submit.setText(getString(R.string.next));
		btn_submit.setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View v) {
		// Passes the state of the upload checkbox on as "wifiupload", then finishes, so this step
		// is not on the back stack.
		if (v.getId() == btn_submit.getId()) {	// 顶部的按钮
			Intent intent = new Intent(this,AddSpotDescActivity.class);
			Bundle bundle = new Bundle();
			
			bundle.putBoolean("wifiupload", ckb_upload.isChecked());
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Used by both the action-bar back button and the hardware back key. It goes to the previous
	 * step explicitly and finishes this activity.
	 */
	private void BackPressed(){		
		Intent intent = new Intent(this,AddSpotLocationRangeActivity.class);
		startActivity(intent);
		finish();
	}
	
	public final class ViewHolders {
		public TextView grid_txt;
		public ImageView img;
		public TextView info;
		public Button viewBtn;
		public TextView title;
	}
	
	public void btnCamera()
	{
		startCamera(this);
	}
	
	/**
	 * Reports one more item than there are images. The final position is the add tile, and getItem
	 * returns null for it.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;
		
		public MyAdapter(Context c) {
			context = c;
		}
		
		public int getCount() {
			return (list != null) ? list.size() + 1 : 0;
		}

		public Object getItem(int position) {
			return ((list != null) && (position >= 0) && (position < list.size())) ? list.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled through the holder tag, so the visibility and listeners set below
			// are reapplied on each bind.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.add_spot_items_new, null);
				holder.iv_ico = (ImageView) convertView.findViewById(R.id.grid_img);
				holder.rctitle = (TextView) convertView.findViewById(R.id.rctitle);
				holder.retime = (TextView) convertView.findViewById(R.id.retime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The last position shows the add drawable and opens the camera. Every other position
			// shows the image at that index from the list.
			if(position == getCount()-1)
			{
				holder.rctitle.setVisibility(View.GONE);
				holder.iv_ico.setImageResource(R.drawable.additem);
				holder.iv_ico.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) {
						btnCamera();
					}
				});
			}
			else
			{
				try {
					HashMap<String, Object> map = list.get(position);
					if (map != null) {
						String strfile = (String) map.get("txt");
						holder.retime.setVisibility(View.GONE);
						holder.rctitle.setVisibility(View.GONE);
						ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
						// The bitmap is requested at the add tile's size, so image tiles match the
						// add tile.
						Bitmap bitmap =	mImageDownLoader.showCacheForFullBitmap(strfile, iWidthSet, iHeightSet);
						holder.iv_ico.setImageBitmap(bitmap);
					}
					holder.iv_ico.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v) {
							// The position is captured when the view is bound. Both the tap and
							// the long press act on the entry that was at this index then.
							browserFile(position);
						}
					});
					holder.iv_ico.setOnLongClickListener(new OnLongClickListener()
					{												
						@Override
						public boolean onLongClick(View v) {
							deleteFiles(position);
							return true;
						}
					});
				} catch (Exception ex) {

				}
			}

			return convertView;
		}
		
	}

	private CustomAlertDialog mInfoDialog;
	/**
	 * Only one dialog is tracked in mInfoDialog. An earlier one is dismissed before a new one
	 * replaces it.
	 */
	private void dismissInfoDialog() {
		if (mInfoDialog != null)
			mInfoDialog.dismiss();
	}
	
	private MyAdapter myAdapter;
	private class ViewHolder {
		ImageView iv_ico;
		TextView rctitle;
		TextView retime;
	}
	
	private int iWidthSet = 0;
	private int iHeightSet = 0;
	
	/**
	 * Asks for confirmation. On OK the file is deleted if it still exists, then the entry is
	 * removed and the grid redrawn. On Cancel the dialog just closes.
	 */
	private void deleteFiles(final int position)
	{
		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(this);
		String t1 = getResources().getString(R.string.del_item);
		Log.v("test", "t1 "+t1);

		mInfoDialog.setIcon(R.drawable.icon);		
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog.setPositiveClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				
				HashMap<String, Object> map = list.get(position);
				if (map != null) {
					String strTxt = (String) map.get("txt");
					File fCurFile = new File(strTxt);
					if (fCurFile.exists())
					{
						fCurFile.delete();
					}					
					list.remove(position);
					handler.sendEmptyMessage(0);
				}
				mInfoDialog.dismiss();
			}
		});
		mInfoDialog.setNegativeClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				mInfoDialog.dismiss(); 
			}
		});
		// A dialog is not shown once the activity is finishing, because its window would have no
		// live activity to attach to.
		if (!isFinishing()) {
			mInfoDialog.show();
		}		
	}
	
	/**
	 * Opens the preview on the tapped image with the full path list and deletion allowed. Images
	 * removed there are dropped from the grid by the file check in onResume.
	 */
	private void browserFile(int position)
	{
		try {
			Bundle bundle = new Bundle();
	        ArrayList<String> curlist = new ArrayList<String>();
	        for(int index=0;index<list.size();index++)
	        {
	        	String strTxt = (String) list.get(index).get("txt");
	        	curlist.add(strTxt);
	        }
			bundle.putInt("cur_index", position);
			bundle.putStringArrayList("cur_list", curlist);
			bundle.putBoolean("deletable", true);
			Intent localIntent = new Intent(this, AlbumViewSmart.class);
			localIntent.putExtras(bundle);
			startActivity(localIntent);
		} catch (Exception localException) {
			localException.printStackTrace();
	        
		}
	}
	
	/**
	 * Decodes the source scaled by width through OtherUtil. If that gives null, nothing is
	 * written. Otherwise it creates the destination's parent folders and writes a JPEG at quality
	 * 100. Exceptions are swallowed, and the finally block closes the stream only if the normal
	 * path did not already close it and set it to null.
	 */
	public static void doThumbnail(String strSrc,String strDest,int iSampleSize,int width,int height)
	{
		Bitmap mbitmap = null;
		FileOutputStream fos = null;
		try {
			 mbitmap = OtherUtil.getBitmapFromLargeWidth(strSrc, width);  
			 if(mbitmap==null)
			 {
				 return;
			 }
			 File fDest= new File(strDest);
			 if(!fDest.getParentFile().exists())
			 {
				 fDest.getParentFile().mkdirs();
			 }
		     fos = new FileOutputStream(fDest);
			 mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		     fos.flush();
		     fos.close();
		     fos=null;
		     mbitmap=null;		     
		} catch (Exception e) 
		{
        }finally{
			try {
				if(fos!=null){
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}
	
	//广播接收模块
	public ButtonBroadcastReceiver bReceiver;
	public SpotPlace sp;
	/**
	 * Listens for "Upload_Broadcast". The receiver is unregistered in onDestroy, which catches the
	 * exception thrown if it is no longer registered.
	 */
	public void initButtonReceiver()
	{
		bReceiver = new ButtonBroadcastReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
		Log.v("mingtest", "initButtonReceiver called");		
	}

	@Override
	protected void onDestroy() {		
		if (bReceiver != null) {
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to BackPressed. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackPressed();
		}
		return false;
	}
	
	public class ButtonBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Upload_Broadcast"))
			{
				// Only event type 259 is acted on: a success toast, then HIDE_PROGRESS, which
				// finishes the activity. A missing extra reads as 0 and is ignored.
				int id = intent.getIntExtra("Upload_Event_Type", 0);
				switch(id)
				{
					case 259:
						String strTmp = getResources().getString(R.string.txt_submit_success);
						Toast.makeText(AddSpotImageActivity.this, strTmp,
								Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(HIDE_PROGRESS);
						break;
				}
			}
		}
	}
	
	/**
	 * Whichever library launched the camera is kept. onActivityResult treats a null one as a
	 * reason to stop.
	 */
	private CameraLib myCameraLib = null;
	private CameraLibNative myCameraLibNative = null;

	private void startCamera(Context mContext) {
		Intent intent;
		Log.v("test", "BaseTools.getPhoneModel()=" + BaseTools.getPhoneModel());

		Log.v("test", "CameraTools.isOurCamera()=" + CameraTools.isOurCamera());
		// Request code 1001 marks the CameraLib path and 10022 the native path, and
		// onActivityResult switches on these codes. A null intent means no camera is launched.
		if (CameraTools.isOurCamera()) {
			myCameraLib = new CameraLib();
			intent = myCameraLib.startCameraIntent(mContext);
			if (intent != null)
				startActivityForResult(intent, 1001);
		} else {
			myCameraLibNative = new CameraLibNative();
			intent = myCameraLibNative.startCameraIntent(mContext);
			if (intent != null)
				startActivityForResult(intent, 10022);
		}

	}

	private String strCurCameraFileDest;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String strSaveImgPath = "";

		Log.e("test", "camera return requestCode:  " + requestCode);
		Log.e("test", "camera return resultCode:  " + resultCode);
		Log.e("test", "CamActivity.CAMERA_REQUEST:  1001");

		switch (requestCode) {
		case 1001:
			// A result code of 0 (RESULT_CANCELED) ends the handling without adding anything.
			if ((resultCode == 0) || myCameraLib == null)
				return;

			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// On this path the camera reports the saved file through the "tmpsavepath"
					// extra.
					strSaveImgPath = bundle.getString("tmpsavepath");
				}
			}
			break;
		case 10022:
			// The native library gets the raw result first. The photo is then read from its URI
			// with its rotation, bounded to 1440 by 1440, and saved into the temp folder, and the
			// in-memory bitmap is recycled once it is saved.
			if (myCameraLibNative != null)
				myCameraLibNative.onCameraIntentResult(this, resultCode, data);
			if ((resultCode == 0) || myCameraLibNative == null)
				return;

			Log.e("test", "strSaveImgPath1:  " + strSaveImgPath);

			try {
				FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
				Bitmap photo = CameraLib.zoomBitmapForUri(myCameraLibNative.photoUri, myCameraLibNative.rotateXDegrees, 1440, 1440,DefinitionAdv.iLargeMaxCollect);
				if (photo != null) {
					strSaveImgPath = CameraLib.newSavaBitmap(DefinitionAdv.SUMMERPALACE_TEMP_PATH, photo);
					photo.recycle();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}

		// For any other request code, or when no file was saved, the path stays empty.
		cameraProcess(strSaveImgPath);
	}

	/**
	 * The file is renamed to its MD5 plus ".jpg" in the temp folder, so the name depends on
	 * content. A failed move is only logged, and the entry is still added with the destination
	 * path.
	 */
	private void cameraProcess(String strSaveImgPath) {
		if (FileUtil.fileExist(strSaveImgPath)) {
			File file = new File(strSaveImgPath);

			String strImageMd5 = MD5Util.getFileMD5(file);
			strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH + strImageMd5 + ".jpg";

			if (file.exists()) {
				try {
					FileUtil.moveFile(strSaveImgPath, strCurCameraFileDest);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.v("test", "strSaveImgPath = " + strSaveImgPath);
				Log.v("test", "strCurCameraFileDest = " + strCurCameraFileDest);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("txt", strCurCameraFileDest);
				list.add(map);
				// Same width formula as in initview, in factored form: (0+316)*(n+1). The column
				// count is kept at n+1 so the grid stays one row.
				params.width = (spacingWidth+itemWidth)*(list.size()+1);
				listView.setNumColumns(list.size() + 1);
				listView.setLayoutParams(params);
				handler.sendEmptyMessage(0);
			}

		}
	}
	
}
