/*
 * Reuses the add-spot screen to move an existing spot, found by the spotId extra, to the current
 * position. onCreate runs the parent setup first, then shows the spot's name locked, its radius
 * and its type. saveSpot updates that same object in place instead of building a new one, rewrites
 * its JSON in its own onsite folder, and registers it again in MyApp under its tour id.
 */
package com.alnora.scqcs;

import android.os.Bundle;

import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.service.GlobalParam;

/**
 * 校正一个已有景点: 移到我现在的位置, 可改类型与范围. 输入: spotId.
 * 存入景点现场目录的 otherinfo.txt (下次启动时由 GlobalParam.readOnsiteData 读回), 更新景点表,
 * 以结果码 1021 返回 jsondata (景点 JSON, 地图据此移动标注) 与 type.
 */
public class AddNewSpotForJustActivity extends AddNewSpotActivity {

	private SpotPlace sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives -1; when no spot is found the screen finishes before any field is
		// filled.
		sp = GlobalParam.getInstance().getSpotPlaceForId(getIntent().getIntExtra("spotId", -1));
		if (sp == null) {
			finish();
			return;
		}
		et_name.setText(sp.getName());
		// The name is locked because saveSpot here ignores strName and keeps the spot's own name.
		et_name.setEnabled(false);
		et_radius.setText("" + sp.getRadius());
		selectType(sp.getType());
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.editone);
	}

	@Override
	protected int getResultCode() {
		return 1021;
	}

	@Override
	protected SpotPlace saveSpot(String strName, int type, double dRadius) {
		// The object from GlobalParam is changed directly, so the shared list sees the new values
		// without another addNewSpotPlace call.
		sp.setType(type);
		sp.setRadius(dRadius);
		sp.setLat(lastLat);
		sp.setLon(lastLng);
		String strSpotFolder = sp.getOnsitePath();
		FileUtil.createFolders(strSpotFolder);
		FileHandler.saveFile(strSpotFolder + DefinitionAdv.SUMMERPALACE_RAW_OTHERINFO_FILE, sp.getJson(), "UTF-8");
		MyApp.changeSpotForTourId(sp, sp.getTourId());
		return sp;
	}
}
