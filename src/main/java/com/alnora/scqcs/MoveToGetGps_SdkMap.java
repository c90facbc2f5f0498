/*
 * Lets the user pick a point on an AMap map. The starting coordinates arrive as GPS values and are
 * converted for display. One marker is kept on the camera target while the map pans, and a tap
 * re-centres the map there. On confirm, the marker position is converted back and returned under
 * the same two keys it came in with. The map and marker are created once in onCreate, and the
 * listeners and returnPosition use them afterwards.
 */
package com.alnora.scqcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.scqcs.service.GeoCoordinate;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * 在地图上选一个位置并返回 (SpotLocationErrorActivity, AddSpotLocationRangeActivity 进入)。
 * 输入 lastlat / lasting (纬度 / 经度, GPS 坐标): 地图的起始位置。
 * 拖动地图让标记停在正确位置 (或点击地图), 确定后以结果码 1041 返回 lastlat / lasting (GPS 坐标);
 * 键名与调用方一致, 不能单方面改名。
 */
public class MoveToGetGps_SdkMap extends BaseFragmentActivity {

	private static final int ADDSPOTREMOVE_RETURN = 1041;

	private AMap aMap;
	private Marker mMarker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_move_to_get_gps_sdkmap);

		// Without extras both values stay 0.0 and still go through the same coordinate conversion
		// below.
		double lastLat = 0.0;
		double lastLng = 0.0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getDouble returns 0.0 for a missing key, so a bundle lacking one key behaves
			// like no bundle for that value.
			lastLat = bundle.getDouble("lastlat");
			lastLng = bundle.getDouble("lasting");
		}

		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(R.string.txt_select_true_location);
		ImageButton menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setText(R.string.btn_ok);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnPosition();
			}
		});

		// The map fragment comes from the layout, so setContentView above must run before this
		// lookup.
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gps_map);
		aMap = mapFragment.getMap();
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		// Only the rotate gesture is turned off; pan, zoom and tap still move the camera and so
		// the marker.
		aMap.getUiSettings().setRotateGesturesEnabled(false);

		// 地图使用国测局坐标, 传入的是 GPS 坐标
		GeoCoordinate coord = GeoCoordinate.autoConvertCoord(lastLat, lastLng);
		LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
		// mMarker must exist before the camera listener is set, because the animateCamera call at
		// the end fires that listener.
		mMarker = aMap.addMarker(new MarkerOptions().position(latlng));

		// 标记始终在地图中心: 拖动地图即移动标记
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				// Updating on every change, not only on finish, keeps the marker pinned to the
				// centre during the whole drag.
				mMarker.setPosition(position.target);
			}

			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				mMarker.setPosition(position.target);
			}
		});
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				// A tap only moves the camera, and the camera listener then moves the marker, so
				// taps and drags share one path.
				aMap.animateCamera(CameraUpdateFactory.newLatLng(latLng), null);
			}
		});
		// Zoom level 18 is applied once at start; this animation also runs the camera listener,
		// which puts the marker on the same point.
		aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 18), null);
	}

	private void returnPosition() {
		// The marker position is read here; it equals the camera target because both listener
		// callbacks copy the target into it.
		LatLng latlng = mMarker.getPosition();
		// 转回 GPS 坐标
		GeoCoordinate coord = GeoCoordinate.autoEncryptCoord(latlng.latitude, latlng.longitude);
		Intent data = new Intent();
		Bundle b = new Bundle();
		b.putDouble("lastlat", coord.getLatitude());
		b.putDouble("lasting", coord.getLongitude());
		data.putExtras(b);
		// 1041 is passed as the result code instead of RESULT_OK, so the caller must compare
		// against this value.
		setResult(ADDSPOTREMOVE_RETURN, data);
		finish();
	}
}
