package com.alnora.scqcs.spotrectification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;

import java.util.Arrays;
import java.util.List;

/**
 * Report a wrong spot range (playback radius): the user enters the right radius in metres. As for
 * a wrong location, the spot JSON and the update JSON are written to the spot's onsite folder and
 * the update is uploaded when online. Input: spotId (SpotRectificationActivity).
 */
public class SpotRangeErrorActivity extends SpotUploadActivity implements View.OnClickListener {
	private Button btn_submit;
	private EditText et_scope;
	private String mSpotRawFolder = "";
	public SpotPlace sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The action bar and receiver are set up before the lookup. The screen still finishes when
		// no spot is found.
		btn_submit = initActionBar(R.layout.actionbar_submit, getString(R.string.txt_range_scope_wrong));
		btn_submit.setOnClickListener(this);
		setContentView(R.layout.activity_spot_range_error);
		initButtonReceiver();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int spotId = bundle.getInt("spotId", -1);
			GeoCoordinate coord = MyApp.getSpotForTourId(spotId);
			// Spots without a map coordinate are looked up in the explore list, as for a wrong
			// location.
			if (coord != null && coord.getTag() instanceof SpotPlace) {
				sp = (SpotPlace) coord.getTag();
			} else {
				List<SpotPlace> epSpotPlace = GlobalParam.getInstance().getExploreSpotPlaces();
				// The first explore spot with a matching tourId is used.
				for (int i = 0; i < epSpotPlace.size(); i++) {
					if (epSpotPlace.get(i).getTourId() == spotId) {
						sp = epSpotPlace.get(i);
						break;
					}
				}
			}
		}
		if (sp == null) {
			finish();
			return;
		}
		mSpotRawFolder = sp.getOnsitePath();

		et_scope = (EditText) findViewById(R.id.et_scope);
		// The radius is shown as whole metres, so 35.7 shows as "35".
		et_scope.setText("" + (int) sp.getRadius());
		initGuestInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_submit.getId()) {
			String strRange = ("" + et_scope.getText()).trim();
			// The field takes digits only, so a non-empty value always parses.
			if (strRange.isEmpty()) {
				Toast.makeText(this, getString(R.string.txt_range_not_ready), Toast.LENGTH_LONG).show();
				return;
			}
			GlobalParam.tourDataUpdate(10);
			saveGuestInfo();
			// sp is the very object held by the map coordinate or the explore list, so the new
			// radius shows there at once.
			sp.setRadius(Double.valueOf(strRange));
			saveSpotInfo();
		}
	}

	/**
	 * The spot JSON (read back at start as an onsite change) and the update JSON go into the
	 * spot's onsite folder; the update file is uploaded when online.
	 */
	private void saveSpotInfo() {
		try {
			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The spot JSON with the new radius comes first. The update JSON follows with an empty
		// note.
		FileHandler.saveFile(mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, sp.getJson(), "UTF-8");

		String jsonfinal = sp.getJsonUpdate(MyApp.getInstance().getDeviceId_2(), strUserInfo[0], strUserInfo[1], "");
		String strSavePath = mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_RANGE_FILE;
		FileHandler.saveFile(strSavePath, jsonfinal, "UTF-8");
		post(Arrays.asList(strSavePath));
	}

	@Override
	void onUploaded() {
		// The map is told which spot changed.
		Intent mIntent = new Intent("MODIFY_SPOT_EVENT");
		// -1 when there is no spot.
		mIntent.putExtra("MODIFY_SPOT_ID", sp == null ? -1 : sp.getTourId());
		MyApp.getInstance().sendBroadcast(mIntent);
	}
}
