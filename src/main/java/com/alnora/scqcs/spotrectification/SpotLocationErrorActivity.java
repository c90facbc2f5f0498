/*
 * Lets a user report a spot's true location. The spot comes from the map coordinate for the spotId
 * extra or, failing that, from the explore list, and the form is prefilled with the stored guest
 * name and email. A radio group chooses between the current position held in GlobalParam and a
 * point picked on MoveToGetGps_SdkMap. bLocationReady blocks submit until a picked point comes
 * back. Submit saves the guest info and writes the spot's new coordinates as JSON files in its
 * onsite folder. It then starts an HttpMultipartPost upload, or closes at once when offline. A
 * receiver registered in onCreate closes the screen and broadcasts the changed spot when the
 * upload reports event 259.
 */
package com.alnora.scqcs.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.MoveToGetGps_SdkMap;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.ui.StatusBarTint;
import com.alnora.scqcs.upload.HttpMultipartPost;

import java.util.ArrayList;
import java.util.List;

public class SpotLocationErrorActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Request code for the map picker. onActivityResult accepts the picked point only when the
	 * result code is ADDSPOTREMOVE_RETURN.
	 */
	public static final int ADDSPOTREMOVE = 1031;
	public static final int ADDSPOTREMOVE_RETURN = 1041;
	private RadioGroup rg_select;
	private RadioButton r_use_now, r_use_other;
	private RelativeLayout rl_set_true_location;
	private Button btn_submit;
	private EditText et_nickname, et_email;
	private TextView tv_location, tv_getgps;
	/**
	 * Two slots: nickname first, then email. onCreate replaces them with ReadGuestInfo, and
	 * saveGuestInfo overwrites them with the form values on submit.
	 */
	private String[] strUserInfo = new String[2];

	HttpMultipartPost post;
	public ButtonBroadcastReceiver bReceiver;

	public double lastLng = 0.0;
	public double lastLat = 0.0;

	/**
	 * True while the chosen location source can be submitted. It is false from the moment the
	 * other-location option is chosen until the map picker returns a point.
	 */
	private boolean bLocationReady = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Also assigns btn_submit and routes its clicks to onClick.
		initActionBar();
		setContentView(R.layout.layout_location_error);
		initView();
		// Registered even when no extras arrive; onDestroy unregisters it.
		initButtonReceiver();
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			spotId = bundle.getInt("spotId");
			GeoCoordinate coord = MyApp.getSpotForTourId(spotId);
			Log.v("mingming","spotId = "+spotId);
			// Spots with no map coordinate, or whose tag is not a spot, are looked up in the
			// explore list instead, and bExplore makes the map picker start at the user's
			// position.
			if (coord == null || !(coord.getTag() instanceof SpotPlace)) {
				// Set only in this branch. btnPosition then opens the map at the user's last
				// position instead of at the spot's coordinates.
				bExplore = true;
				List<SpotPlace> epSpotPlace = GlobalParam.getInstance().getExploreSpotPlaces();
				for (int i = 0; i < epSpotPlace.size(); i++) {
					if (epSpotPlace.get(i).getTourId() == spotId) {
						sp = epSpotPlace.get(i);
						Log.v("mingming", "sp.getName() = "+sp.getName());
						break;
					}
				}
				if (sp == null) {
					finish();
					return;
				}
			} else {
				sp = (SpotPlace) coord.getTag();
				Log.v("mingming", "sp.getName() = "+sp.getName());
			}
			mSpotRawFolder = sp.getOnsitePath();
			// Starts from the last known device position, which matches the current-position
			// option checked in initView.
			setCurrentPosition();
			strUserInfo = MyApp.ReadGuestInfo();
			// Blank stored values leave the fields empty, so the layout's hints stay visible.
			if (!strUserInfo[0].trim().equals("")) {
				et_nickname.setText(strUserInfo[0]);
			}
			if (!strUserInfo[1].trim().equals("")) {
				et_email.setText(strUserInfo[1]);
			}
		}

	}

	private void initView() {
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		r_use_now = (RadioButton) findViewById(R.id.r_use_now);
		r_use_other = (RadioButton) findViewById(R.id.r_use_other);

		rl_set_true_location = (RelativeLayout) findViewById(R.id.rl_set_true_location);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_email = (EditText) findViewById(R.id.et_email);

		rl_set_true_location.setOnClickListener(this);
		rl_set_true_location.setVisibility(View.GONE);

		rg_select.setOnCheckedChangeListener(this);
		// When this changes the checked state, it fires onCheckedChanged, which hides the picker
		// row and loads the current position.
		r_use_now.setChecked(true);

		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_getgps = (TextView) findViewById(R.id.tv_getgps);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.e("test", "" + checkedId);

		if (checkedId == r_use_other.getId()) {
			String strTmp = getResources().getString(R.string.txt_select_true_location);
			tv_location.setText(strTmp);
			bLocationReady = false;
			rl_set_true_location.setVisibility(View.VISIBLE);
		} else {
			bLocationReady = true;
			rl_set_true_location.setVisibility(View.GONE);
			// Going back to the current-position option discards any point picked on the map.
			setCurrentPosition();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == rl_set_true_location.getId()) {
			btnPosition();
		} else if (v.getId() == btn_submit.getId()) {
			// Guest info is saved before the spot, so strUserInfo holds the typed name and email
			// when saveSpotInfo builds the update JSON.
			if (bLocationReady) {
				GlobalParam.tourDataUpdate(10);
				saveGuestInfo();
				saveSpotInfoStart();
			} else {
				String strTmp = getResources().getString(R.string.txt_location_not_ready);
				Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();

			}
		}
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);
		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.txt_title_change_location));
		ImageButton menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SpotLocationErrorActivity.this.onBackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	public SpotPlace sp;
	private boolean bExplore = false;

	private void setCurrentPosition() {
		GlobalParam gp = GlobalParam.getInstance();
		lastLat = gp.getLastLat();
		lastLng = gp.getLastLng();
	}

	/**
	 * The toast text is built by filling the $LAN and $LON placeholders of locationreciept with
	 * the spot's coordinates. It is shown only when the map opens at those coordinates. The
	 * longitude travels under the "lasting" key, which onActivityResult reads back.
	 */
	public void btnPosition() {

		String strLoc = (String) this.getResources().getText(R.string.locationreciept);
		strLoc = strLoc.replace("$LAN", "" + sp.getLat());
		strLoc = strLoc.replace("$LON", "" + sp.getLon());

		Intent intents=new Intent(SpotLocationErrorActivity.this,MoveToGetGps_SdkMap.class);
		Bundle bundle=new Bundle();
		if(bExplore) {
			bundle.putDouble("lastlat",lastLat);
			bundle.putDouble("lasting",lastLng);
		}
		else{
			bundle.putDouble("lastlat",sp.getLat());
			bundle.putDouble("lasting",sp.getLon());
			Toast.makeText(this, strLoc, Toast.LENGTH_SHORT).show();
		}
		intents.putExtras(bundle);
		startActivityForResult(intents,ADDSPOTREMOVE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case ADDSPOTREMOVE:
				// Any other result code, such as a cancelled picker, leaves bLocationReady false
				// and the old text shown.
				if (ADDSPOTREMOVE_RETURN == resultCode) {
					Bundle b = data.getExtras();
					lastLat = b.getDouble("lastlat");
					lastLng = b.getDouble("lasting");
					String strTmp = getResources().getString(R.string.txt_select_true_location_success);
					tv_location.setText(strTmp);
					bLocationReady = true;
					String strLat = "" + lastLat;
					// Each coordinate is cut to at most 10 characters for display only. For
					// example, 39.99912345678 shows as 39.9991234, while lastLat keeps full
					// precision.
					strLat = strLat.substring(0, Math.min(10, strLat.length()));
					String strLng = "" + lastLng;
					strLng = strLng.substring(0, Math.min(10, strLng.length()));
					tv_location.setText(strTmp + "\r\n" + strLat + "," + strLng);
					bLocationReady = true;
					tv_getgps.setText(getResources().getString(R.string.txt_getgps_again));
				}
				break;
		}
	}

	private int spotId = -1;
	/**
	 * Overwrites the in-memory spot's coordinates with the chosen point, so both JSON files
	 * written next carry the new location.
	 */
	private void saveSpotInfoStart() {
		sp.setLat(lastLat);
		sp.setLon(lastLng);
		saveSpotInfo("", DefinitionAdv.SUMMERPALACE_RAW_LOCATION_FILE);
	}

	private String mSpotRawFolder = "";

	/**
	 * Errors from folder creation are only logged. Two files are written in mSpotRawFolder: the
	 * spot's full JSON, and an update JSON with device id, guest name, email and notes. Only the
	 * update file, named by strUploadFName, is uploaded. Network status 1 or 2 starts the upload.
	 * Any other status finishes the screen right away and leaves both files on disk.
	 */
	private void saveSpotInfo(String strNotes, String strUploadFName) {
		try {
			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String jsonfinal = sp.getJson();
		FileHandler.saveFile(mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, jsonfinal, "UTF-8");

		jsonfinal = sp.getJsonUpdate(MyApp.getInstance().getDeviceId_2(), strUserInfo[0], strUserInfo[1], strNotes);

		String strSavePath = mSpotRawFolder + strUploadFName;
		FileHandler.saveFile(strSavePath, jsonfinal, "UTF-8");

		boolean isUpload = false;
		int networkStatus = MyApp.checkNetworkStatus();
		if (networkStatus == 1)
			isUpload = true;
		else if (networkStatus == 2)
			isUpload = true;
		if (isUpload) {
			List<String> list = new ArrayList<String>();
			list.add(strSavePath);
			HttpMultipartPost post = new HttpMultipartPost(this, list);
			// While the upload runs the screen stays open; ButtonBroadcastReceiver finishes it
			// when event 259 arrives.
			post.execute();
		} else {
			finish();
		}
	}

	private void saveGuestInfo() {
		// Concatenating with an empty string turns each Editable into a plain String.
		strUserInfo[0] = "" + et_nickname.getText();
		strUserInfo[1] = "" + et_email.getText();
		MyApp.SaveGuestInfo(strUserInfo);
	}

	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);
		Log.v("mingtest", "initButtonReceiver called");
	}

	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("mingtest", "onReceive called");
			if (action.equals("Upload_Broadcast")) {
				int id = intent.getIntExtra("Upload_Event_Type", 0);
				switch (id) {
					// Events 257 and 258 are only logged. Only 259 shows the success toast,
					// finishes the screen and sends MODIFY_SPOT_EVENT.
					case 257:
						Log.v("mingtest", "Upload_Nofity_Show");
						break;
					case 258:
						Log.v("mingtest", "Upload_Nofity_Update");
						break;
					case 259:
						Log.v("mingtest", "Upload_Nofity_Close sdd");
						String strTmp = getResources().getString(R.string.txt_submit_success);
						Toast.makeText(SpotLocationErrorActivity.this, strTmp, Toast.LENGTH_SHORT).show();
						finish();
						// The broadcast carries the spot's tour id, or -1 if no spot was resolved.
						Intent mIntent = new Intent("MODIFY_SPOT_EVENT");
						if (sp == null)
							mIntent.putExtra("MODIFY_SPOT_ID", -1);
						else
							mIntent.putExtra("MODIFY_SPOT_ID", sp.getTourId());
						MyApp.getInstance().sendBroadcast(mIntent);
						break;

				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Errors from unregistering are logged and swallowed, so super.onDestroy always runs.
		if (bReceiver != null)
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		super.onDestroy();
	}
}
