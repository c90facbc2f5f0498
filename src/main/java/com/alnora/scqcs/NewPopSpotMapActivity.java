/*
 * Copies the spot list GlobalParam returns for key 0 and calls getToDistNew on each spot. It then
 * sorts the copy by getDistance, nearest first, and shows name, formatted distance and direction
 * in a two-line list. Tapping a row returns that spot's tourId with result code 722. The static
 * directionAngle measures signed east-west and north-south legs with Location.distanceBetween and
 * passes them to LocalLocationService.getAngle.
 */
package com.alnora.scqcs;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.LocalLocationService;
import com.alnora.scqcs.trace.TracePointFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 景点列表: 本景区的全部景点, 按离我的距离由近到远, 显示距离与方向.
 * 点一个景点后以结果码 722 返回, "result" 为它的 tourId (导览地图再选中并播放它).
 */
public class NewPopSpotMapActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private List<SpotPlace> spotList = new ArrayList<SpotPlace>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.layout.actionbar_normal, getString(R.string.txt_all_attractions));
		setContentView(R.layout.activity_new_pop_spot_map);

		// addAll puts the references into this activity's own list, so the sort below reorders
		// only spotList.
		spotList.addAll(GlobalParam.getInstance().getSpotPlaces(0));
		for (int i = 0; i < spotList.size(); i++) {
			// Its return value is unused; this pass has to finish before the sort, which reads
			// getDistance.
			spotList.get(i).getToDistNew();
		}
		Collections.sort(spotList, new Comparator<SpotPlace>() {
			@Override
			public int compare(SpotPlace sp1, SpotPlace sp2) {
				// Float.compare gives a total order, so a spot 120 m away sorts before one 850 m
				// away, and NaN values go last.
				return Float.compare(sp1.getDistance(), sp2.getDistance());
			}
		});

		ListView lv_spots = (ListView) findViewById(R.id.lv_spots);
		lv_spots.setEmptyView(findViewById(R.id.tv_empty));
		lv_spots.setAdapter(new ArrayAdapter<SpotPlace>(this, android.R.layout.simple_list_item_2,
				android.R.id.text1, spotList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView inflates or reuses simple_list_item_2 and puts toString() into
				// text1; both lines are overwritten just below.
				View view = super.getView(position, convertView, parent);
				SpotPlace sp = getItem(position);
				((TextView) view.findViewById(android.R.id.text1)).setText(sp.getName());
				((TextView) view.findViewById(android.R.id.text2)).setText(
						OtherUtil.FormatDistanceNew(sp.getDistance()) + "  "
								+ TracePointFilter.getDirection(sp.getLat(), sp.getLon()));
				return view;
			}
		});
		lv_spots.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// position indexes spotList directly, which works because the adapter wraps this same
		// sorted list with no header rows.
		intent.putExtra("result", spotList.get(position).getTourId());
		setResult(722, intent);
		finish();
	}

	/**
	 * 从点 1 看点 2 的方位角: 以正北为 0, 顺时针 0-360 度
	 */
	public static int directionAngle(double lat1, double lng1, double lat2, double lng2) {
		float[] results = new float[1];
		// 东西向距离 (沿点 2 的纬度) 与南北向距离 (沿点 2 的经度), 按方向带正负号
		Location.distanceBetween(lat2, lng1, lat2, lng2, results);
		double dX = results[0];
		// distanceBetween gives an unsigned length, so the sign comes from the longitude change:
		// east is positive, west is negative.
		if (lng2 < lng1)
			dX = -dX;
		// The second leg runs along lng2 from lat1 to lat2; north is positive.
		Location.distanceBetween(lat1, lng2, lat2, lng2, results);
		double dY = results[0];
		if (lat2 < lat1)
			dY = -dY;
		// getAngle turns the signed pair into degrees, and the int cast drops the fraction, so
		// 89.7 becomes 89.
		return (int) LocalLocationService.getAngle(dX, dY);
	}
}
