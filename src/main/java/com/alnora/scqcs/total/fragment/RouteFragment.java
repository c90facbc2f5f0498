/*
 * Shows a vertical list of routes whose first row also carries a header with two tiles, which open
 * the route list activity. Tapping a row's image opens that route's detail screen with a
 * shared-element transition. setData copies incoming data into one list that the adapter reads
 * directly, so the adapter must be notified whenever that list changes. The adapter and its
 * listeners are built once per view lifetime: isViewLoaded gates building in initView and is reset
 * in onDestroyView. Clicks travel from the view holder to the fragment's listener methods, which
 * start the activities.
 */
package com.alnora.scqcs.total.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.RouteLine.RouteLineListActivity;
import com.alnora.scqcs.total.RouteLine.RouteLineViewActivity;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.OnLocalForeignRoutePressListener;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RouteFragment extends MyFragment implements OnLocalForeignRoutePressListener, OnRecyclerOnClickListener {
	/**
	 * True from initView until onDestroyView; it stops the adapter being rebuilt and stops setData
	 * notifying an adapter before the view exists.
	 */
	private boolean isViewLoaded = false;
	private MyRecyclerView rv_main;
	private RouteAdapter routeAdapter;
	/**
	 * RouteAdapter holds this same list object, so it is changed in place and never reassigned.
	 */
	private List<RouteObject> routeObjects = new ArrayList<>();

	/**
	 * Replaces the contents in place and then empties the caller's list, so the caller's list is
	 * empty after this call. Before the view exists, the data is only held, and initView picks it
	 * up when it builds the adapter.
	 */
	public void setData(List<RouteObject> list) {
		routeObjects.clear();
		routeObjects.addAll(list);
		list.clear();
		if (isViewLoaded) {
			routeAdapter.notifyDataSetChanged();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_route, container, false);
		Log.e("routelog", "onCreateView");
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.e("routelog", "onViewCreated");
		initView(view);
	}

	private void initView(View view) {
		if (!isViewLoaded) {
			rv_main = (MyRecyclerView) view.findViewById(R.id.rv_main);
			rv_main.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
			// Listeners are set before setAdapter because each view holder receives them when it
			// is created and never sees later changes.
			routeAdapter = new RouteAdapter(routeObjects);
			routeAdapter.setOnLocalForeignRoutePressListener(this);
			routeAdapter.setOnRecyclerOnClickListener(this);
			rv_main.setAdapter(routeAdapter);
			isViewLoaded = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onLocalRoutePress(View view) {
		// The left header tile sends 0 as the "position" extra and the right tile sends 1.
		gotoRouteLine(0, view);
	}
	@Override
	public void onForeignRoutePress(View view) {
		gotoRouteLine(1, view);
	}

	@Override
	public void onRecyclerOnClick(int position, Object... obs) {
		// obs comes from the view holder as (rl_main, iv_route); both are passed on so
		// gotoRouteLineView can animate the image.
		gotoRouteLineView(getActivity(), routeObjects.get(position), (View) obs[0], (View) obs[1]);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Reset so the next onViewCreated builds a fresh adapter for the new view.
		isViewLoaded = false;
		Log.e("routelog", this.getClass().getName() + "onDestroyView");
	}

	@SuppressLint("NewApi")
	public static void gotoRouteLineView(Activity context, RouteObject routeObject, View...views) {
		Log.e("gotoRouteLineView", routeObject.getName() + "," + views.length);
		Pair<View, String> iv_route = Pair.create(views[1], "img");
		ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(context, iv_route);
		Intent intent = new Intent(context, RouteLineViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("route", routeObject);
		intent.putExtras(bundle);
		// The startActivity overload that takes an options bundle exists only from API 16, so
		// older versions start the activity without the transition.
		if (Build.VERSION.SDK_INT >= 16) {
			context.startActivity(intent, options.toBundle());
		} else {
			context.startActivity(intent);
		}
	}
	
	private void gotoRouteLine(int position, View view) {
		Log.e("routelog", position + "");
		Intent intent = new Intent(getActivity(), RouteLineListActivity.class);
		intent.putExtra("position", position);
		getActivity().startActivity(intent);
	}
	
	/**
	 * Reads the fragment's own list, so the item count follows setData without any copying.
	 */
	public class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> {
		private List<RouteObject> list;
		private OnLocalForeignRoutePressListener onLocalForeignRoutePressListener;
		private OnRecyclerOnClickListener onRecyclerOnClickListener;
		
		public RouteAdapter(List<RouteObject> routeObjects) {
			super();
			this.list = routeObjects;
		}

		@Override
		public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_route_adapter, null);
			// Listeners are handed over here once per holder, so they are read only at creation
			// time.
			RouteViewHolder holder = new RouteViewHolder(view, onLocalForeignRoutePressListener, onRecyclerOnClickListener);
			return holder;
		}

		@Override
		public void onBindViewHolder(final RouteViewHolder holder, int position) {
			// Only row 0 shows the header, sized from the screen width; for example, a width of
			// 1080 px gives a header of 1080 × 360.
			if (position == 0) {
				holder.ll_top.setVisibility(View.VISIBLE);
				ViewGroup.LayoutParams topLp = holder.ll_top.getLayoutParams();
				topLp.width = screenWidth();
				topLp.height = (int) (screenWidth() / 3.0f);
				holder.ll_top.setLayoutParams(topLp);
				// Each tile gets weight 1 for equal width. Outer margins are side and inner
				// margins side / 2, so with side = 16 px the gap between the tiles is 8 + 8 = 16
				// px, matching the outer edges.
				int side = dp2Px(8);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.ll_guonei.getLayoutParams();
				lp.weight = 1;
				lp.topMargin = side;
				lp.bottomMargin = side;
				lp.leftMargin = side;
				lp.rightMargin = side / 2;
				holder.ll_guonei.setLayoutParams(lp);
				lp = (LinearLayout.LayoutParams) holder.ll_guowai.getLayoutParams();
				lp.weight = 1;
				lp.topMargin = side;
				lp.bottomMargin = side;
				lp.leftMargin = side / 2;
				lp.rightMargin = side / 1;
				holder.ll_guowai.setLayoutParams(lp);
			} else {
				// A recycled holder may have been row 0 before, so the header is hidden
				// explicitly.
				holder.ll_top.setVisibility(View.GONE);
			}
			// Resetting to the placeholder first stops a recycled row from showing its previous
			// route's image while the new one loads.
			holder.iv_route.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
			final RouteObject routeObject = list.get(position);
			final String thumb_file_id = routeObject.getThumb_file_id();
			// The tag records which file this row now wants; the success callback compares against
			// it.
			holder.iv_route.setTag(thumb_file_id);
			MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, holder.iv_route, new OnImageDownloadedReturn() {
				@Override
				public void onSuccess(Bitmap bmp, ImageView imageView) {
					// A load can finish after the holder has been rebound to another route, and
					// this tag check drops such stale bitmaps.
					if (holder.iv_route.equals(imageView) && holder.iv_route.getTag() != null && holder.iv_route.getTag().equals(thumb_file_id)) {
						holder.iv_route.setImageBitmap(bmp);
					}
				}

				@Override
				public void onFailed() {
					holder.iv_route.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
				}
			});
			holder.tv_title.setText(routeObject.getName());
			holder.tv_detail.setText(getString(R.string.day_num) + routeObject.getRoute_line_day() + getString(R.string.day) + "\t" + getString(R.string.route_location) + routeObject.getRoute_line_address());
			// Clears labels left over from the route this holder showed before.
			holder.ll_label_add_in.removeAllViews();
			List<Map<String, String>> tags = routeObject.getLabelList();
			// Each non-null value in each label map adds one tag view; keys are ignored and null
			// values are skipped.
			for (int i = 0; i < tags.size(); i++) {
				Map<String, String> map = tags.get(i);
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = map.get(key);
					if (value != null) {
						View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_tag_layout, null);
						((TextView) view.findViewById(R.id.tv_tag)).setText(value);
						holder.ll_label_add_in.addView(view);
					}
				}
			}
			// Joining with "" passes a String, because setText(int) would treat the number as a
			// resource id.
			holder.tv_look_num.setText(routeObject.getLook_num() + "");
			holder.tv_collect_num.setText(routeObject.getCollect_num() + "");
		}

		@Override
		public int getItemCount() {
			return list.size();
		}
		
		public void setOnLocalForeignRoutePressListener(
				OnLocalForeignRoutePressListener onLocalForeignRoutePressListener) {
			this.onLocalForeignRoutePressListener = onLocalForeignRoutePressListener;
		}
		
		public void setOnRecyclerOnClickListener(
				OnRecyclerOnClickListener onRecyclerOnClickListener) {
			this.onRecyclerOnClickListener = onRecyclerOnClickListener;
		}

		/**
		 * Finds the row's views once and wires their clicks to the listeners given at creation; a
		 * null listener leaves that view without a click handler.
		 */
		public class RouteViewHolder extends RecyclerView.ViewHolder {
			public LinearLayout ll_guonei;
			public LinearLayout ll_guowai;
			public LinearLayout ll_top;
			public RelativeLayout rl_main;
			public ImageView iv_route;
			public TextView tv_title;
			public TextView tv_detail;
			public LinearLayout ll_label_add_in;
			public TextView tv_look_num;
			public TextView tv_collect_num;

			public RouteViewHolder(View itemView,
					final OnLocalForeignRoutePressListener onLocalForeignRoutePressListener, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
				super(itemView);
				ll_top = (LinearLayout) itemView.findViewById(R.id.ll_top);
				ll_guonei = (LinearLayout) itemView.findViewById(R.id.ll_guonei);
				ll_guowai = (LinearLayout) itemView.findViewById(R.id.ll_guowai);
				if (onLocalForeignRoutePressListener != null) {
					ll_guonei.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onLocalForeignRoutePressListener.onLocalRoutePress(v);
						}
					});
					ll_guowai.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onLocalForeignRoutePressListener.onForeignRoutePress(v);
						}
					});
				}
				rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
				iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
				if (onRecyclerOnClickListener != null) {
					iv_route.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The views go in the order (rl_main, iv_route), which
							// onRecyclerOnClick and gotoRouteLineView depend on.
							onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), rl_main, iv_route);
						}
					});
				}
				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
				ll_label_add_in = (LinearLayout) itemView.findViewById(R.id.ll_label_add_in);
				tv_look_num = (TextView) itemView.findViewById(R.id.tv_look_num);
				tv_collect_num = (TextView) itemView.findViewById(R.id.tv_collect_num);
				// The card is as wide as the screen and 0.73 times as tall; for example, 1080 px
				// gives 788 px after the int cast.
				ViewGroup.LayoutParams lp_main = rl_main.getLayoutParams();
				lp_main.width = screenWidth();
				lp_main.height = (int) (screenWidth() * 0.73);
				rl_main.setLayoutParams(lp_main);
			}
		}
	}
}
