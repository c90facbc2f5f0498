/*
 * Shows one travel guide page in a WebView taken from one of three sources: guide_file itself when
 * it starts with "http", the local report file when it exists, or otherwise the server URL built
 * from the base URL, the report folder name and guide_file. JavaScript is on and links open inside
 * the WebView. The back key first walks the WebView history and only then leaves with the exit
 * animation.
 */
package com.alnora.scqcs;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;

/**
 * 一篇旅游攻略 (TravelGuideActivity 进入, 需联网): guide_name 为标题, guide_file 为 yhy_report 下的攻略页面。
 * 本地有该文件时打开本地文件, 否则打开服务器上同一路径的页面。
 */
public class DetailGuideActivity extends BaseActivity {

	private WebView web_guide;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_guide);

		String strGuideName = "";
		String strGuideFile = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strGuideName = bundle.getString("guide_name", "");
			strGuideFile = bundle.getString("guide_file", "");
		}

		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(strGuideName);
		ImageButton menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}
		});

		web_guide = (WebView) findViewById(R.id.web_guide);
		web_guide.getSettings().setJavaScriptEnabled(true);
		// 本地攻略页面 (file://) 需要文件访问
		web_guide.getSettings().setAllowFileAccess(true);
		// 攻略内的链接留在本界面打开
		web_guide.setWebViewClient(new WebViewClient());

		String strLocal = DefinitionAdv.SUMMERPALACE_REPORT_PATH + strGuideFile;
		if (strGuideFile.startsWith("http")) {
			web_guide.loadUrl(strGuideFile);
		} else if (FileUtil.fileExist(strLocal)) {
			web_guide.loadUrl("file://" + strLocal);
		} else {
			web_guide.loadUrl(DefinitionAdv.getBaseUrl() + DefinitionAdv.SUMMERPALACE_REPORT_NAME + strGuideFile);
		}
	}

	@Override
	public void onBackPressed() {
		// Pages opened from links inside the guide are left one at a time before the screen itself
		// closes.
		if (web_guide != null && web_guide.canGoBack()) {
			web_guide.goBack();
		} else {
			super.onBackPressed();
			exitActivityAnimation();
		}
	}
}
