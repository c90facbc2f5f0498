package com.alnora.scqcs.camera;

import android.hardware.Camera;

/**
 * 选择拍照方式
 */
public class CameraTools {

	/**
	 * true: 用应用内的相机 (CameraLib, 请求码 1001); false: 用系统相机 (CameraLibNative, 请求码 10022).
	 * 应用内相机要能直接打开一个摄像头, 没有时交给系统相机应用.
	 */
	public static boolean isOurCamera() {
		// Counts cameras facing either way, not only the back one.
		return Camera.getNumberOfCameras() > 0;
	}
}
