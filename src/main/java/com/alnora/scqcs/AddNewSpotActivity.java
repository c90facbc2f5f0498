/*
 * Creates a spot at the position last known to GlobalParam and returns it to the caller as an
 * activity result. onCreate fills the type spinner from SpotIndexForTypeSeriable and reads the
 * latitude and longitude once. onClick checks the input and calls saveSpot, which builds the
 * SpotPlace, writes its JSON into a folder named after the current time, and registers it with
 * GlobalParam and MyApp. getTitleText, getResultCode, saveSpot and the protected fields are what a
 * subclass overrides to reuse this screen.
 */
package com.alnora.scqcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.service.GlobalParam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在我现在的位置新建一个景点: 名称、类型与范围 (米). 存为现场景点 (yhy_onsite/&lt;时间&gt;/otherinfo.txt),
 * 登记到景点表, 以结果码 1007 返回 jsondata (景点 JSON) 与 type.
 */
public class AddNewSpotActivity extends BaseFragmentActivity implements View.OnClickListener {

	protected EditText et_name, et_radius;
	protected Spinner sp_type;
	/**
	 * Kept in the same order as the spinner entries, so a spinner position is also an index into
	 * this list.
	 */
	protected List<Spotindex> typeList = new ArrayList<Spotindex>();
	/**
	 * Read once in onCreate, so the saved spot takes these values even if the location changes
	 * while the screen stays open.
	 */
	protected double lastLat, lastLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The submit button comes from actionbar_submit, so it is not null here and can take the
		// click listener.
		Button btn_submit = initActionBar(R.layout.actionbar_submit, getTitleText());
		btn_submit.setOnClickListener(this);
		setContentView(R.layout.activity_add_new_spot);

		et_name = (EditText) findViewById(R.id.et_name);
		et_radius = (EditText) findViewById(R.id.et_radius);
		// Same default as the fallback in onClick, so an untouched field and a cleared field both
		// give 50 metres.
		et_radius.setText("50");
		sp_type = (Spinner) findViewById(R.id.sp_type);
		typeList.addAll(SpotIndexForTypeSeriable.getInstance().mSpotIndex);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < typeList.size(); i++) {
			names.add(typeList.get(i).getName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_type.setAdapter(adapter);

		GlobalParam gp = GlobalParam.getInstance();
		lastLat = gp.getLastLat();
		lastLng = gp.getLastLng();
		((TextView) findViewById(R.id.tv_location)).setText(getString(R.string.locationreciept)
				.replace("$LAN", "" + lastLat).replace("$LON", "" + lastLng));
	}

	protected String getTitleText() {
		return getString(R.string.addone);
	}

	/**
	 * Selects the spinner entry whose type id equals type. With no match the selection is left as
	 * it was; with duplicate ids the last match wins because the loop does not stop.
	 */
	protected void selectType(int type) {
		for (int i = 0; i < typeList.size(); i++) {
			if (typeList.get(i).getId() == type) {
				sp_type.setSelection(i);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The check is made when the user clicks, but the coordinates saved are the ones read in
		// onCreate.
		if (!GlobalParam.getInstance().locationReady()) {
			Toast.makeText(this, getString(R.string.txt_location_not_ready), Toast.LENGTH_LONG).show();
			return;
		}
		// Prefixing "" turns the Editable into a String before it is trimmed.
		String strName = ("" + et_name.getText()).trim();
		if (strName.isEmpty()) {
			Toast.makeText(this, getString(R.string.txt_poi_name_not_ready), Toast.LENGTH_LONG).show();
			return;
		}
		// 范围为空时取 50 米
		double dRadius = 50.0;
		String strRadius = ("" + et_radius.getText()).trim();
		if (!strRadius.isEmpty()) {
			try {
				// For example, "12.5" gives 12.5, while "abc" throws and falls back to 50.0.
				dRadius = Double.valueOf(strRadius);
			} catch (NumberFormatException e) {
				dRadius = 50.0;
			}
		}
		// With an empty type list there is no adapter entry to read, so the type becomes 0.
		int type = typeList.size() > 0 ? typeList.get(sp_type.getSelectedItemPosition()).getId() : 0;

		SpotPlace sp = saveSpot(strName, type, dRadius);
		Intent intent = new Intent();
		intent.putExtra("jsondata", sp.getJson());
		intent.putExtra("type", type);
		// The result code comes from getResultCode, so a subclass can answer with its own code
		// through the same flow.
		setResult(getResultCode(), intent);
		finish();
	}

	protected int getResultCode() {
		return 1007;
	}

	/**
	 * 新建现场景点: 目录名为当前时间, id 由 GlobalParam.getNewSpotId 给出 (与地图收到 ADD_SPOT_EVENT 时一样)
	 */
	protected SpotPlace saveSpot(String strName, int type, double dRadius) {
		SpotPlace sp = new SpotPlace();
		sp.setName(strName);
		sp.setType(type);
		sp.setRadius(dRadius);
		sp.setLat(lastLat);
		sp.setLon(lastLng);
		sp.setWithtext("0");
		sp.setWithaudio("0");

		// The millisecond timestamp names the onsite folder and is also passed with the name to
		// getNewSpotId to obtain the id.
		String strOnsiteName = "" + System.currentTimeMillis();
		int id = GlobalParam.getNewSpotId(strName, strOnsiteName);
		sp.setLocalSpot(false);
		sp.setFoldername(id);
		sp.setOnsiteName(strOnsiteName);

		String strSpotFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + strOnsiteName + File.separator;
		FileUtil.createFolders(strSpotFolder);
		// The spot's JSON is written as UTF-8 into that folder, so the folder must exist first.
		FileHandler.saveFile(strSpotFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, sp.getJson(), "UTF-8");

		// The spot is registered in the shared spot list and then in MyApp under the new id.
		GlobalParam.getInstance().addNewSpotPlace(sp);
		MyApp.changeSpotForTourId(sp, id);
		return sp;
	}
}
