/*
 * Collects the location and radius for a new spot as step 2 of 4, then moves on to the image step.
 * The chosen coordinates and radius are written into the shared DefinitionAdv.spNew object, so the
 * earlier and later steps see the same values. The user either takes the device's last known
 * position from GlobalParam or picks a point on a map screen, which returns coordinates through
 * onActivityResult. An upload broadcast with event type 259 closes the screen.
 */
package com.alnora.scqcs.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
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
import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.ui.StatusBarTint;

public class AddSpotLocationRangeActivity extends BaseFragmentActivity
		implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Request code passed to the map screen; the map must answer with ADDSPOTREMOVE_RETURN as
	 * result code for its coordinates to be used.
	 */
	public static final int ADDSPOTREMOVE = 1031;
	public static final int ADDSPOTREMOVE_RETURN = 1041;
	private String TAG = "AddSpotLocationRangeActivity";
	public ButtonBroadcastReceiver bReceiver;
	private TextView tv_location, tv_getgps;
	private RadioGroup rg_select;
	private RadioButton r_use_now, r_use_other;
	private EditText et_scope;
	private Button btn_submit;
	private RelativeLayout rl_set_true_location;
	/**
	 * Working coordinates, copied into spNew on submit or when a map pick arrives.
	 */
	public double lastLng = 0.0;
	public double lastLat = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The action bar holds btn_submit, so it must be set up before onClick can compare against
		// that button.
		initActionBar();
		setContentView(R.layout.layout_add_location_range);

		initView();
		initButtonReceiver();
		// Needs initView first, because it checks radio buttons and sets location text.
		setCurrentPosition();
		setCurrentRange();

	}

	/**
	 * The listener is attached before r_use_now is checked, so onCheckedChanged runs once at start
	 * and keeps the map row hidden.
	 */
	private void initView() {
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_getgps = (TextView) findViewById(R.id.tv_getgps);
		et_scope = (EditText) findViewById(R.id.et_scope);
		rg_select = (RadioGroup) findViewById(R.id.rg_select);
		r_use_now = (RadioButton) findViewById(R.id.r_use_now);
		r_use_other = (RadioButton) findViewById(R.id.r_use_other);

		rl_set_true_location = (RelativeLayout) findViewById(R.id.rl_set_true_location);
		rl_set_true_location.setOnClickListener(this);
		rl_set_true_location.setVisibility(View.GONE);

		rg_select.setOnCheckedChangeListener(this);
		r_use_now.setChecked(true);
	}

	// Radio button
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Log.e("test", "" + checkedId);
		// Choosing "other" shows the map row with placeholder texts; setSelectLocation later
		// replaces them once coordinates exist.
		if (checkedId == r_use_other.getId()) {
			String strTmp = getResources().getString(
					R.string.txt_select_true_location);
			tv_location.setText(strTmp);
			tv_getgps.setText(getResources().getString(R.string.txt_getgps));
			rl_set_true_location.setVisibility(View.VISIBLE);
		} else {
			rl_set_true_location.setVisibility(View.GONE);
		}
	}

	// Click listener
	@Override
	public void onClick(View v) {
		if (v.getId() == rl_set_true_location.getId()) {
			btnPosition();
		} else if (v.getId() == btn_submit.getId()) {
			String strRange = "" + et_scope.getText();
			strRange = strRange.trim();
			// An empty field, or text that is not a number, falls back to a 50 radius.
			double dRange = 50.0;
			if (!strRange.isEmpty()) {
				try {
					dRange = Double.valueOf(strRange);
				} catch (NumberFormatException e) {
					dRange = 50.0;
				}
			}
			// When "use current" is checked, lastLat and lastLng are set to the last known
			// device position before being written.
			if (r_use_now.isChecked()) {
				lastLat = GlobalParam.getInstance().getLastLat();
				lastLng = GlobalParam.getInstance().getLastLng();
			}
			DefinitionAdv.spNew.setRadius(dRange);
			DefinitionAdv.spNew.setLat(lastLat);
			DefinitionAdv.spNew.setLon(lastLng);
			// Goes forward to the image step and closes this one, so back from there does not
			// return here.
			Intent intent = new Intent(this, AddSpotImageActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// Action bar design
	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_nextbtn);

		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.txt_title);
		// The "(2/4)" suffix marks this as the second screen of the four-step add flow.
		txt_title.setText(getString(R.string.txt_poi_add) + "(2/4)");

		ImageButton menu_back = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BackPressed();
			}

		});

		btn_submit = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		btn_submit.setText(getString(R.string.next));
	}

	/**
	 * Goes back by starting the name and type screen explicitly and closing this one, instead of
	 * relying on the back stack.
	 */
	private void BackPressed() {
		Intent intent = new Intent(this, AddSpotNameTypeActivity.class);
		startActivity(intent);
		finish();
	}

	private void setCurrentPosition() {
		GlobalParam gp = GlobalParam.getInstance();

		Log.v(TAG, "DefinitionAdv.spNew.getLat() = " + DefinitionAdv.spNew.getLat());
		Log.v(TAG, "gp.getLastLat() = " + gp.getLastLat());
		Log.v(TAG, "gp.getLastLng() = " + gp.getLastLng());
		// A stored latitude of exactly 0 is treated as "not set yet", so the device fix is used
		// and "use current" stays checked.
		if (DefinitionAdv.spNew.getLat() == 0) {
			Log.v(TAG, "getLat() == 0");
			lastLat = gp.getLastLat();
			lastLng = gp.getLastLng();			
		} else {
			Log.v(TAG, "getLat() != 0");
			// Checking r_use_other first fires onCheckedChanged and shows the map row;
			// setSelectLocation then overwrites its placeholder with the stored coordinates.
			rg_select.check(r_use_other.getId());
			lastLat = DefinitionAdv.spNew.getLat();
			lastLng = DefinitionAdv.spNew.getLon();
			setSelectLocation();
		}
	}

	private void setCurrentRange() {
		double dRadius = DefinitionAdv.spNew.getRadius();
		// A radius of 0 or below leaves the field empty, so submit falls back to 50.
		if (dRadius > 0.0) {
			et_scope.setText(""+dRadius);
		}		
	}

	public void btnPosition() {

		// Fills the $LAN and $LON placeholders of the resource text with the current coordinates
		// and shows them briefly before the map opens.
		String strLoc = (String) getResources().getText(R.string.locationreciept);
		strLoc = strLoc.replace("$LAN", "" + lastLat);
		strLoc = strLoc.replace("$LON", "" + lastLng);
		Toast.makeText(this, strLoc, Toast.LENGTH_SHORT).show();

		Intent intents = new Intent(this, MoveToGetGps_SdkMap.class);
		Bundle bundle = new Bundle();
		bundle.putDouble("lastlat", lastLat);
		bundle.putDouble("lasting", lastLng);
		intents.putExtras(bundle);
		startActivityForResult(intents, ADDSPOTREMOVE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ADDSPOTREMOVE:
			// Any other result code, such as a cancelled map screen, leaves lastLat and lastLng
			// unchanged.
			if (ADDSPOTREMOVE_RETURN == resultCode) {
				Bundle b = data.getExtras();
				lastLat = b.getDouble("lastlat");
				lastLng = b.getDouble("lasting");

				setSelectLocation();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Stores the coordinates in spNew at once and shows each one cut to 9 characters; for example
	 * 25.0339639 (10 characters) is shown as 25.033963.
	 */
	private void setSelectLocation() {

		DefinitionAdv.spNew.setLat(lastLat);
		DefinitionAdv.spNew.setLon(lastLng);
		String strLat = "" + lastLat;
		if (strLat.length() > 9) {
			strLat = strLat.substring(0, 9);
		}
		String strLng = "" + lastLng;
		if (strLng.length() > 9) {
			strLng = strLng.substring(0, 9);
		}
		tv_location.setText("GPS (" + strLat + "," + strLng + ")");
		tv_getgps.setText(getResources().getString(R.string.txt_getgps_again));
	}

	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Upload_Broadcast");
		// Registered in onCreate and removed in onDestroy; the try there absorbs any failure while
		// unregistering.
		registerReceiver(bReceiver, intentFilter);

		Log.v("mingtest", "initButtonReceiver called");
	}

	@Override
	protected void onDestroy() {
		// Unregisters Broadcast when the Activity closes.
		if (bReceiver != null) {
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	// 主button回調class
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("mingtest", "onReceive called");

			if (action.equals("Upload_Broadcast")) {
				int id = intent.getIntExtra("Upload_Event_Type", 0);
				switch (id) {
				// Events 257 and 258 are only logged; only 259 changes the screen.
				case 257:

					Log.v("mingtest", "Upload_Nofity_Show");
					break;
				case 258:

					Log.v("mingtest", "Upload_Nofity_Update");
					break;
				case 259:
					Log.v("mingtest", "Upload_Nofity_Close sdd");
					String strTmp = getResources().getString(
							R.string.txt_submit_success);
					Toast.makeText(AddSpotLocationRangeActivity.this, strTmp, Toast.LENGTH_SHORT)
							.show();
					// Closes this screen after the success toast when the upload finishes.
					finish();
					break;
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key leads to the same explicit return to the name and type screen as the action
		// bar back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackPressed();
		}

		return false;
	}
}
