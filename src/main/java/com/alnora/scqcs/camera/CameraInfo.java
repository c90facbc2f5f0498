/*
 * Holds one photo's path, timestamp and rotation angle. All three fields are set in the
 * constructor and only read through getters after that.
 */
package com.alnora.scqcs.camera;

/**
 * 一张相机照片: 文件路径, 时间戳 (文件修改时间, 也是足迹 action 的 id) 与需要旋转的角度
 */
public class CameraInfo {
	private String cameraPath;
	private long timer;
	private int cameraAngle;

	public CameraInfo(String cameraPath, long timer, int cameraAngle) {
		this.cameraPath = cameraPath;
		this.timer = timer;
		this.cameraAngle = cameraAngle;
	}

	public String getCameraPath() {
		return cameraPath;
	}

	public long getTimer() {
		return timer;
	}

	public int getCameraAngle() {
		return cameraAngle;
	}
}
