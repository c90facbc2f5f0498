/*
 * Shows the logged-in user's collected route lines in a list and lets the user remove them.
 * onCreate checks the login, builds the views, then starts a fetch task whose callback fills the
 * shared list or shows the empty or no-network panel. Tapping a row opens the route line through
 * RouteFragment. The delete button sends a removal through RemoveCollectAsyncTask, and a confirmed
 * reply drops the item from the app-wide collect list, the shared list and the adapter. The
 * adapter holds the same list instance the activity changes, so each change is followed by a
 * notify call, and isRemoving blocks a second delete while one is pending.
 */
package com.alnora.scqcs.total.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.MyActivity;
import com.alnora.scqcs.total.fragment.RouteFragment;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;
import com.alnora.scqcs.total.model.RouteObject;
import com.alnora.scqcs.total.model.UserObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteLineCollectActivity extends MyActivity implements
		OnRecyclerOnClickListener, OnDeletePressed {

	private Toolbar toolbar;
	private RecyclerView recyclerView;
	private List<RouteObject> list;
	private RouteLineCollectAdapter routeLineCollectAdapter;
	private ProgressBar progressBar;
	private LinearLayout ll_no_content, ll_not_network;
	private UserObject userObject;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: when not logged in, finish() is called but onCreate still runs on, so
		// userObject stays null and getData returns at once, while initView still builds the
		// screen.
		check();
		initView();
		getData();
	}

	private void check() {
		if (!MyApp.getInstance().isLogin()) {
			finish();
		} else {
			userObject = MyApp.getInstance().getUserObject();
		}
	}

	private void initView() {
		setContentView(R.layout.activity_routelinecollect);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.my_line));
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				onBackPressed();
			}
		});
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		list = new ArrayList<>();
		// The adapter keeps this very list object, so the clear, addAll and remove calls made
		// later on the activity's field are what the rows show.
		routeLineCollectAdapter = new RouteLineCollectAdapter(list);
		recyclerView.setAdapter(routeLineCollectAdapter);
		// Setting the listeners after setAdapter still works because view holders are created
		// later, during layout, and each holder reads the listeners only in its constructor.
		routeLineCollectAdapter.setOnRecyclerOnClickListener(this);
		routeLineCollectAdapter.setOnDeletePressed(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
		ll_not_network = (LinearLayout) findViewById(R.id.ll_not_network);
		// Both status panels start hidden; only the fetch callback or the removal of the last item
		// makes one visible.
		ll_no_content.setVisibility(View.GONE);
		ll_not_network.setVisibility(View.GONE);
	}

	private void getData() {
		// not logged in: the activity is already finishing
		if (userObject == null) {
			return;
		}
		GetRouteLineCollectAsyncTask getRouteLineCollectAsyncTask = new GetRouteLineCollectAsyncTask(
			userObject.getU_type(),
			userObject.getUser_phone(),
			userObject.getPw(),
		new GetRouteLineCollectAsyncTask.OnRouteLineCollectAsyncTaskFinish() {
			@Override
			public void onRouteLineCollectAsyncTaskFinish(int status, Object o) {
				// Status 111 with a non-null result replaces the list contents, status 111 with
				// null shows the no-content panel, and any other status shows the no-network
				// panel.
				if (status == 111) {
					if (o != null) {
						// The cast relies on the task handing back a List<RouteObject> as the
						// Object argument for status 111.
						List<RouteObject> routeObjectList = (List<RouteObject>) o;
						list.clear();
						list.addAll(routeObjectList);
						routeLineCollectAdapter.notifyDataSetChanged();
					} else {
						Log.e("test", "列表为空");
						ll_no_content.setVisibility(View.VISIBLE);
					}
				} else {
					Log.e("test", "网有问题");
					ll_not_network.setVisibility(View.VISIBLE);
				}
			}
		}, progressBar);
		// 7 is the collect type used for route lines
		getRouteLineCollectAsyncTask.setSelector(7);
		getRouteLineCollectAsyncTask.execute();
	}

	@Override
	public void onRecyclerOnClick(int position, Object... o) {
		// o[0] and o[1] are the row's rl_main and iv_route views, passed in that order by the view
		// holder's click listener.
		RouteFragment.gotoRouteLineView(this, list.get(position),
				(View) o[0], (View) o[1]);
	}

	@Override
	public void onDeletePressed(int postition) {
		// isRemoving is set in onPreExecute and cleared in onPostExecute, so presses made while a
		// removal is pending are ignored rather than queued.
		if (!isRemoving) {
			RouteObject routeObject = list.get(postition);
			removeCollect(postition, routeObject.getId());
		}
	}

	private boolean isRemoving = false;

	/**
	 * The position is captured at press time and is used to remove the row only after the server
	 * replies.
	 */
	private void removeCollect(final int postition, final int complex_id) {
		RemoveCollectAsyncTask removeCollectAsyncTask = new RemoveCollectAsyncTask(
				complex_id, userObject.getU_type(), userObject.getUser_phone(),
				userObject.getPw(), new ServerConnectionReturn() {
					@Override
					public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
						if (ioStatusObject.getStatus() == 111) {
							String raw = ioStatusObject.getRaw();
							// deleteStatus stays -1 if raw is not valid JSON or has no int
							// "status", and that leads to deleteFailed.
							int deleteStatus = -1;
							try {
								JSONObject jsonObject = new JSONObject(raw);
								deleteStatus = jsonObject.getInt("status");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// 180: the server confirmed the removal
							if (deleteStatus == 180) {
								// The key 7 is the same value passed to setSelector when the list
								// was fetched.
								MyApp.getInstance().removeCollectFromCollectList(
										7, complex_id);
								list.remove(postition);
								routeLineCollectAdapter.notifyItemRemoved(postition);
								deleteLocalObject(complex_id);
								// When the last item goes, the no-content panel is shown after a
								// 200 ms delay posted on that panel's own handler.
								if (list.size() == 0) {
									ll_no_content.getHandler().postDelayed(new Runnable() {
										@Override
										public void run() {
											ll_no_content.setVisibility(View.VISIBLE);
										}
									}, 200);
								}
							} else {
								deleteFailed();
							}
						} else {
							deleteFailed();
						}
					}
				});
		removeCollectAsyncTask.execute();
	}

	private void deleteLocalObject(final int complex_id) {
		Log.e("deleteLocalObject", complex_id + "");
	}

	/**
	 * This is an inner class so onPreExecute and onPostExecute can set the activity's isRemoving
	 * on the main thread, while the server call runs in doInBackground.
	 */
	public class RemoveCollectAsyncTask extends AsyncTask<Void, Integer, Integer> {

		private ServerConnectionReturn serverConnectionReturn;
		private int complex_id;
		private int u_type;
		private String name;
		private String pw;
		private IOStatusObject ioStatusObject;

		public RemoveCollectAsyncTask(int complex_id, int u_type, String name,
				String pw, ServerConnectionReturn serverConnectionReturn) {
			this.complex_id = complex_id;
			this.u_type = u_type;
			this.name = name;
			this.pw = pw;
			this.serverConnectionReturn = serverConnectionReturn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!this.isCancelled()) {
				isRemoving = true;
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!this.isCancelled()) {
				ConnectServerObject connectServerObject = new ConnectServerObject();
				ioStatusObject = connectServerObject
						.removeCollectRouteLine(complex_id, u_type, name, pw);
			}
			// The result travels through the ioStatusObject field, not the return value; that
			// field stays null if the task was cancelled before the request.
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (!this.isCancelled()) {
				serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
			}
			// isRemoving is cleared whether or not the callback ran.
			isRemoving = false;
		}
	}

	private void deleteFailed() {
		Snackbar.make(recyclerView, getString(R.string.delete_failed), Snackbar.LENGTH_SHORT)
				.show();
	}

	public class RouteLineCollectAdapter extends
			RecyclerView.Adapter<RouteLineCollectAdapter.RouteLineCollectViewHolder> {

		private List<RouteObject> list;
		private OnRecyclerOnClickListener onRecyclerOnClickListener;
		private OnDeletePressed onDeletePressed;

		public RouteLineCollectAdapter(List<RouteObject> ll) {
			this.list = ll;
		}

		@Override
		public RouteLineCollectViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.view_routelinecollect_adapter, null);
			RouteLineCollectViewHolder routeLineCollectViewHolder = new RouteLineCollectViewHolder(
					view);
			return routeLineCollectViewHolder;
		}

		public void setOnRecyclerOnClickListener(
				OnRecyclerOnClickListener onRecyclerOnClickListener) {
			this.onRecyclerOnClickListener = onRecyclerOnClickListener;
		}

		public void setOnDeletePressed(OnDeletePressed onDeletePressed) {
			this.onDeletePressed = onDeletePressed;
		}

		@Override
		public void onBindViewHolder(RouteLineCollectViewHolder holder, int i) {
			// Each row is as wide as the screen and 0.73 of that tall; for example, a width of
			// 1080 px gives a height of (int) 788.4 = 788 px.
			ViewGroup.LayoutParams main_lp = holder.rl_main.getLayoutParams();
			main_lp.width = screenWidth();
			main_lp.height = (int) (screenWidth() * 0.73);
			holder.rl_main.setLayoutParams(main_lp);
			RouteObject routeObject = list.get(i);
			String thumb_file_id = routeObject.getThumb_file_id();
			// The thumbnail id is kept as a string and parsed to an int for loadBigImage.
			MyApp.getInstance().loadBigImage(
					Integer.parseInt(thumb_file_id), holder.iv_route);
			holder.tv_title.setText(routeObject.getName());
			holder.tv_detail.setText(getString(R.string.day_num)
				+ routeObject.getRoute_line_day() + getString(R.string.day)
				+ "\t" + getString(R.string.route_location)
				+ routeObject.getRoute_line_address());
			// Holders are recycled, so the tag row is emptied first; without this, tags from an
			// earlier bound row would pile up.
			holder.ll_label_add_in.removeAllViews();
			List<Map<String, String>> tags = routeObject.getLabelList();
			// Each map in the label list may hold several entries; one tag view is added for each
			// non-null value, the keys are ignored, and the order follows the map's key iteration.
			for (int m = 0; m < tags.size(); m++) {
				Map<String, String> map = tags.get(m);
				Iterator<String> iterator = map.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = map.get(key);
					if (value != null) {
						View view = LayoutInflater
								.from(holder.itemView.getContext())
								.inflate(R.layout.view_tag_layout, null);
						TextView tv = (TextView) view
								.findViewById(R.id.tv_tag);
						tv.setText(value);
						holder.ll_label_add_in.addView(view);
					}
				}
			}
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		/**
		 * The constructor removes ll_top and hides iv_look_num from the shared item layout, and it
		 * attaches click handlers only for listeners already set on the adapter.
		 */
		public class RouteLineCollectViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout rl_main;
			public ImageView iv_route;
			public TextView tv_title;
			public TextView tv_detail;
			public LinearLayout ll_label_add_in;

			public RouteLineCollectViewHolder(View itemView) {
				super(itemView);
				rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
				LinearLayout ll_main = (LinearLayout) itemView
						.findViewById(R.id.ll_main);
				ll_main.removeView(itemView.findViewById(R.id.ll_top));
				itemView.findViewById(R.id.iv_look_num).setVisibility(
						View.GONE);
				iv_route = (ImageView) itemView.findViewById(R.id.iv_route);
				tv_title = (TextView) itemView.findViewById(R.id.tv_title);
				tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
				ll_label_add_in = (LinearLayout) itemView
						.findViewById(R.id.ll_label_add_in);
				if (onRecyclerOnClickListener != null) {
					rl_main.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// getLayoutPosition is read at click time, so the index passed on
							// reflects removals made since the row was bound.
							onRecyclerOnClickListener.onRecyclerOnClick(
									getLayoutPosition(), rl_main, iv_route);
						}
					});
				}
				Button btn_delete = (Button) itemView
						.findViewById(R.id.btn_delete);
				if (onDeletePressed != null) {
					btn_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onDeletePressed.onDeletePressed(getLayoutPosition());
						}
					});
				}
			}
		}
	}
}
