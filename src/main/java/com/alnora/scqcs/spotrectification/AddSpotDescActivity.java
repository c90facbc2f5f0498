package com.alnora.scqcs.spotrectification;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.ui.StatusBarTint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Step 4 of 4 of adding a spot: a description plus the guest name and contact. Submit saves
 * DefinitionAdv.spNew as a new onsite spot (yhy_onsite/<folder>/: spot JSON, description, the
 * photos of step 3 and the update JSON), tells the guide map with ADD_SPOT_EVENT and uploads when
 * online. Input: wifiupload (photos only over Wi-Fi, from step 3).
 */
public class AddSpotDescActivity extends SpotUploadActivity implements View.OnClickListener {
	private Button btn_submit;
	private EditText et_desc;
	private boolean bWifiUpload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_add_spot_desc);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Defaults to false, so photos go on any network.
			bWifiUpload = bundle.getBoolean("wifiupload", false);
		}

		et_desc = (EditText) findViewById(R.id.et_desc);
		initGuestInfo();
		initButtonReceiver();
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_submit);
		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
		txt_title.setText(getString(R.string.txt_poi_add) + "(4/4)");
		ImageButton menu_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackPressed();
			}
		});
		btn_submit = (Button) actionBar.getCustomView().findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_submit.getId()) {
			// The guest info is saved first so that strUserInfo holds the edited values for the
			// update JSON.
			saveGuestInfo();
			saveNewSpot(("" + et_desc.getText()).trim());
		}
	}

	private void saveNewSpot(String strDesc) {
		SpotPlace sp = DefinitionAdv.spNew;
		// The folder name is what the map and the next start know the spot by (onsite name).
		String strOnsiteName = "" + System.currentTimeMillis();
		// The folder path ends with a separator, so file names are appended directly.
		String strSpotFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + strOnsiteName + File.separator;
		try {
			FileUtil.createFolders(strSpotFolder);
		} catch (Exception e) {
			// A failure here is only logged, and the saves below still run.
			e.printStackTrace();
		}

		// With text "1" the description file beside the spot JSON is read back at start.
		sp.setWithtext(strDesc.isEmpty() ? "0" : "1");
		if (!strDesc.isEmpty()) {
			FileHandler.saveFile(strSpotFolder + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE, strDesc, "UTF-8");
			sp.setSpotContext(strDesc);
		}
		// The spot JSON is written after withtext and the context are set, so both are in it.
		FileHandler.saveFile(strSpotFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, sp.getJson(), "UTF-8");
		String strSavePath = strSpotFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE_RAW;
		FileHandler.saveFile(strSavePath,
				sp.getJsonUpdate(MyApp.getInstance().getDeviceId_2(), strUserInfo[0], strUserInfo[1], strDesc), "UTF-8");

		// The photos of step 3 go to the spot folder and to the upload folder; uploads are taken
		// from the upload folder.
		List<String> listImg = new ArrayList<String>();
		File[] fList = new File(DefinitionAdv.SUMMERPALACE_TEMP_PATH).listFiles();
		if (fList != null) {
			for (int i = 0; i < fList.length; i++) {
				// Subfolders are skipped. A missing temp folder gives null, and then no photos are
				// added.
				if (!fList[i].isFile()) {
					continue;
				}
				String strUpload = DefinitionAdv.SUMMERPALACE_IMAGE_UPLOAD_PATH + fList[i].getName();
				try {
					FileUtil.copyFile(fList[i].getAbsolutePath(), strSpotFolder + fList[i].getName());
					FileUtil.copyFile(fList[i].getAbsolutePath(), strUpload);
					// Only a photo copied to both places is listed for upload. A failed copy is
					// logged and left out.
					listImg.add(strUpload);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The guide map registers spNew under this onsite name and clears it.
		Intent mIntent = new Intent("ADD_SPOT_EVENT");
		mIntent.putExtra("ADD_SPOT_NAME", strOnsiteName);
		MyApp.getInstance().sendBroadcast(mIntent);

		// Network 1 uploads everything; 2 uploads the photos only when "upload on Wi-Fi only" is
		// off.
		List<String> listUpload = new ArrayList<String>();
		// The update JSON is always uploaded, even when "upload on Wi-Fi only" is on.
		listUpload.add(strSavePath);
		if (MyApp.checkNetworkStatus() == 1 || !bWifiUpload) {
			listUpload.addAll(listImg);
		}
		// When offline, post closes the screen, and the saved files stay in place.
		post(listUpload);
	}

	private void BackPressed() {
		// As in the earlier steps, back restarts the previous step.
		Intent intent = new Intent(this, AddSpotImageActivity.class);
		// This screen finishes, so step 3 is reopened rather than returned to.
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackPressed();
		}
		return false;
	}
}
