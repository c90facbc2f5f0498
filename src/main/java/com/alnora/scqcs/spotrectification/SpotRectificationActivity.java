/*
 * Builds the screen for reporting a problem with a spot. It reads a spot id from the launching
 * intent and looks up its coordinate through MyApp. If that coordinate is tagged with a SpotPlace,
 * the spot's name becomes the action bar title. It then lists four problem choices in a list sized
 * to its content. Tapping a choice starts the matching report screen and passes the same spot id
 * under the same "spotId" key.
 */
package com.alnora.scqcs.spotrectification;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.ui.StatusBarTint;

import java.util.ArrayList;
import java.util.List;

public class SpotRectificationActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private ListView lv_item;// 選擇項
	private TextView title;// Actionbar titleTV

	/**
	 * Must be set before initActionBar runs, because the title text is copied from it only once.
	 */
	String strSpotName = "";// 作為actionbar的title

	SpotPlace sp;
	int spotId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so the -1 default survives only when
			// there are no extras at all.
			spotId = (int) bundle.getInt("spotId");
			GeoCoordinate coord = MyApp.getSpotForTourId(spotId);
			if (coord != null) {
				// Only a SpotPlace tag is taken. strSpotName stays "" when no spot is
				// found.
				if (coord.getTag() instanceof SpotPlace) {
					sp = (SpotPlace) coord.getTag();
					strSpotName = sp.getName();
				}
			}
			// The order matters: the lookup above fills strSpotName first. The action bar, layout
			// and list are built only when the intent carries extras.
			initActionBar();
			setContentView(R.layout.layout_spotrectification);
			initView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListAdapter adapter = (ListAdapter) parent.getAdapter();
		// Items are the strings from initSelectItem, so each branch below matches by comparing
		// against the same resource strings. The row order has no effect on which screen opens.
		Object o = adapter.getItem(position);// item狀態 要被詢問的
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("spotId", spotId);
		intent.putExtras(bundle);
		if (o.equals(getString(R.string.txt_location_wrong))) { // 位置錯誤
			Log.e("test", "1");
			intent.setClass(this, SpotLocationErrorActivity.class);
		} else if (o.equals(getString(R.string.txt_range_scope_wrong))) {// 節圍錯誤
			Log.e("test", "2");
			intent.setClass(this, SpotRangeErrorActivity.class);
		} else if (o.equals(getString(R.string.txt_picture_wrong))) { // 圖片錯誤
			intent.setClass(this, SpotImageErrorActivity.class);
		} else if (o.equals(getString(R.string.txt_other_wrong))) { // 其他意見或遺失回報

			Log.e("test", "4");
			intent.setClass(this, SpotOtherErrorActivity.class);
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the display order of the rows. Each entry has to equal one of the strings tested in
	 * onItemClick for a tap on it to pick a target screen.
	 */
	private List<String> initSelectItem() {
		List<String> data = new ArrayList<String>();
		data.add(getString(R.string.txt_location_wrong));
		data.add(getString(R.string.txt_range_scope_wrong));
		data.add(getString(R.string.txt_picture_wrong));
		data.add(getString(R.string.txt_other_wrong));
		return data;
	}

	private void initView() {
		lv_item = (ListView) findViewById(R.id.lv_item);
		SpotRectificationItemAdapter adapter = new SpotRectificationItemAdapter(initSelectItem());
		lv_item.setAdapter(adapter);
		// Runs after setAdapter, because setListViewHeight reads the adapter back from the list.
		setListViewHeight(lv_item);
		lv_item.setOnItemClickListener(this);
	}

	// 設定listView 高度的方法 setListViewHeight
	private void setListViewHeight(ListView listView) {
		if (listView == null)
			return;
		// 取得listview的adapter
		ListAdapter listAdapter = listView.getAdapter();

		// The height is the sum of all row heights plus one divider between each pair of rows. For
		// example, four rows of 48px with 1px dividers give 192 + 3 = 195px.
		int allHeight = 0;
		int listViewCount = listAdapter.getCount();
		for (int i = 0; i < listViewCount; i++) {
			View aView = listAdapter.getView(i, null, listView);
			aView.measure(0, 9);
			allHeight += aView.getMeasuredHeight();
		}
		android.view.ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = allHeight + (listView.getDividerHeight()) * (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		final ActionBar actionBar = getActionBar();
		// Shows only the custom view, so the action bar's own title is replaced by the txt_title
		// view in actionbar_normal.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_normal);
		// 新增 titleTV
		title = (TextView) actionBar.getCustomView().findViewById(R.id.txt_title);
		title.setText(strSpotName);

		ImageButton reMap_back = (ImageButton) actionBar.getCustomView().findViewById(R.id.menu_back);
		reMap_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
