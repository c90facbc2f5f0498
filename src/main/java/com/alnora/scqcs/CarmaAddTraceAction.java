/*
 * Shows a just-taken photo and, on confirm, turns it into a photo footprint action. onCreate reads
 * the extras and decodes a half-size preview. onClick copies the photo into today's trace-line
 * folder, reads the pixel size of the copy and returns a TraceAction with that size, the timestamp
 * and the trimmed note. A failed copy shows a toast and keeps the screen open, and the preview
 * bitmap is recycled in onDestroy.
 */
package com.alnora.scqcs;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.trace.TraceAction;

/**
 * 把刚拍的照片加为足迹, 可附一句说明. 输入: picpath (照片), picId (照片时间戳, 也是 action 的 id).
 * 提交时照片复制到今天足迹线的目录 (picId.jpg), 以结果码 1052 返回, "action" 为照片类的 TraceAction (类型 0).
 */
public class CarmaAddTraceAction extends BaseFragmentActivity implements View.OnClickListener {

	private String strPicPath = "";
	/**
	 * Also used as the file name of the copy, so the action and its image share this timestamp.
	 */
	private long lPicId = 0;
	private EditText et_note;
	private Bitmap bmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strPicPath = bundle.getString("picpath", "");
			lPicId = bundle.getLong("picId", 0);
		}
		Button btn_submit = initActionBar(R.layout.actionbar_submit, getString(R.string.foot_print_label));
		btn_submit.setText(getString(R.string.btn_ok));
		btn_submit.setOnClickListener(this);
		setContentView(R.layout.activity_carma_add_trace_action);
		et_note = (EditText) findViewById(R.id.et_note);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at half width and height; a 4000x3000 photo becomes 2000x1500, a quarter of the
		// pixels.
		options.inSampleSize = 2;
		bmp = BitmapFactory.decodeFile(strPicPath, options);
		((ImageView) findViewById(R.id.iv_photo)).setImageBitmap(bmp);
	}

	@Override
	public void onClick(View v) {
		String strDest = DefinitionAdv.getTraceLineFilder() + lPicId + ".jpg";
		try {
			FileUtil.copyFile(strPicPath, strDest);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.takephotofail), Toast.LENGTH_SHORT).show();
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the bounds are decoded, which fills outWidth and outHeight without allocating
		// pixels; reading the copy keeps the stored size in line with the stored file.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(strDest, options);

		TraceAction action = new TraceAction();
		action.setType(0);
		action.setTimeStamp(lPicId);
		action.setImageWidth(options.outWidth);
		action.setImageHeight(options.outHeight);
		// 足迹文件的字段以半角逗号分隔, 说明里的逗号换成全角
		action.setActionNote(("" + et_note.getText()).trim().replace(",", "，"));
		Intent intent = new Intent();
		intent.putExtra("action", action);
		setResult(1052, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// bmp is null when the preview could not be decoded.
		if (bmp != null) {
			bmp.recycle();
		}
		super.onDestroy();
	}
}
