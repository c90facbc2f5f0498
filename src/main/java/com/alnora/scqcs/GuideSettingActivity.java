/*
 * Shows two switches for the map's label settings. Each switch starts from the value GlobalParam
 * holds. Every toggle is written straight back through the matching GlobalParam setter, and no
 * activity result is set.
 */
package com.alnora.scqcs;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alnora.scqcs.service.GlobalParam;

/**
 * 导览地图的标注设置: 是否显示周边设施 (类型 100-299) 与商业点 (类型 300 以上) 的标注.
 * 由导览地图以请求码 10010 打开, 返回后地图按新设置刷新标注.
 */
public class GuideSettingActivity extends BaseFragmentActivity implements CompoundButton.OnCheckedChangeListener {

	private Switch sw_periphery, sw_commod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.layout.actionbar_normal, getString(R.string.setting));
		setContentView(R.layout.activity_guide_setting);

		sw_periphery = (Switch) findViewById(R.id.sw_periphery);
		sw_periphery.setText(getString(R.string.txt_show_periphery_spot));
		// setChecked runs before the listener is attached, so loading the saved value does not
		// fire a write back to GlobalParam.
		sw_periphery.setChecked(GlobalParam.getShowPeripherySpot());
		sw_periphery.setOnCheckedChangeListener(this);

		sw_commod = (Switch) findViewById(R.id.sw_commod);
		sw_commod.setText(getString(R.string.txt_show_commod_spot));
		sw_commod.setChecked(GlobalParam.getShowCommodSpot());
		sw_commod.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both switches share this one listener, so the identity of the view decides which setting
		// is stored.
		if (buttonView == sw_periphery) {
			GlobalParam.setShowPeripherySpot(isChecked);
		} else if (buttonView == sw_commod) {
			GlobalParam.setShowCommodSpot(isChecked);
		}
	}
}
