/*
 * Lets the user pick a spot of one type from a filtered list and returns its tour id. The spots
 * are copied from GlobalParam once in onCreate. Every edit of the search box re-runs search, which
 * rebuilds two parallel lists: the matched spots and their names. The list adapter shows the
 * names. A tapped row's position indexes back into the spot list to fetch the tour id sent back
 * with the result.
 */
package com.alnora.scqcs.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.service.GlobalParam;

import java.util.ArrayList;
import java.util.List;

/**
 * 在导览地图上搜索景点: 按名称、全拼或拼音首字母匹配本景区的景点.
 * 输入: type (景点类型, 0 为全部). 点一个结果后以结果码 722 返回, "result" 为它的 tourId.
 */
public class SearchActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {

	private List<SpotPlace> allSpots = new ArrayList<SpotPlace>();
	/**
	 * Kept index-aligned with resultNames, so a row position in the list view is also the position
	 * of its spot here.
	 */
	private List<SpotPlace> resultSpots = new ArrayList<SpotPlace>();
	private List<String> resultNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private TextView tv_no_result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(R.layout.actionbar_normal, getString(R.string.search));
		setContentView(R.layout.activity_search_map);

		int type = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type", 0);
		}
		allSpots.addAll(GlobalParam.getInstance().getSpotPlaces(type));

		tv_no_result = (TextView) findViewById(R.id.tv_no_result);
		ListView lv_result = (ListView) findViewById(R.id.lv_result);
		// The adapter wraps resultNames itself, so search only needs to refill that list and call
		// notifyDataSetChanged.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, resultNames);
		lv_result.setAdapter(adapter);
		lv_result.setOnItemClickListener(this);

		EditText et_search = (EditText) findViewById(R.id.et_search);
		et_search.setHint(getString(R.string.search));
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				search(s.toString());
			}
		});
		// An empty key matches every spot, so the screen opens with the full list for the type.
		search("");
	}

	/**
	 * 名称包含关键字, 或全拼/首字母以关键字开头的景点; 关键字为空时列出全部
	 */
	private void search(String key) {
		// Only the key and the display name are lowercased here; the two pinyin values are
		// compared as stored.
		String strKey = key.trim().toLowerCase();
		resultSpots.clear();
		resultNames.clear();
		for (int i = 0; i < allSpots.size(); i++) {
			SpotPlace sp = allSpots.get(i);
			// The name matches anywhere in its text, while the pinyin forms must match from the
			// start. With a head-letter value "yhy", the key "yh" matches but "hy" does not; the
			// name "颐和园" matches "和园".
			if (strKey.length() == 0 || sp.getName().toLowerCase().contains(strKey)
					|| sp.getPinYinName().startsWith(strKey) || sp.getPinHeadName().startsWith(strKey)) {
				resultSpots.add(sp);
				resultNames.add(sp.getName());
			}
		}
		adapter.notifyDataSetChanged();
		// The empty-result label shows only when nothing matched, including when the type has no
		// spots at all.
		tv_no_result.setVisibility(resultSpots.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		// The row position is taken from resultSpots, which was filled in the same order as the
		// names shown.
		intent.putExtra("result", resultSpots.get(position).getTourId());
		setResult(722, intent);
		finish();
		exitActivityAnimation();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitActivityAnimation();
	}
}
