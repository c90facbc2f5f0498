package com.alnora.scqcs.spotrectification;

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

/**
 * Other remarks or a missing-spot report for one spot: a note plus the guest name and contact. The
 * update JSON with the note is written to the spot's onsite folder and uploaded when online.
 * Input: spotId (SpotRectificationActivity) or spotPlace and title (DetailActivity).
 */
public class SpotOtherErrorActivity extends SpotUploadActivity implements View.OnClickListener {
	private Button btn_submit;
	private EditText et_note;
	private String strTitle = "";
	private String mSpotRawFolder = "";
	public SpotPlace sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A serializable spotPlace wins. Otherwise the spot is looked up by spotId, and only a
			// coordinate tagged with a SpotPlace is used.
			sp = (SpotPlace) bundle.getSerializable("spotPlace");
			if (sp == null) {
				GeoCoordinate coord = MyApp.getSpotForTourId(bundle.getInt("spotId", -1));
				if (coord != null && coord.getTag() instanceof SpotPlace)
					sp = (SpotPlace) coord.getTag();
			}
			if (bundle.getString("title") != null)
				strTitle = bundle.getString("title");
		}
		// The title falls back to the default text when it is missing or empty.
		if (strTitle.length() == 0)
			strTitle = getString(R.string.txt_other_wrong);

		btn_submit = initActionBar(R.layout.actionbar_submit, strTitle);
		btn_submit.setOnClickListener(this);
		setContentView(R.layout.activity_spot_other_error);
		initButtonReceiver();
		// Without a spot the screen closes at once, before any field is read.
		if (sp == null) {
			finish();
			return;
		}
		// The note file goes into the spot's onsite folder.
		mSpotRawFolder = sp.getOnsitePath();

		et_note = (EditText) findViewById(R.id.et_note);
		initGuestInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_submit.getId()) {
			String strNote = ("" + et_note.getText()).trim();
			// An empty note is refused and nothing is saved.
			if (strNote.isEmpty()) {
				Toast.makeText(this, getString(R.string.contentempty), Toast.LENGTH_LONG).show();
				return;
			}
			GlobalParam.tourDataUpdate(10);
			// The guest info is saved before the JSON is built, so that strUserInfo holds the
			// edited values.
			saveGuestInfo();
			saveSpotInfo(strNote);
		}
	}

	/**
	 * Writes the update JSON with the note into the spot's onsite folder and uploads it when
	 * online; without a network the file stays for the upload at the next start.
	 */
	private void saveSpotInfo(String strNotes) {
		try {
			FileUtil.createFolders(mSpotRawFolder);
		} catch (Exception e) {
			// A folder failure is only logged, and the note is still written and posted.
			e.printStackTrace();
		}
		String jsonfinal = sp.getJsonUpdate(MyApp.getInstance().getDeviceId_2(), strUserInfo[0], strUserInfo[1], strNotes);
		String strSavePath = mSpotRawFolder + DefinitionAdv.SUMMERPALACE_RAW_NOTE_FILE;
		FileHandler.saveFile(strSavePath, jsonfinal, "UTF-8");
		post(Arrays.asList(strSavePath));
	}
}
