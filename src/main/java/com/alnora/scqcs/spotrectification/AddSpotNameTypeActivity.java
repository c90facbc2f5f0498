/*
 * Step 1 of 4 in adding a spot. It takes a name and a spot type, and stores both in the shared
 * DefinitionAdv.spNew object. A grid adapter copies the spot type list from the
 * SpotIndexForTypeSeriable singleton. Tapping a cell stores that type's id and redraws the grid,
 * so the chosen cell shows its highlighted icon. The keyboard opens shortly after start. Submit
 * moves on only when the trimmed name is non-empty. An upload broadcast with event type 259 closes
 * the screen.
 */
package com.alnora.scqcs.spotrectification;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.BaseFragmentActivity;
import com.alnora.scqcs.ForJson.SpotIndexForTypeSeriable;
import com.alnora.scqcs.ForJson.Spotindex;
import com.alnora.scqcs.R;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.ui.StatusBarTint;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AddSpotNameTypeActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private String TAG = "AddSpotNameTypeActivity";
	public static SpotPlace spNew;
	private Button btn_submit;
	private EditText et_text;
	public ButtonBroadcastReceiver bReceiver;
	private InputMethodManager imm;
	private RelativeLayout rl_bg;
	private String strSpotName;
	GridView gridview;
	PhotoWallAdapter adapter;
	/**
	 * Filled by initMarkerTypeSelected; the adapter keeps its own copy, and click positions index
	 * into this list, so both must keep the same order.
	 */
	ArrayList<Spotindex> webtypeselectlist = new ArrayList<Spotindex>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.layout_add_spot_name_type);

		initView();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initButtonReceiver();

		String strName = DefinitionAdv.spNew.getName();
		// Restores a name from an earlier visit, for example after coming back from the location
		// step.
		if (!strName.equals("")) {
			et_text.setText(strName);
		}

		initMarkerTypeSelected();

		Timer timer = new Timer();
		// Opens the keyboard for the name field after a 300 ms delay instead of at once during
		// onCreate.
		timer.schedule(new TimerTask() {
			public void run() {
				imm = (InputMethodManager) et_text.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(et_text, 0x000);
			}
		}, 300);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_submit.getId()) {
			// imm is set in onCreate, so it is ready for this button, the back button and taps on
			// rl_bg.
			imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);

			strSpotName = "" + et_text.getText();
			strSpotName = strSpotName.trim();
			// A name of only spaces trims to empty and counts as missing; the screen stays open
			// with a long toast.
			if (strSpotName.isEmpty()) {
				String strTmp = getResources().getString(
						R.string.txt_poi_name_not_ready);
				Toast.makeText(this, strTmp, Toast.LENGTH_LONG).show();
			} else {
				DefinitionAdv.spNew.setName(strSpotName);
				// The name is saved to spNew before the next step starts, and this screen closes.
				Intent intent = new Intent(this,
						AddSpotLocationRangeActivity.class);
				startActivity(intent);
				finish();
			}
		} else if (v.getId() == rl_bg.getId()) {
			et_text.requestFocus();
			// Tapping the background area refocuses the name field and forces the keyboard open.
			imm.showSoftInput(et_text, InputMethodManager.SHOW_FORCED);
		}
	}

	private void initView() {
		et_text = (EditText) findViewById(R.id.et_text);

		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		rl_bg.setOnClickListener(this);
	}

	private void initActionBar() {
		StatusBarTint.tintActivity(this);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_nextbtn);

		TextView txt_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.txt_title);
		// The "(1/4)" suffix marks this as the first screen of the four-step add flow.
		txt_title.setText(getString(R.string.txt_poi_add) + "(1/4)");

		ImageButton menu_back = (ImageButton) actionBar.getCustomView()
				.findViewById(R.id.menu_back);
		menu_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving so it does not stay on screen after this
				// activity goes.
				imm.hideSoftInputFromWindow(et_text.getWindowToken(), 0);
				onBackPressed();
			}

		});

		btn_submit = (Button) actionBar.getCustomView().findViewById(
				R.id.btn_submit);
		btn_submit.setText(getString(R.string.next));
		btn_submit.setOnClickListener(this);
	}

	private void initMarkerTypeSelected() {
		GlobalParam.getDisplaySpotindex();
		// Clearing first means repeated calls replace the list instead of appending duplicates.
		webtypeselectlist.clear();
		SpotIndexForTypeSeriable mSpotIndexForTypeSeriable = SpotIndexForTypeSeriable
				.getInstance();
		webtypeselectlist.addAll(mSpotIndexForTypeSeriable.mSpotIndex);
		typeselect();
	}

	public void initButtonReceiver() {
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("Upload_Broadcast");
		registerReceiver(bReceiver, intentFilter);

		Log.v("mingtest", "initButtonReceiver called");
	}

	@Override
	protected void onDestroy() {
		// Unregisters Broadcast when the Activity closes.
		if (bReceiver != null) {
			try {
				unregisterReceiver(bReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		super.onDestroy();
	}

	private void typeselect() {
		gridview = (GridView) findViewById(R.id.gd_spots);
		adapter = new PhotoWallAdapter(this, gridview);
		gridview.setAdapter(adapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Log.v(TAG, "position = " + position);
				// Stores the type id rather than the position; the redraw then compares each
				// cell's id with spNew's type to pick the highlighted icon.
				int type = webtypeselectlist.get(position).getId();
				DefinitionAdv.spNew.setType(type);
				adapter.notifyDataSetChanged();
			}
		});
	}

	public class PhotoWallAdapter extends BaseAdapter {
		private final Context context;
		AnimationDrawable animationDrawable;
		final ImageDownLoader mImageDownLoader;
		final String Pb_Marker = "pb";
		final String Tv_Marker = "tv";
		ArrayList<Spotindex> listSpot;

		public PhotoWallAdapter(Context context, GridView mGridView) {
			this.context = context;

			mImageDownLoader = ImageDownLoader.getShareImageDownLoader();

			listSpot = new ArrayList<Spotindex>();
			listSpot.clear();
			// Copies the list at construction, so later changes to webtypeselectlist do not reach
			// the grid until a new adapter is made.
			listSpot.addAll(webtypeselectlist);
		}

		@Override
		public int getCount() {
			return listSpot.size();
		}

		@Override
		public Object getItem(int position) {
			return listSpot.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when none is passed in, and its views
			// are kept in a ViewHolder tag to avoid repeated lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.type_web_select, parent, false);
				holder = new ViewHolder();
				holder.type_icon = (ImageView) convertView
						.findViewById(R.id.type_icon);
				holder.type_text = (TextView) convertView
						.findViewById(R.id.type_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String path;

			Spotindex info = listSpot.get(position);
			// The cell whose id equals the stored type uses the select icon and the transparent
			// text colour; every other cell uses the plain web icon and the huise colour.
			if (info.getId() == DefinitionAdv.spNew.getType()) {
				path = DefinitionAdv.getMainResourcefolder() + "/"
						+ info.getSpot_icon_web_select();
				holder.type_text.setTextColor(getResources().getColor(
						R.color.transparent));
			} else {
				path = DefinitionAdv.getMainResourcefolder() + "/"
						+ info.getSpot_icon_web();
				holder.type_text.setTextColor(getResources().getColor(
						R.color.huise));
			}

			holder.type_icon.setTag(path);
			holder.type_text.setText(info.getName());

			// Clears any icon left from a recycled row, so a cell with no cached bitmap shows
			// blank rather than another type's icon.
			holder.type_icon.setImageBitmap(null);

			// Icons come only from the image cache and only when the file exists under the main
			// resource folder; a missing file or cache miss leaves the cell without an icon.
			if ((new File(path)).exists()) {
				Bitmap bitmap = ImageDownLoader.getShareImageDownLoader()
						.showCacheBitmap(path);

				if (bitmap != null) {
					holder.type_icon.setImageBitmap(bitmap);

				}
			}

			return convertView;
		}

		public final class ViewHolder {
			ImageView type_icon;
			TextView type_text;
		}
	}

	// 主button回調class
	public class ButtonBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("mingtest", "onReceive called");

			if (action.equals("Upload_Broadcast")) {
				int id = intent.getIntExtra("Upload_Event_Type", 0);
				switch (id) {
				// Events 257 and 258 are only logged; only 259 changes the screen.
				case 257:

					Log.v("mingtest", "Upload_Nofity_Show");
					break;
				case 258:

					Log.v("mingtest", "Upload_Nofity_Update");
					break;
				case 259:
					Log.v("mingtest", "Upload_Nofity_Close sdd");
					String strTmp = getResources().getString(
							R.string.txt_submit_success);
					Toast.makeText(AddSpotNameTypeActivity.this, strTmp,
							Toast.LENGTH_SHORT).show();
					// Closes this screen after the success toast when the upload finishes.
					finish();
					break;
				}

			}
		}
	}
}
