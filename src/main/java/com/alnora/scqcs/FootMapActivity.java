/*
 * Finds a trace line in TraceCollection by type and name and draws it on an AMap map fragment.
 * Points that are not filtered form one translucent red polyline, and each action on those points
 * becomes a marker, using its icon file when one exists. Each coordinate passes through
 * toMapLatLng, which converts it and widens the running bounds. Drawing happens in onCreate, so
 * the bounds are complete when the map-loaded callback fits the camera to them with a 40 dp
 * margin.
 */
package com.alnora.scqcs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.image.ImageTools;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.trace.TraceAction;
import com.alnora.scqcs.trace.TraceCollection;
import com.alnora.scqcs.trace.TraceLine;
import com.alnora.scqcs.trace.TracePoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

/**
 * 足迹线路的地图 (ShowFootPrint_SdkMap 的地图按钮进入): 线路的路由点画成折线, 每个活动 (照片、录音、文字) 画一个标记。
 * 输入: type (0 本地线路, 1 网络线路), linename (线路 md5)。
 */
public class FootMapActivity extends BaseFragmentActivity {

	private AMap aMap;
	// 所有点的范围, 地图加载后据此显示整条线路
	private double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
	/**
	 * Stays false when nothing was drawn, and the camera is then left where it is.
	 */
	private boolean hasPoint = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foot_map);

		TraceLine line = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// A missing type reads as 0; when no line is found the title falls back and nothing is
			// drawn.
			line = TraceCollection.getInstance().getTraceline(bundle.getString("linename"), bundle.getInt("type"));
		}

		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		if (line != null) {
			txt_title.setText(line.getLineTitle());
		} else {
			txt_title.setText(R.string.foot_print_label);
		}
		ImageButton menu_back = (ImageButton) findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				exitActivityAnimation();
			}
		});

		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.foot_map);
		aMap = mapFragment.getMap();
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);
		// Rotation is off, so the fitted bounds stay aligned north-up.
		aMap.getUiSettings().setRotateGesturesEnabled(false);

		if (line != null) {
			drawLine(line);
		}

		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
				if (hasPoint) {
					LatLngBounds bounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
					aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, ImageTools.dp2Px(40)), null);
				}
			}
		});
	}

	private void drawLine(TraceLine line) {
		PolylineOptions options = new PolylineOptions()
				.width(ImageTools.dp2Px(8))
				.color(Color.argb(80, 233, 19, 19));
		int iPoints = 0;
		for (int i = 0; i < line.pointList.size(); i++) {
			TracePoint tp = line.pointList.get(i);
			// 过滤掉的点不显示
			if (tp.IsFilterMode()) {
				continue;
			}
			LatLng latlng = toMapLatLng(tp.getLatitude(), tp.getLongitude());
			options.add(latlng);
			iPoints++;

			for (int j = 0; j < tp.actionList.size(); j++) {
				TraceAction action = tp.actionList.get(j);
				// Markers use the action's own coordinates, which also widen the bounds.
				MarkerOptions mo = new MarkerOptions().position(toMapLatLng(action.getLat(), action.getLng()));
				String strIcon = action.getPointIcon();
				// Without an icon file the marker keeps the map's default icon.
				if (FileUtil.fileExist(strIcon)) {
					mo.icon(BitmapDescriptorFactory.fromBitmap(ImageTools.makeScaledBitmap(strIcon)));
				}
				aMap.addMarker(mo);
			}
		}
		// A line needs at least two points; with only one, just its markers appear.
		if (iPoints > 1) {
			aMap.addPolyline(options);
		}
	}

	// 记录的是 GPS 坐标, 在中国境内要转换为地图坐标
	private LatLng toMapLatLng(double lat, double lng) {
		GeoCoordinate coord = GeoCoordinate.autoConvertCoord(lat, lng);
		LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());
		// The bounds are kept in converted map coordinates, the same space the camera uses.
		minLat = Math.min(minLat, latlng.latitude);
		maxLat = Math.max(maxLat, latlng.latitude);
		minLng = Math.min(minLng, latlng.longitude);
		maxLng = Math.max(maxLng, latlng.longitude);
		hasPoint = true;
		return latlng;
	}
}
