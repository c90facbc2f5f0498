/*
 * Home screen of the single-scenic-area build. It shows the main tour's name, thumbnail and brief
 * text, and five buttons lead to the guide map, the footprint list, the travel guide, the
 * more-apps page and the settings. The tour data comes from MyApp; when it is missing the name
 * falls back to DefinitionAdv.sScenicName and the thumbnail is hidden. onCreate also starts the
 * location service, and onClick builds one Intent per button and opens it with the slide
 * animation.
 */
package com.alnora.scqcs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.service.GlobalParam;

/**
 * 单景区版的首页: SplashActivity 加载完景区数据 (MyApp.getMainTourData) 后进入。
 * 显示景区名称、缩略图和简介, 并进入导游地图、我的足迹、旅游攻略、更多应用和设置。
 */
public class AudioTourTestActivityNew extends BaseActivity implements View.OnClickListener {

	// 内部版本号: 数据包 main.xml 的 id 中的版本段 (设置界面连点标题栏时显示)
	public static int App_Code_Version = GlobalParam.getInstance().getAppMainVersionCode();

	/**
	 * Kept as fields so onClick can tell the buttons apart by comparing view references.
	 */
	private Button btn_guide_map, btn_foot, btn_travel_guide, btn_more_app, btn_setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_tour_test_new);

		ITourData td = MyApp.getInstance().getMainTourData();

		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		TextView txt_brief = (TextView) findViewById(R.id.txt_brief);
		ImageView img_thumb = (ImageView) findViewById(R.id.img_thumb);

		// Fallback name used when no tour data is loaded.
		String strName = DefinitionAdv.sScenicName;
		if (td != null) {
			strName = td.getTourName();
			txt_brief.setText(td.getTtsBrief());
			// The thumbnail is decoded at screen width; if decoding gives null the image view is
			// hidden rather than left empty.
			Bitmap bmp = OtherUtil.getBitmapFromLargeWidth(td.getThumbPath(), DefinitionAdv.getScreenWidth());
			if (bmp != null) {
				img_thumb.setImageBitmap(bmp);
			} else {
				img_thumb.setVisibility(View.GONE);
			}
		} else {
			img_thumb.setVisibility(View.GONE);
		}
		txt_title.setText(strName);

		btn_guide_map = (Button) findViewById(R.id.btn_guide_map);
		btn_foot = (Button) findViewById(R.id.btn_foot);
		btn_travel_guide = (Button) findViewById(R.id.btn_travel_guide);
		btn_more_app = (Button) findViewById(R.id.btn_more_app);
		btn_setting = (Button) findViewById(R.id.btn_setting);

		btn_guide_map.setText(R.string.guide);
		btn_foot.setText(R.string.myfootline);
		btn_travel_guide.setText(R.string.txt_travel_guide);
		btn_more_app.setText(R.string.txt_more_app);
		btn_setting.setText(R.string.setting);

		btn_guide_map.setOnClickListener(this);
		btn_foot.setOnClickListener(this);
		btn_travel_guide.setOnClickListener(this);
		btn_more_app.setOnClickListener(this);
		btn_setting.setOnClickListener(this);

		// GPS 定位服务: 导游地图的自动讲解和足迹记录都靠它的定位
		MyApp.getInstance().startLocationService();
	}

	@Override
	public void onClick(View v) {
		// Any other view leaves intent null, so nothing is started.
		Intent intent = null;
		if (v == btn_guide_map) {
			intent = new Intent(this, NewGuidMapActivity_SdkMapNew.class);
		} else if (v == btn_foot) {
			intent = new Intent(this, ShowFootListV2.class);
		} else if (v == btn_travel_guide) {
			intent = new Intent(this, TravelGuideActivity.class);
			// The target screen receives its title through the "title" extra; the more-apps page
			// below does the same.
			intent.putExtra("title", getString(R.string.txt_travel_guide));
		} else if (v == btn_more_app) {
			intent = new Intent(this, WebMoreApp.class);
			intent.putExtra("title", getString(R.string.txt_more_app));
		} else if (v == btn_setting) {
			intent = new Intent(this, AudioTourSetActivity.class);
		}
		if (intent != null) {
			startActivity(intent);
			// The transition is set right after startActivity so that it applies to this switch.
			startActivityAnimation();
		}
	}
}
