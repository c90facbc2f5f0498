/*
 * This is the landscape counterpart of the portrait preview screen and differs from it only in the
 * layout it inflates. It shows the photo stored at "tmpsavepath". Cancel recycles the bitmap and
 * deletes that file. Confirm returns the path as "finalsavepath" with result code 2, on the same
 * intent that started it.
 */
package com.alnora.scqcs.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alnora.scqcs.R;

import java.io.File;

/*
 * 预览结果
 */
public class FinishActivity_Land extends Activity implements View.OnClickListener {

	public static final int FINASH_REQUEST = 1000;
	Bundle bundle;
	private Bitmap bitmap;
	private String strBitmapPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏和Zhuangtai栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The landscape layout must define the same imageView1, btn_cancel and btn_sure ids, or
		// the findViewById calls below fail.
		setContentView(R.layout.finish_activity__land);

		Intent intent = getIntent();
		bundle = intent.getExtras();

		if (bundle != null) {
			strBitmapPath = bundle.getString("tmpsavepath");
			Log.v("strBitmapPath", "strBitmapPath=======" + strBitmapPath);
		}
		ImageView im = (ImageView) findViewById(R.id.imageView1);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
		findViewById(R.id.btn_sure).setOnClickListener(this);

		// 将文件转换成bitmap并显示
		bitmap = BitmapFactory.decodeFile(strBitmapPath);
		im.setImageBitmap(bitmap);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// 如果放弃，清除bitmap对象，清除图片的SD卡文件
			if (bitmap != null) {
				bitmap.recycle();
			}
			File deletefile = new File(strBitmapPath);
			deletefile.delete();
			finish();
			break;

		case R.id.btn_sure:
			// Reusing getIntent() keeps the incoming extras, so the caller receives both the
			// original and the final path keys.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("finalsavepath", strBitmapPath);
			intent.putExtras(bundle);
			// Result code 2, not RESULT_OK, tells the caller the photo was accepted.
			setResult(2, intent);
			finish();
			break;
		}

	}
	

	
}
