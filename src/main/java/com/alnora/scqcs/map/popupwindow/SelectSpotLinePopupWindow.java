/*
 * Shows routes in a custom list whose rows each hold a name and a play button. setData copies the
 * route list and setSelection marks a row without firing the listener; both redraw through the
 * adapter. A row tap and a play-button tap both go through routeSelected, which records the
 * position, closes the window and calls onSpotRouteSelect or onSpotRouteSelectAndPreview with the
 * tapped position.
 */
package com.alnora.scqcs.map.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alnora.scqcs.data.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the tour routes in view (index 0 is "no route"); the selected one is shown in bold. A
 * tap on a row selects that route, the play button of a row selects it and previews it.
 */
public class SelectSpotLinePopupWindow extends PopupWindow {

	public interface OnSpotRouteSelectedListener {
		public void onSpotRouteSelectAndPreview(int position);

		public void onSpotRouteSelect(int position);
	}

	private View anchor;
	private List<Route> routeList = new ArrayList<Route>();
	/**
	 * Row drawn in bold; 0 until setSelection or a tap changes it.
	 */
	private int selection = 0;
	private RouteAdapter adapter;
	private OnSpotRouteSelectedListener onSpotRouteSelectedListener;

	public SelectSpotLinePopupWindow(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		ListView listView = new ListView(anchor.getContext());
		listView.setBackgroundColor(Color.WHITE);
		adapter = new RouteAdapter(anchor.getContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				routeSelected(position, false);
			}
		});
		setContentView(listView);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void setOnSpotRouteSelectedListener(OnSpotRouteSelectedListener listener) {
		onSpotRouteSelectedListener = listener;
	}

	public void setData(List<Route> list) {
		// The list is copied, so later changes to the caller's list show only after another
		// setData call.
		routeList = new ArrayList<Route>(list);
		adapter.notifyDataSetChanged();
	}

	public void setSelection(int position) {
		selection = position;
		adapter.notifyDataSetChanged();
	}

	public void show() {
		// Width is four fifths of the root view's width at show time, such as 720 px on a 900 px
		// screen; height wraps the rows.
		setWidth(anchor.getRootView().getWidth() * 4 / 5);
		showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * With no listener set, a tap still records the selection and closes the window.
	 */
	private void routeSelected(int position, boolean preview) {
		selection = position;
		dismiss();
		if (onSpotRouteSelectedListener != null) {
			if (preview) {
				onSpotRouteSelectedListener.onSpotRouteSelectAndPreview(position);
			} else {
				onSpotRouteSelectedListener.onSpotRouteSelect(position);
			}
		}
	}

	private class RouteAdapter extends BaseAdapter {
		private Context context;

		RouteAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return routeList.size();
		}

		@Override
		public Object getItem(int position) {
			return routeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// Padding of 12 dp on each side, for example 24 px at density 2.0; the cast drops
			// fractional pixels.
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			row.setPadding(pad, pad, pad, pad);

			TextView name = new TextView(context);
			name.setText(routeList.get(position).getName());
			name.setTextColor(Color.BLACK);
			name.setTypeface(null, position == selection ? Typeface.BOLD : Typeface.NORMAL);
			// Zero width with weight 1 lets the name take all the space left beside the play
			// button.
			row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			ImageButton preview = new ImageButton(context);
			preview.setImageResource(android.R.drawable.ic_media_play);
			// A focusable button inside a list row would keep the ListView from receiving row
			// clicks, so it is made non-focusable.
			preview.setFocusable(false);
			preview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is final so the click handler, which runs later, uses this row's
					// position.
					routeSelected(position, true);
				}
			});
			row.addView(preview);
			return row;
		}
	}
}
