/*
 * Shows a list screen of city information in two modes. Opened without extras, it reads a JSON
 * array from the asset 1.txt, groups its entries by link_name, sorts each group by sort_id and
 * lists one GuideObject per entry. Opened with a "sub" extra, it lists those title/desc maps
 * instead. Tapping a GuideObject starts another instance of this activity with that entry's items,
 * and tapping a map opens CityBriefActivity. initData must run before initView, because the
 * adapter receives objects when the view is built.
 */
package com.alnora.scqcs.total.detail;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.R;
import com.alnora.scqcs.data.GuideObject;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.model.InfoDataObject;
import com.alnora.scqcs.total.model.Sub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfoActivity extends MyActivity {

	private Toolbar toolbar;

	private RecyclerView recyclerView;
	private RecyclerView bottomView;
	/**
	 * Holds either GuideObjects (top level) or title/desc maps (nested); the adapter and pressed()
	 * branch on the element type.
	 */
	private List<? extends Object> objects;
	/**
	 * Set only in nested mode, where it is the same list as objects.
	 */
	private List<Map<String, String>> sub;
	private List<String> bottomItemList;

	private String title;

	private int id;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initView();
	}

	private void initData() {
		// The nested screen (openSelf) shows the group's items that it was given.
		if (getIntent().hasExtra("sub")) {
			title = getIntent().getStringExtra("title");
			sub = (List<Map<String, String>>) getIntent().getSerializableExtra("sub");
			// Sharing one list keeps every position in objects valid in sub, which pressed()
			// relies on. On the top-level path, title and sub stay null.
			objects = sub;
			return;
		}
		// Stays null if the asset cannot be read, which leads to an empty list.
		String jsonString = null;
		try {
			InputStream is = getAssets().open("1.txt");
			byte[] buffer = new byte[1024];
			int len = 0;
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
			byteArrayOutputStream.close();
			is.close();
			byte[] data = byteArrayOutputStream.toByteArray();
			// Decoding after all 1 KB chunks are joined keeps a multi-byte character that was
			// split across two reads intact.
			jsonString = new String(data, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<InfoDataObject> infoDataObjectList = new ArrayList<InfoDataObject>();
		if (jsonString != null) {
			try {
				// Each element needs name, sort_id, link_type, link_name, url and a sub array of
				// title/desc objects. A missing key throws JSONException, which ends the whole
				// loop, so entries before the bad one are kept and the rest are dropped.
				JSONArray jsonArray = new JSONArray(jsonString);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject object = jsonArray.getJSONObject(i);
					String name = object.getString("name");
					int sort_id = object.getInt("sort_id");
					int link_type = object.getInt("link_type");
					String link_name = object.getString("link_name");
					String url = object.getString("url");

					List<Sub> subList = new ArrayList<Sub>();
					JSONArray jsonArray2 = object.getJSONArray("sub");
					for (int j = 0; j < jsonArray2.length(); j++) {
						JSONObject object2 = jsonArray2.getJSONObject(j);
						String title = object2.getString("title");
						String desc = object2.getString("desc");
						if (title != null && desc != null) {
							subList.add(new Sub(title, desc));
						}
					}

					if (name != null && link_name != null && url != null
							&& subList != null) {
						InfoDataObject infoDataObject = new InfoDataObject(
								name, sort_id, link_type, link_name, url,
								subList);
						infoDataObjectList.add(infoDataObject);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// group
		Map<String, List<InfoDataObject>> map = new ArrayMap<String, List<InfoDataObject>>();
		// Entries A(x), B(y), C(x) give x -> [A, C] and y -> [B].
		if (infoDataObjectList.size() > 0) {
			for (InfoDataObject infoDataObject : infoDataObjectList) {
				String link_nameString = infoDataObject.getLink_name();
				List<InfoDataObject> objectList = map.get(link_nameString);
				if (objectList == null) {
					objectList = new ArrayList<InfoDataObject>();
					objectList.add(infoDataObject);
					map.put(link_nameString, objectList);
				} else {
					objectList.add(infoDataObject);
				}
			}
		}
		bottomItemList = new ArrayList<String>();
		List<List<InfoDataObject>> finalList = new ArrayList<List<InfoDataObject>>();
		// ArrayMap iterates its keys in order of their hash codes, not in file order, and that
		// order decides the group order here and in bottomItemList.
		for (String key : map.keySet()) {
			List<InfoDataObject> objectList = map.get(key);
			// sort
			Collections.sort(objectList, new Comparator<InfoDataObject>() {

				@Override
				public int compare(InfoDataObject lhs, InfoDataObject rhs) {
					// Sorts ascending through Integer.compareTo. The sort is stable, so entries
					// with equal sort_id keep their file order: sort_ids 3, 1, 1 become 1, 1, 3.
					Integer lsortId = lhs.getSort_id();
					Integer rsortId = rhs.getSort_id();
					return lsortId.compareTo(rsortId);
				}

			});
			// finalList and bottomItemList grow together, so index i in one matches index i in the
			// other.
			finalList.add(objectList);
			bottomItemList.add(key);
		}
		// Each entry becomes a group of its items, in finalList's order, for the list.
		List<GuideObject> groups = new ArrayList<GuideObject>();
		for (List<InfoDataObject> list : finalList) {
			for (InfoDataObject infoDataObject : list) {
				List<Map<String, String>> items = new ArrayList<Map<String, String>>();
				for (Sub item : infoDataObject.getSub()) {
					// The keys title and desc are the ones onBindViewHolder and pressed() read
					// back. HashMap and ArrayList are Serializable, and the sub list that openSelf
					// casts must be.
					Map<String, String> itemMap = new HashMap<String, String>();
					itemMap.put("title", item.getTitle());
					itemMap.put("desc", item.getDesc());
					items.add(itemMap);
				}
				groups.add(new GuideObject(infoDataObject.getName(), items));
			}
		}
		objects = groups;
		// Clearing map removes only its entries, not the lists, so finalList still holds every
		// group for the logging below.
		infoDataObjectList.clear();
		map.clear();

		// Logs each entry as name,sort_id,link_name, then each group key, at error level under tag
		// tourlog4.
		for (int i = 0; i < finalList.size(); i++) {
			List<InfoDataObject> list = finalList.get(i);
			for (int j = 0; j < list.size(); j++) {
				InfoDataObject infoDataObject = list.get(j);
				Log.e("tourlog4",
						infoDataObject.getName() + ","
								+ infoDataObject.getSort_id() + ","
								+ infoDataObject.getLink_name());
			}
		}

		for (int i = 0; i < bottomItemList.size(); i++) {
			String key = bottomItemList.get(i);
			Log.e("tourlog4", key);
		}
	}

	/**
	 * Uses the toolbar inflated in initView, so it must run after it. The back arrow calls
	 * onBackPressed.
	 */
	private void setToolbarTextString(String str) {
		// The default title is set first and replaced only when str is non-null, as on the
		// nested screen, which takes its group's name.
		toolbar.setTitle(getString(R.string.city_info));
		if(str!=null){
			toolbar.setTitle(str);
		}
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Builds the layout in code. A vertical root holds the toolbar above a content area, and the
	 * content area holds the item list above the guide area, which has its heading and a 56 dp
	 * strip.
	 */
	private void initView() {
		// 根布局
		LinearLayout rootView = new LinearLayout(this);
		rootView.setOrientation(LinearLayout.VERTICAL);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// title栏
		toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar,
				null);
		rootView.addView(toolbar);
		// center area
		LinearLayout contentView = new LinearLayout(this);
		LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(contentViewLayoutParams);
		contentView.setOrientation(LinearLayout.VERTICAL);
		rootView.addView(contentView);
		// center area -> recyclerview
		recyclerView = new RecyclerView(this);
		LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Height MATCH_PARENT with weight 1 makes the list give up exactly the height the guide
		// area wraps to, so the guide area stays on screen below it.
		recyclerViewLayoutParams.weight = 1;
		recyclerView.setLayoutParams(recyclerViewLayoutParams);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(new ItemAdapter(objects));
		contentView.addView(recyclerView);
		// center area -> guide area
		LinearLayout bottomLinearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams bottomLinearLayoutLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLinearLayout.setLayoutParams(bottomLinearLayoutLayoutParams);
		bottomLinearLayout.setOrientation(LinearLayout.VERTICAL);

		contentView.addView(bottomLinearLayout);
		// center area -> guide area -> title
		TextView zhinan = new TextView(this);
		LinearLayout.LayoutParams zhinanLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		zhinan.setLayoutParams(zhinanLp);
		zhinan.setText(getString(R.string.guide));
		bottomLinearLayout.addView(zhinan);

		// center area -> guide area -> bottomView
		bottomView = new RecyclerView(this);
		LinearLayout.LayoutParams bottomViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(56));
		bottomView.setLayoutParams(bottomViewLayoutParams);
		bottomLinearLayout.addView(bottomView);

		setContentView(rootView);
		recyclerView.setBackgroundColor(Color.parseColor("#ff0000"));
		bottomView.setBackgroundColor(Color.parseColor("#fff000"));
		setToolbarTextString(title);
	}

	/**
	 * Reads from the objects and sub fields that initData fills. Map items are looked up in sub at
	 * the same position, so the two lists must be parallel.
	 */
	private void pressed(int position) {
		// position comes from getLayoutPosition in ItemViewHolder. In nested mode objects is sub
		// itself, so both lookups reach the same map. Top-level rows are all GuideObjects and
		// never touch sub.
		Object object = objects.get(position);
		if (object instanceof GuideObject) {
			GuideObject guideObject = (GuideObject) object;
			openSelf(guideObject);
		} else if (object instanceof Map<?, ?>) {
			Map<String, String> map = sub.get(position);
			String title = map.get("title");
			String desc = map.get("desc");
			gotoCityBriefActivity(title, desc);
		}
	}

	/**
	 * CityBriefActivity receives the title under "title" and the description under "data".
	 */
	private void gotoCityBriefActivity(String title, String desc) {
		Intent intent = new Intent(this, CityBriefActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("data", desc);
		startActivity(intent);
	}

	/**
	 * initData checks for the "sub" key to enter nested mode, so the new screen lists the list
	 * from getSub and shows the entry's name as its toolbar title.
	 */
	private void openSelf(GuideObject guideObject) {
		String title = guideObject.getName();
		List<Map<String, String>> sub = guideObject.getSub();
		Intent intent = new Intent(this, CityInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putSerializable("sub", (Serializable) sub);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Binds GuideObjects or title/desc maps to one-line rows built in code, keeping its own
	 * reference to the list it is given.
	 */
	public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

		private List<? extends Object> objects;

		public ItemAdapter(List<? extends Object> objects) {
			this.objects = objects;
		}

		@Override
		public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int position) {
			// Each row is 57 dp: a 56 dp pressable area plus a 1 dp #d4d4d4 divider beneath it.
			LinearLayout rootView = new LinearLayout(viewGroup.getContext());
			ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(50f + 7f));
			rootView.setLayoutParams(rootViewLayoutParams);
			rootView.setOrientation(LinearLayout.VERTICAL);

			RelativeLayout pressArea = new RelativeLayout(
					viewGroup.getContext());
			pressArea.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(50f + 6f)));
			// ItemViewHolder finds its views by the tags "press" and "textView" rather than by
			// ids, so the tags there and here must match.
			pressArea.setTag("press");
			pressArea.setClickable(true);
			// Gives the press area the theme's selectable-item background for touch feedback. If
			// resolving it fails, the row just has no background.
			try {
				TypedValue outValue = new TypedValue();
				getTheme().resolveAttribute(
						android.R.attr.selectableItemBackground, outValue, true);
				pressArea.setBackgroundResource(outValue.resourceId);
			} catch (Exception e) {

			}

			TextView textView = new TextView(viewGroup.getContext());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.leftMargin = dp2Px(16f);
			textView.setLayoutParams(lp);
			textView.setTextSize(16f);
			textView.setTextColor(getResources().getColor(
					R.color.color_editttext_selected));
			textView.setTag("textView");
			pressArea.addView(textView);
			rootView.addView(pressArea);

			View view = new View(viewGroup.getContext());
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, dp2Px(1f)));
			view.setBackgroundColor(Color.parseColor("#d4d4d4"));
			rootView.addView(view);

			return new ItemViewHolder(rootView);
		}

		@Override
		public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
			Object object = this.objects.get(i);
			String string = null;
			if (object instanceof GuideObject) {
				GuideObject guideObject = (GuideObject) object;
				itemViewHolder.textView.setText(guideObject.getName());
			} else if (object instanceof Map<?, ?>) {
				Map<String, String> map = (Map<String, String>) object;
				string = map.get("title");
				itemViewHolder.textView.setText(string);
			}
		}

		@Override
		public int getItemCount() {
			return this.objects.size();
		}

		/**
		 * Finds the two tagged views and installs the click listener once per holder, so a
		 * recycled holder keeps the same listener.
		 */
		public class ItemViewHolder extends RecyclerView.ViewHolder {

			private RelativeLayout press;
			private TextView textView;

			public ItemViewHolder(View itemView) {
				super(itemView);

				press = (RelativeLayout) itemView.findViewWithTag("press");
				textView = (TextView) itemView.findViewWithTag("textView");
				press.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// getLayoutPosition is read at click time, so a recycled holder reports
						// the row it now shows.
						pressed(getLayoutPosition());
					}
				});
			}
		}
	}

}
