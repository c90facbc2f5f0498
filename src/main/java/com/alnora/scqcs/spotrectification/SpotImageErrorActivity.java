/*
 * Lets the user gather photos for one spot, taken with a camera or picked from the gallery, and
 * shows them in a single-row grid that always ends with an "add" tile. Each picture is staged in
 * the temp folder under the MD5 of its contents, and the shared `list` of maps holds its path
 * under the key "txt". The adapter, the delete dialog, `onResume` and the submit path all read or
 * change that same list. On submit it saves the guest's name and contact, copies every picture
 * into the spot folder and the upload folder, and writes a JSON description file.
 * `HttpMultipartPost` then sends the queued files, and the activity finishes when an upload
 * broadcast reports success, or at once when nothing is queued.
 */
package com.alnora.scqcs.spotrectification;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.AlbumViewSmart;
import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.camera.CameraLib;
import com.alnora.scqcs.camera.CameraLibNative;
import com.alnora.scqcs.camera.CameraTools;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.dialog.CustomAlertDialog;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.BaseTools;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.ImageUtil;
import com.alnora.scqcs.happytour.utils.MD5Util;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.ui.StatusBarTint;
import com.alnora.scqcs.upload.HttpMultipartPost;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpotImageErrorActivity extends BaseFragmentActivity implements View.OnClickListener
{
	private final static String TAG = "SpotImageErrorActivity";

	public static final int SHOW_PROGRESS = 5886;
	/**
	 * The handler answers this code by finishing the activity; it is sent by the upload receiver
	 * on success and by `uploadToServer` when nothing is queued.
	 */
	public static final int HIDE_PROGRESS = 5887; 

	public static final int ADDSPOTREMOVE = 1031;
	public static final int ADDSPOTREMOVE_RETURN = 1041;

	SimpleAdapter ItemAdapter;
	Dialog infoDialog;

	GridView listView;
	/**
	 * Grid geometry: `itemWidth` is the column width, `spacingWidth` the gap, and `params` the
	 * grid's layout params, whose width is recomputed as the list grows.
	 */
	int spacingWidth;
	int itemWidth;
	ViewGroup.LayoutParams params;

	HttpMultipartPost post;

	public SpotPlace sp;
	TextView tvTitle;
	EditText edit_distance;
	public ButtonBroadcastReceiver bReceiver;

	private CustomAlertDialog mInfoDialog;
	private HorizontalScrollView hsImage;
	private MyAdapter myAdapter;
	private ArrayList<HashMap<String, Object>> list;
	private EditText et_nickname, et_email;
	private CheckBox ckb_upload;
	private InputMethodManager imm;

	private Button btn_submit;

	private Dialog selectPictureDialog;

	/**
	 * What 0 does: refreshes the adapter and then scrolls to `params.width`, the grid's full
	 * width, so the scroll view ends up at its far right, where the add tile sits.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_PROGRESS:
				finish();
				break;

			case 0:
				myAdapter.notifyDataSetChanged();
				hsImage.scrollTo(params.width, 0);
				break;
			}
		}
	};

	private ProgressDialog waitDialog = null;

	/**
	 * Size of the add-tile drawable; picture thumbnails are decoded to this size so they match
	 * that tile.
	 */
	private int iWidthSet = 0;
	private int iHeightSet = 0;
	/**
	 * Index 0 is the nickname and index 1 the contact; it is filled from saved guest info,
	 * refreshed by `saveGuestInfo`, and read when the JSON is built.
	 */
	private String[] strUserInfo = new String[2];
	private int spotId = -1;

	/**
	 * The spot's onsite folder; file names are appended to it without a separator, so it is
	 * expected to end with one.
	 */
	private String mSpotRawFolder = "";
	
	/**
	 * Set by `startCamera` on the matching branch; `onActivityResult` checks these for null before
	 * using a result.
	 */
	private CameraLib myCameraLib = null;

	private CameraLibNative myCameraLibNative = null;

	/**
	 * Closes any earlier dialog before `deleteFiles` replaces the field, so an older dialog is not
	 * left open.
	 */
	private void dismissInfoDialog() {
		if (mInfoDialog != null) {
			mInfoDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initActionBar();
		setContentView(R.layout.layout_image_error);

		// All setup below runs only when extras are present; `getInt` gives 0 when "spotId" is
		// absent.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			spotId = bundle.getInt("spotId");		
			MyApp.saveLog("spotid" + spotId, "spot.log");
			sp = (SpotPlace) bundle.getSerializable("spotPlace");
			
			// When the SpotPlace was not passed directly, it is looked up by spotId. It is taken
			// only when the coordinate's tag is a SpotPlace.
			if(sp == null){
				GeoCoordinate coord = MyApp.getSpotForTourId(spotId);
				if(coord!=null && coord.getTag() instanceof SpotPlace)
					sp = (SpotPlace) coord.getTag();
			}
			// With no spot there is nothing to attach pictures to, so the activity closes and
			// skips all view and receiver setup.
			if (sp == null) {
				finish();
				return;
			}
			
			mSpotRawFolder = sp.getOnsitePath();

			Display mDisplay = getWindowManager().getDefaultDisplay();
			DisplayMetrics mDisplayMetrics = new DisplayMetrics();
			mDisplay.getMetrics(mDisplayMetrics);

			// `widthPixels / densityDpi` is integer division done before the multiply, e.g. 1080 /
			// 480 = 2, times 6.0 gives 12.
			int horizontalSpacing = (int) ((mDisplayMetrics.widthPixels
					/ mDisplayMetrics.densityDpi * 6.0));

			// With 1080 px and a spacing of 12: (1080 - 12) / 3 - 40 = 316, and the height is (316
			// / 3) * 4 = 105 * 4 = 420, giving about a 3:4 tile.
			int iWidth2 = (mDisplayMetrics.widthPixels - horizontalSpacing) / 3
					- 40;
			int iHeight = (iWidth2 / 3) * 4;

			// Stored in shared static fields; `initview` reads `imgWidthpx` as the column width,
			// so these must be set before it runs.
			DefinitionAdv.imgWidthpx = iWidth2;
			DefinitionAdv.imgHeightpx = iHeight;

			Bitmap bp = getBitmapFromResources(this, R.drawable.additem);
			iWidthSet = bp.getWidth();
			iHeightSet = bp.getHeight();

			// A cancelable spinner; its cancel button has an empty listener, so pressing it only
			// closes the dialog.
			waitDialog = new ProgressDialog(this);
			waitDialog.setTitle(getResources().getText(
					R.string.txt_gps_recording));
			waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			waitDialog.setCancelable(true);

			waitDialog.setButton(getResources().getText(R.string.btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			initview();
			initButtonReceiver();

			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

			// Clears the temp folder where camera and gallery images are staged, before this
			// session adds any; a failure is only logged.
			try {
				FileUtil.delAllFile(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Built once and shown again each time the add tile is pressed.
			selectPictureDialog = initSelectPictureDialog();
		}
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

	private void initview() {
		ckb_upload = (CheckBox) findViewById(R.id.ckb_upload);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);

		// Blank stored values leave the fields empty, so the layout's own defaults stay; the array
		// is indexed at 0 and 1, so it must have both entries.
		strUserInfo = MyApp.ReadGuestInfo();
		if (!strUserInfo[0].trim().equals("")) {
			et_nickname.setText(strUserInfo[0]);
		}
		if (!strUserInfo[1].trim().equals("")) {
			et_email.setText(strUserInfo[1]);
		}

		hsImage = (HorizontalScrollView) findViewById(R.id.hs_image);

		list = new ArrayList<HashMap<String, Object>>();
		listView = (GridView) findViewById(R.id.list);

		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		params = listView.getLayoutParams();
		itemWidth = DefinitionAdv.imgWidthpx;
		spacingWidth = 0;

		myAdapter = new MyAdapter(this);
		listView.setAdapter(myAdapter);

		// The width is one column per picture plus the add tile. When the list is empty, as here,
		// it is just `itemWidth`; with two pictures, a width of 316 and a spacing of 0, it is 3 *
		// 316 = 948.
		params.width = itemWidth * (list.size() + 1) + (list.size() + 1)
				* spacingWidth;

		// No stretching and a column count of size + 1 keep every tile in a single row, so the
		// enclosing `HorizontalScrollView` is what scrolls.
		listView.setStretchMode(GridView.NO_STRETCH);
		listView.setNumColumns(list.size() + 1);
		listView.setHorizontalSpacing(spacingWidth);
		listView.setColumnWidth(itemWidth);

		listView.setLayoutParams(params);

		handler.sendEmptyMessage(0);
	}

	/**
	 * Sets up a custom action bar: the back button runs `onBackPressed`, and the submit button is
	 * routed to this activity's `onClick`.
	 */
	private void initActionBar() {
		StatusBarTint.tintActivity(this);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);

		final TextView txt_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.txt_title_add_image));

		ImageButton menu_back = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_submit = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The order matters: guest info is saved before `uploadToServer` builds the JSON from
		// `strUserInfo`, and the pictures are copied into the upload folder before the upload
		// names its paths from that folder.
		if (v.getId() == btn_submit.getId()) {

			// 如果没有上传照片的话，提示提交失败
			if (list.size() == 0) {
				Toast.makeText(
						this,
						getResources().getString(R.string.txt_one_image_warning),
						Toast.LENGTH_LONG).show();
			} else {
				
				GlobalParam.tourDataUpdate(10);
				
				handler.sendEmptyMessage(SHOW_PROGRESS);
				
				// Hides the keyboard from both input fields before the screen moves on.
				imm.hideSoftInputFromWindow(et_nickname.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_email.getWindowToken(), 0);

				saveGuestInfo();

				// Keeps a local copy in the spot folder as well as the one queued for upload.
				saveMediaFile(mSpotRawFolder);
				
				String strTmp = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
				saveMediaFile(strTmp);
				
				uploadToServer();
				
				Log.i(TAG, "325行：有没有执行到此去取消界面");
			}
		}
	}
	
	/**
	 * Opens the camera/album chooser.
	 */
	public void btnCamera() {
		SelectImage();
	}

	/**
	 * Gallery pick; the result comes back to `onActivityResult` under request code 10023.
	 */
	public void startLocalImage() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, 10023);
	}

	/**
	 * Creates the folder if it is missing, then copies each listed picture into it under its own
	 * file name. A failed copy is logged and the loop goes on to the next picture.
	 */
	private void saveMediaFile(String strSpotRawFolder) {
		try {

			if (!FileUtil.fileExist(strSpotRawFolder)) {
				FileUtil.createFolders(strSpotRawFolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int index = 0; index < list.size(); index++) {
			String strTxt = (String) list.get(index).get("txt");
			File fCurSrc = new File(strTxt);

			Log.v(TAG, "index = " + index + " Orignal = "
					+ fCurSrc.getAbsolutePath());
			Log.v(TAG, "index = " + index + " dest = " + strSpotRawFolder
					+ fCurSrc.getName());

			try {
				FileUtil.copyFile(fCurSrc.getAbsolutePath(), strSpotRawFolder
						+ fCurSrc.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				FileUtil.copyFile(fCurSrc.getAbsolutePath(), strSpotRawFolder
						+ fCurSrc.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	private void uploadToServer() {
		// With status 1, both the JSON and the pictures are queued. With status 2, the JSON is
		// queued, and the pictures only when the checkbox is unchecked. With any other status
		// nothing is queued, though the JSON file is still written locally.
		boolean isUpload = false;
		boolean isUploadImg = false;
		int networkStatus = MyApp.checkNetworkStatus();
		if (networkStatus == 1) {
			isUpload = true;
			isUploadImg = true;
		} else if (networkStatus == 2) {
			isUpload = true;								
			if (!ckb_upload.isChecked()) {
				isUploadImg = true;
			}
		}

		String strImageUploadFolder = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH;
		String strImgJson = "\"Img\":[";

		List<String> listUpload = new ArrayList<String>();

		for (int index = 0; index < list.size(); index++) {
			HashMap<String, Object> map = list.get(index);
			String strTxt = (String) map.get("txt");
			File fTmp = new File(strTxt);
			String strFPath = strImageUploadFolder + fTmp.getName();
			// Only names ending in "JPG", in any case, are listed; the paths point into the upload
			// folder, where `saveMediaFile` has already copied them.
			if (strFPath.toUpperCase().endsWith("JPG")) {
				if (isUploadImg)
					listUpload.add(strFPath);

				if (index > 0)
					strImgJson += ",";
				// For pictures a.jpg and b.jpg this builds `"Img":[{"name": "a.jpg"},{"name":
				// "b.jpg"}]`.
				strImgJson += "{\"name\": \"" + fTmp.getName() + "\"}";
			}
		}

		strImgJson += "]";

		String jsonOutput = getImgUploadJson(sp, strImgJson);		
		String strSavePathTmp = DefinitionAdv.SUMMERPALACE_RAW_IMAGE_FILE;
		// `saveFileInfo` may add a suffix to avoid overwriting, so its returned path, not the
		// planned one, is what gets queued.
		String strSavePath = saveFileInfo(strSavePathTmp, jsonOutput);

		if (isUpload)
			listUpload.add(strSavePath);

		for (int i = 0; i < listUpload.size(); i++) {
			Log.v("test", "i=" + i + " listImg=" + listUpload.get(i));
		}

		// With an empty queue the activity finishes right away; otherwise finishing waits for the
		// success broadcast.
		if (listUpload.size() > 0) {
			post = new HttpMultipartPost(this, listUpload);
			post.execute();
		} else {
			handler.sendEmptyMessage(HIDE_PROGRESS);
		}
	}

	/**
	 * Builds the JSON text by string joining. The string values are quoted and escaped.
	 */
	private String getImgUploadJson(SpotPlace sp, String strImgJson) {
		// `strImgJson` is already a complete `"Img":[...]` member and is spliced in as the last
		// field. The folder name is written without quotes, as a bare value after "id".
		String strPackageName = MyApp.getInstance().getPackageName();
		String jsonOutput = "{" + "\"packagename\":" + JSONObject.quote(strPackageName) + ","
				+ "\"name\":" + JSONObject.quote(sp.getName()) + "," + "\"id\":"
				+ sp.getFoldername() + "," + "\"authorname\":" + JSONObject.quote(strUserInfo[0])
				+ "," + "\"authorcontact\":" + JSONObject.quote(strUserInfo[1]) + "," + "\"mobileid\":" 
				+ JSONObject.quote(MyApp.getInstance().getDeviceId_2 ())
				+ "," 
				+ strImgJson
				+ "}";

		return jsonOutput;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			SpotImageErrorActivity.this.onBackPressed();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for confirmation; on OK it deletes the picture's file from disk, removes its entry at
	 * `position` and refreshes the grid. The position is the one the tile was bound with.
	 */
	private void deleteFiles(final int position)
	{

		dismissInfoDialog();
		mInfoDialog = new CustomAlertDialog(SpotImageErrorActivity.this);

		String t1 = getResources().getString(R.string.del_item);
		Log.v("test", "t1 " + t1);
		mInfoDialog.setIcon(R.drawable.icon);
		mInfoDialog.setMessage(t1);
		mInfoDialog.setPositiveName(R.string.btn_ok);
		mInfoDialog.setNegativeName(R.string.text_dialog_cancle);
		mInfoDialog
				.setPositiveClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, Object> map = list.get(position);
						if (map != null) {
							String strTxt = (String) map.get("txt");
							File fCurFile = new File(strTxt);
							if (fCurFile.exists())
								fCurFile.delete();

							list.remove(position);
							handler.sendEmptyMessage(0);
						}
						mInfoDialog.dismiss();
					}
				});

		mInfoDialog
				.setNegativeClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mInfoDialog.dismiss();
					}
				});

		// Avoids showing a dialog on an activity that is already closing.
		if (!SpotImageErrorActivity.this.isFinishing()) {
			mInfoDialog.show();
		}
	}

	public final class ViewHolders {

		public ImageView img;
		public TextView title;
		public TextView info;
		public Button viewBtn;
		public TextView grid_txt;
	}

	/**
	 * Adapts `list` into grid tiles: one per picture, plus a final add tile.
	 */
	private class MyAdapter extends BaseAdapter {

		private Context context;

		public MyAdapter(Context c) {
			context = c;
		}

		public int getCount() {

			// The extra 1 is the add tile; a null list gives no tiles at all.
			return list != null ? list.size() + 1 : 0;
		}

		public Object getItem(int position) {

			// The add tile's position has no backing map, so it returns null.
			return list != null && position >= 0 && position < list.size() ? list
					.get(position) : null;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			// Reuses views: a new view stores its holder in its tag, and a recycled one reads it
			// back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.add_spot_items_new, null);

				holder.iv_ico = (ImageView) convertView
						.findViewById(R.id.grid_img);
				holder.rctitle = ((TextView) convertView
						.findViewById(R.id.rctitle));
				holder.retime = ((TextView) convertView.findViewById(R.id.retime));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last position is always the add tile; its text is hidden and a click opens the
			// chooser.
			if (position == getCount() - 1) {
				holder.rctitle.setVisibility(View.GONE);
				holder.iv_ico.setImageResource(R.drawable.additem);

				holder.iv_ico.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						btnCamera();
					}
				});
			} else {
				try {
					HashMap<String, Object> map = (HashMap<String, Object>) list
							.get(position);
					if (map != null) {
						String strfile = (String) map.get("txt");        
						// Picture tiles show only the image and hide both text views.
						holder.retime.setVisibility(View.GONE);
	 					holder.rctitle.setVisibility(View.GONE);
						ImageDownLoader mImageDownLoader = ImageDownLoader
								.getShareImageDownLoader();

						// The thumbnail is decoded from the file at the add tile's size, through
						// the shared downloader's cache.
						Bitmap bitmap = mImageDownLoader.showCacheForFullBitmap(
								strfile, iWidthSet, iHeightSet);
	  					holder.iv_ico.setImageBitmap(bitmap);
					}				
					
		            // A tap opens the viewer at this picture; a long press offers to delete it.
		            holder.iv_ico.setOnClickListener(new View.OnClickListener() {
						
						public void onClick(View view) {
							browserFile(position);
						}
					});

					holder.iv_ico.setOnLongClickListener(new View.OnLongClickListener() {

						public boolean onLongClick(View view) {
							deleteFiles(position);
							// Returning true consumes the long click, so no click follows it.
							return true;
						}
					});
				} catch (Exception e) {

				}
			}
			return convertView;
		}
	}


	private class ViewHolder {
		ImageView iv_ico;
		TextView rctitle,retime;
	}

	/**
	 * Passes every staged path, the tapped index and a deletable flag to the viewer; pictures
	 * deleted there drop out of the list in `onResume`, because their files no longer exist.
	 */
	private void browserFile(int position) {
		try {
			Bundle bundle = new Bundle();
			ArrayList<String> curlist = new ArrayList<String>();

			for (int index = 0; index < list.size(); index++) {
				String strTxt = (String) list.get(index).get("txt");;
				curlist.add(strTxt);
			}

			bundle.putInt("cur_index", position);
			bundle.putStringArrayList("cur_list", curlist);
			bundle.putBoolean("deletable", true);
			Intent localIntent = new Intent(SpotImageErrorActivity.this, AlbumViewSmart.class);
			localIntent.putExtras(bundle);
			startActivity(localIntent);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Decodes the source scaled to `width`, creates the destination's parent folders and writes a
	 * JPEG at quality 100. A null bitmap returns without writing anything, any exception ends the
	 * write silently, and the stream is closed in `finally` either way.
	 */
	public static void doThumbnail(String strSrc, String strDest, int iSampleSize, int width, int height) {
		FileOutputStream fos = null;

		try {
			Bitmap mbitmap = OtherUtil.getBitmapFromLargeWidth(strSrc, width);

			if (mbitmap == null){
				return;
			}

			File fDest = new File(strDest);

			if(!fDest.getParentFile().exists()){
				fDest.getParentFile().mkdirs();
			}

			fos = new FileOutputStream(fDest);
			mbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} catch (Exception ex) {
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static Bitmap getBitmapFromResources(Activity act, int resId) {
	    Resources res = act.getResources();
	    return BitmapFactory.decodeResource(res, resId);
	}
	
	/**
	 * Makes sure the spot folder exists, then writes the content as UTF-8. If a file with that
	 * name is already there, a random number from 0 to 9999 is appended, e.g. "x.txt" becomes
	 * "x.txt.4821". Returns the path that was actually written.
	 */
	private String saveFileInfo(String strUploadFName, String strContent) {
		try {

			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String strSavePath = mSpotRawFolder + strUploadFName;
		if (FileUtil.fileExist(strSavePath)) {
			strSavePath = strSavePath + "."
					+ (int) (Math.random() * 10000.0);
		}

		FileHandler.saveFile(strSavePath, strContent, "UTF-8");
		
		return strSavePath;
	}
	
	private void saveGuestInfo() {
		// Appending "" turns each field's text into a `String` before it is stored.
		strUserInfo[0] = et_nickname.getText() + "";
		strUserInfo[1] = et_email.getText() + "";
		MyApp.SaveGuestInfo(strUserInfo);
	}
	
	/**
	 * Listens for "Upload_Broadcast"; the registration is undone in `onDestroy`.
	 */
	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
		
        Log.v("mingtest", "initButtonReceiver called");		
	}
	
	public class ButtonBroadcastReceiver extends BroadcastReceiver 
	{

		@Override
		public void onReceive(Context context, Intent intent) 
		{
	        if (intent.getAction().equals("Upload_Broadcast")) {      
	        	// Only event type 259 is acted on, with a success toast followed by
	        	// `HIDE_PROGRESS`; any other value, including the default 0 when the extra is
	        	// missing, is ignored.
	        	int id = intent.getIntExtra("Upload_Event_Type", 0);
	        	
	            switch (id) {  
	            case 259: {
	            	{
		            	String strTmp = getResources().getString(R.string.txt_submit_success);
		                Toast.makeText(SpotImageErrorActivity.this, strTmp, Toast.LENGTH_SHORT).show();
		                
		                handler.sendEmptyMessage(HIDE_PROGRESS);		                
	            	}
	                
	            } break;
	                
	            default: break;      
	            }       
	        }      
		}

	}
	
	@Override
    protected void onDestroy() {
 

		// The receiver is null when `onCreate` stopped early, so unregistering is skipped then;
		// any failure to unregister is only logged.
		if (bReceiver != null) {
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		super.onDestroy();
	}
	
	
	/**
	 * Starts one of two capture paths, each with its own request code, and keeps the library
	 * instance in a field so `onActivityResult` can use it.
	 */
	private void startCamera(Context mContext) {
		Intent intent;
		Log.v("test", "BaseTools.getPhoneModel()=" + BaseTools.getPhoneModel());
		Log.v("test", "CameraTools.isOurCamera()=" + CameraTools.isOurCamera());
		if (CameraTools.isOurCamera()) {
			//调用自定义相机界面
			myCameraLib = new CameraLib();
			intent = myCameraLib.startCameraIntent(mContext);
			if (intent != null){
				startActivityForResult(intent, 1001);
			}
		} else {
			//使用系统相机
			myCameraLibNative = new CameraLibNative();
			intent = myCameraLibNative.startCameraIntent(mContext);
			if (intent != null){
				startActivityForResult(intent, 10022);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String strSaveImgPath = "";
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("test", "camera return requestCode:  " + requestCode);
		Log.e("test", "camera return resultCode:  " + resultCode);
		Log.e("test", "CamActivity.CAMERA_REQUEST:  1001");
		Bundle bundle;
		switch(requestCode){
		case 1001:
			if (resultCode != RESULT_CANCELED && myCameraLib != null){
				if (data != null){
					bundle = data.getExtras();
					if (bundle != null){
						strSaveImgPath = bundle.getString("tmpsavepath");
					}
				}
			}else{
				return;
			}
			break;
			
			
		case 10022:
			if (myCameraLibNative != null)
				myCameraLibNative.onCameraIntentResult(this, resultCode, data);
			if (resultCode != RESULT_CANCELED && myCameraLibNative != null) {	
				Log.e("test", "strSaveImgPath1:  " + strSaveImgPath);				
				try {
					FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
					Bitmap photo  = CameraLib.zoomBitmapForUri(myCameraLibNative.photoUri,
							myCameraLibNative.rotateXDegrees, 1440, 1440, DefinitionAdv.iLargeMaxCollect);									
 
					if (photo != null) {
						strSaveImgPath = CameraLib.newSavaBitmap(DefinitionAdv.SUMMERPALACE_TEMP_PATH, photo);										
						photo.recycle();									
					}						

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			break;
			
		case 10023:
			if (resultCode != RESULT_CANCELED) 
			{	 
				Log.v("mingming", "camera local returned");
				
 				Uri uri = data.getData();
 				Log.e("mingming", uri.toString());
 				ContentResolver cr = this.getContentResolver();
 				try {
 					Bitmap photo = BitmapFactory.decodeStream(cr.openInputStream(uri));
 					
 					if (photo != null) {
 						Log.v("mingming", "image = " + photo.getWidth() + " " + photo.getHeight() );
 						
 						photo = ImageUtil.resizeBitmapByHeight(photo, 1440, false);
 										
 						if (photo != null) {
 							// The gallery copy is saved under a random number, up to 10000000,
 							// with a .jpg extension in the temp folder; `cameraProcess` renames it
 							// next.
 							strSaveImgPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + (int)(Math.random() * 10000000 )  + ".jpg";
 							ImageUtil.saveMyBitmap(photo, strSaveImgPath, "jpg");
 							Log.v("mingming", "file path " + strSaveImgPath);
 							photo.recycle();									
 						}													
 					}
				} catch (FileNotFoundException e) {
					Log.e("Exception", e.getMessage(),e);
				}
			}else{
				return;
			}
			break;
			
		default:
			break;
		}
		
		cameraProcess(strSaveImgPath);
	}
	
	/**
	 * Moves the saved image to the temp folder under the MD5 of its contents plus ".jpg", adds
	 * that path to the list and widens the grid by one column. Adding the same picture twice gives
	 * two entries that point at one file. A failed move is only logged.
	 */
	private void cameraProcess(String strSaveImgPath) {
		if (FileUtil.fileExist(strSaveImgPath)) {
			File file = new File(strSaveImgPath);
			String strImageMd5 = MD5Util.getFileMD5(file);
			strCurCameraFileDest = DefinitionAdv.SUMMERPALACE_TEMP_PATH+ strImageMd5 + ".jpg";
			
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
								
				// Same sizing as `initview`: with an item width of 316 and two pictures, the width
				// is 316 * 3 = 948 across 3 columns.
				params.width = (spacingWidth + itemWidth) * (list.size() + 1);				
				listView.setNumColumns(list.size() + 1);								
				listView.setLayoutParams(params);
				
				handler.sendEmptyMessage(0);
			}
		}
	}

	private void SelectImage() {
		selectPictureDialog.show();
	}

	/**
	 * The MD5-named destination of the most recently added picture.
	 */
	private String strCurCameraFileDest;

	/**
	 * A chooser with camera, album and cancel options; every option, cancel included, closes the
	 * dialog after its action.
	 */
	private Dialog initSelectPictureDialog() {
		final Dialog alertDialog = new Dialog(this, R.style.total_material_design_alert_dialog);

		View view = getLayoutInflater().inflate(R.layout.view_dialog_take_picture, null);
		alertDialog.setContentView(view);

		LinearLayout ll_camera = (LinearLayout) view.findViewById(R.id.ll_camera);
		LinearLayout ll_album = (LinearLayout) view.findViewById(R.id.ll_album);
		LinearLayout ll_cancel = (LinearLayout) view.findViewById(R.id.ll_cancel);

		View.OnClickListener pictureOptionListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.ll_camera:
						startCamera(SpotImageErrorActivity.this);
						break;
					case R.id.ll_album:
						startLocalImage();
						break;
				}
				alertDialog.dismiss();
			}
		};
		ll_camera.setOnClickListener(pictureOptionListener);
		ll_album.setOnClickListener(pictureOptionListener);
		ll_cancel.setOnClickListener(pictureOptionListener);

		return alertDialog;
	}
}
