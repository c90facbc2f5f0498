/*
 * Runs the legacy Camera API across the activity lifecycle. onResume opens the camera and reads
 * camera 0's mounting angle, and onPause stops and releases it. Preview starts once both the
 * camera and the SurfaceView surface exist, whichever comes second. A shutter tap disables the
 * button and combines the rounded device orientation with the sensor angle. The JPEG callback then
 * saves, rotates and downscales the photo through CameraLib and opens a preview activity.
 * strTmpSavePath carries the saved path from that launch to onActivityResult.
 */
package com.alnora.scqcs.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.alnora.scqcs.R;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 应用内相机 (由 CameraLib.startCameraIntent 打开, 请求码 1001): 竖屏取景, 按下拍照后按手机方向把照片转正、
 * 缩到 1440 以内存入临时目录, 再由 FinishActivity (竖拍) / FinishActivity_Land (横拍) 预览;
 * 保留时以 RESULT_OK 返回 tmpsavepath, 并记入 CameraLib.resultCameraInfo; 放弃时回到取景重拍.
 */
public class CamActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	private Camera mCamera;
	/**
	 * The sensor's mounting angle in degrees; it sets the preview rotation and is part of each
	 * photo's rotation.
	 */
	private int iCameraOrientation = 0;
	private SurfaceHolder mHolder;
	/**
	 * Tracks the surface from surfaceCreated to surfaceDestroyed, so onResume knows whether to
	 * start the preview now or leave it to surfaceCreated.
	 */
	private boolean bSurfaceReady = false;
	private MyOrientationDetector mOrientationDetector;
	private View btn_take_photo;
	/**
	 * Path of the last processed photo; empty means processing failed, and onActivityResult hands
	 * this value to the caller.
	 */
	private String strTmpSavePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_cam);

		SurfaceView sv = (SurfaceView) findViewById(R.id.camera_preview);
		mHolder = sv.getHolder();
		mHolder.addCallback(this);
		btn_take_photo = findViewById(R.id.btn_take_photo);
		btn_take_photo.setOnClickListener(this);
		mOrientationDetector = new MyOrientationDetector(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mOrientationDetector.enable();
		try {
			// Camera.open can throw, for example when the camera is busy; mCamera then stays null
			// and the activity closes below.
			mCamera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mCamera == null) {
			Toast.makeText(this, getString(R.string.takephotofail), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		iCameraOrientation = info.orientation;
		// 界面固定竖屏, 取景画面按摄像头的安装角度转正
		mCamera.setDisplayOrientation(iCameraOrientation);
		// If the surface is not ready yet, surfaceCreated starts the preview once it is.
		if (bSurfaceReady) {
			startPreview();
		}
		// Re-enabled here because the last shutter press disabled it, and the user may return here
		// from the preview activity.
		btn_take_photo.setEnabled(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOrientationDetector.disable();
		if (mCamera != null) {
			// The camera is released on every pause so other apps can use it, and onResume opens
			// it again.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		try {
			mCamera.setPreviewDisplay(mHolder);
			Camera.Parameters params = mCamera.getParameters();
			// 用最大的照片尺寸 (之后再缩到 1440 以内)
			Camera.Size best = null;
			for (Camera.Size size : params.getSupportedPictureSizes()) {
				// Picks the largest area: 4000x3000 (12,000,000) beats 4160x2340 (9,734,400).
				if (best == null || size.width * size.height > best.width * best.height) {
					best = size;
				}
			}
			if (best != null) {
				params.setPictureSize(best.width, best.height);
			}
			if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			// setParameters and startPreview sit in the same try, so a rejected parameter set is
			// logged and no preview starts.
			mCamera.setParameters(params);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		bSurfaceReady = true;
		// If the camera is not open yet, onResume starts the preview when it opens it.
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		bSurfaceReady = false;
	}

	@Override
	public void onClick(View v) {
		// mCamera is null after onPause, so a press then does nothing.
		if (v.getId() == R.id.btn_take_photo && mCamera != null) {
			btn_take_photo.setEnabled(false);
			// 手机方向取整到 0/90/180/270 (平放时为 -1, 按 0 算)
			int orientation = mOrientationDetector.getOrientation();
			// Example: 100 degrees gives (145 / 90) * 90 = 90, and 330 gives 360 % 360 = 0.
			final int iDeviceAngle = orientation < 0 ? 0 : ((orientation + 45) / 90 * 90) % 360;
			// Example: a sensor at 90 held upright (0) rotates the photo 90; with the phone turned
			// to 90 it rotates 180.
			final int iPictureAngle = (iCameraOrientation + iDeviceAngle) % 360;
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					// takePicture stops the preview; it stays stopped until the failure path below
					// or a later onResume starts it again. bLand picks the landscape preview when
					// the phone was held sideways.
					savePicture(data, iPictureAngle, iDeviceAngle == 90 || iDeviceAngle == 270);
				}
			});
		}
	}

	private void savePicture(byte[] data, int iAngle, boolean bLand) {
		// The raw bytes go to a fixed file name, so each shot overwrites the previous raw file.
		FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
		String strRawPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + "camera_raw";
		strTmpSavePath = "";
		try {
			FileOutputStream fos = new FileOutputStream(strRawPath);
			fos.write(data);
			fos.close();
			// The 1440 bounds steer the sampling in zoomBitmapForUri, and iLargeMaxCollect caps
			// the final long edge.
			Bitmap photo = CameraLib.zoomBitmapForUri(Uri.fromFile(new File(strRawPath)), iAngle, 1440, 1440,
					DefinitionAdv.iLargeMaxCollect);
			if (photo != null) {
				strTmpSavePath = CameraLib.newSavaBitmap(DefinitionAdv.SUMMERPALACE_TEMP_PATH, photo);
				photo.recycle();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The raw file is deleted whether decoding worked or not; only the processed copy remains.
		new File(strRawPath).delete();

		// On failure the shutter is re-enabled and the preview restarted, so the user can shoot
		// again without leaving.
		if (strTmpSavePath.length() < 1) {
			Toast.makeText(this, getString(R.string.takephotofail), Toast.LENGTH_SHORT).show();
			btn_take_photo.setEnabled(true);
			startPreview();
			return;
		}
		Intent intent = new Intent(this, bLand ? FinishActivity_Land.class : FinishActivity.class);
		intent.putExtra("tmpsavepath", strTmpSavePath);
		// The request code comes from FinishActivity, and onActivityResult checks the same
		// constant.
		startActivityForResult(intent, FinishActivity.FINASH_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 预览里选了保留 (结果 2): 把照片交给调用方; 放弃时照片已被删掉, 回到取景重拍
		if (requestCode == FinishActivity.FINASH_REQUEST && resultCode == 2) {
			File f = new File(strTmpSavePath);
			// The file's modification time becomes the timestamp, and the angle is 0 because the
			// saved image is already rotated upright.
			CameraLib.resultCameraInfo.add(new CameraInfo(strTmpSavePath, f.lastModified(), 0));
			Intent intent = new Intent();
			intent.putExtra("tmpsavepath", strTmpSavePath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
