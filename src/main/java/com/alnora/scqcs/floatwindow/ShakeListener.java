/*
 * Registers for accelerometer events at game rate in its constructor and keeps the previous
 * reading and time. Each event at least 70 ms after the last accepted one compares the new x, y
 * and z with the previous ones. The change is scaled by the elapsed time into a speed figure. The
 * first accepted event only seeds the values. Nothing registers when the service or sensor is
 * missing, and stop unregisters.
 */
package com.alnora.scqcs.floatwindow;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇检测：创建后即监听加速度传感器，手机晃动足够快时回调 OnShakeListener.onShake()，
 * stop() 停止监听。
 */
public class ShakeListener implements SensorEventListener {
	public interface OnShakeListener {
		public void onShake();
	}

	// 速度阈值，晃动速度达到该值时算一次摇动
	private static final int SPEED_SHRESHOLD = 3000;
	// 两次检测的最短间隔（毫秒）
	private static final int UPTATE_INTERVAL_TIME = 70;

	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX;
	private float lastY;
	private float lastZ;
	private long lastUpdateTime = 0;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (sensor != null) {
				sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	public void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currentUpdateTime = System.currentTimeMillis();
		long timeInterval = currentUpdateTime - lastUpdateTime;
		if (timeInterval < UPTATE_INTERVAL_TIME)
			return;
		// lastUpdateTime is 0 only before the first accepted event, whose deltas from zero carry
		// no meaning.
		boolean first = lastUpdateTime == 0;
		lastUpdateTime = currentUpdateTime;

		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		float deltaX = x - lastX;
		float deltaY = y - lastY;
		float deltaZ = z - lastZ;
		lastX = x;
		lastY = y;
		lastZ = z;
		if (first)
			return;

		double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
				/ timeInterval * 10000;
		// With no listener set, shakes are still measured but not reported.
		if (speed >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
