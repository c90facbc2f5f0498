/*
 * The activity lets the user type a query, shows saved recent queries while the box is empty, and
 * on Enter sends the query to the server in a background task, then lists the parsed results
 * sorted by type. Tapping a result of type 0 or 2 fetches that item's details by id and opens
 * DetailActivity with the first decoded object. One dataList backs the adapter and holds either
 * history strings or result objects, so each screen change clears or refills it and then notifies
 * the adapter. History is at most five strings stored as an object file in the app cache path,
 * newest first, and the isSearching flag keeps Enter from starting a second search while one runs.
 */
package com.alnora.scqcs.total;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.SearchResultObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends MyActivity implements TextWatcher, View.OnKeyListener {

	private RecyclerView rv_main;
	private AppCompatEditText aet_search;
	private TextView tv_no_result;
	private ProgressBar progressBar;

	/**
	 * Holds String entries for history rows and SearchResultObject entries for result rows; the
	 * adapter picks the row look with instanceof. The adapter keeps this same list instance, so
	 * every change here must be followed by a notify call.
	 */
	private List<Object> dataList;
	private SearchAdapter searchAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: getData sets isCitySearchOnly before initView reads it for the hint,
		// and initView creates dataList and the adapter before showSearchHistory uses them.
		super.onCreate(savedInstanceState);
		getData();
		initView();
		showSearchHistory();
	}

	/**
	 * In the code here this flag only changes the search box hint.
	 */
	private boolean isCitySearchOnly = false;
	private int city_type = 0;

	private void getData() {
		Intent intent = getIntent();
		isCitySearchOnly = intent.getBooleanExtra("isCitySearchOnly", false);
		city_type = intent.getIntExtra("city_type", 0);
	}

	private ProgressDialog progressDialog;

	private void initView() {
		setContentView(R.layout.activity_search);

		LinearLayout ll_a = (LinearLayout) this.findViewById(R.id.ll_a);
		Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		ViewCompat.setTransitionName(ll_a, "a");
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		tv_no_result = (TextView) this.findViewById(R.id.tv_no_result);
		// Both stay hidden until a search runs or finishes with no results.
		tv_no_result.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		rv_main = (RecyclerView) this.findViewById(R.id.rv_main);
		aet_search = (AppCompatEditText) this.findViewById(R.id.aet_search);
		if (isCitySearchOnly) {
			aet_search.setHint(getString(R.string.search_city_only_hint));
		}

		rv_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

		// The activity listens to its own search box: text edits go to afterTextChanged and key
		// presses go to onKey.
		aet_search.addTextChangedListener(this);
		aet_search.setOnKeyListener(this);

		dataList = new ArrayList<Object>();
		searchAdapter = new SearchAdapter(dataList);
		rv_main.setAdapter(searchAdapter);

		initProgress();
	}

	/**
	 * The dialog cannot be cancelled by the user, so the detail callbacks in toPlace must dismiss
	 * it themselves.
	 */
	private void initProgress() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(this.getString(R.string.jump_to));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Any edit hides the no-result message, but typing alone never searches. Only when the box
	 * becomes empty is the history list shown again.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		tv_no_result.setVisibility(View.GONE);

		if (s.toString().length() == 0) {
			showSearchHistory();
		}
	}

	/**
	 * A null or empty history list leaves the list empty, but the adapter is still notified so old
	 * rows disappear.
	 */
	private void showSearchHistory() {
		List<String> list = getHistorySearchList();
		dataList.clear();
		if (list != null && list.size() > 0) {
			Log.e("showSearchHistory", "显示搜索记录");
			dataList.addAll(list);
		}
		searchAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean flag = false;
		// The check matches only the key-down of Enter, so one press starts at most one search.
		// Returning true consumes that event so the box does not also handle it.
		if (v.getId() == aet_search.getId() && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!isSearching) {
				doSearch();
			}
			flag = true;
		}
		return flag;
	}

	private void doSearch() {
		String searchText = aet_search.getText().toString().trim();
		// A query that is empty after trimming is ignored: nothing is saved and no request is
		// sent.
		if (searchText.length() > 0) {
			saveHistory(searchText);
			// Old rows are cleared before the request so only the progress bar shows while
			// waiting.
			dataList.clear();
			searchAdapter.notifyDataSetChanged();
			SearchAsyncTask searchAsyncTask = new SearchAsyncTask(searchText, progressBar, new ServerConnectionReturn() {
				@Override
				public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
					int status = ioStatusObject.getStatus();
					List<SearchResultObject> searchResultObjects = new ArrayList<SearchResultObject>();
					// Only status 111 leads to parsing. Any other status passes an empty list on,
					// which shows the no-result or offline message.
					if (status == 111) {
						String raw = ioStatusObject.getRaw();
						Log.e("test", raw);
						try {
							JSONArray jsonArray = new JSONArray(raw);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObject = jsonArray.getJSONObject(i);
								String name = jsonObject.getString("name");
								// getString throws JSONException when a key is missing. That ends
								// the loop, but items already added stay in the list and are still
								// shown.
								int id = Integer.parseInt(jsonObject.getString("id"));
								int type = Integer.parseInt(jsonObject.getString("type"));
								// Entries whose id or type is -1 are dropped.
								if (name != null && id != -1 && type != -1) {
									SearchResultObject searchResultObject = new SearchResultObject(type, id, name);
									searchResultObjects.add(searchResultObject);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
					sortArrayAndInitSearchResult(searchResultObjects);
				}
			});
			searchAsyncTask.execute();
		}

	}

	/**
	 * Results are sorted by ascending type. For example, types [3, 0, 2] become [0, 2, 3], so city
	 * rows come first. Collections.sort is stable, so items of the same type keep the server's
	 * order. An empty list shows a message chosen by network state instead.
	 */
	private void sortArrayAndInitSearchResult(List<SearchResultObject> searchResultObjects) {
		if (searchResultObjects.size() > 0) {
			Collections.sort(searchResultObjects, new Comparator<SearchResultObject>() {
				@Override
				public int compare(SearchResultObject lhs, SearchResultObject rhs) {
					return Integer.valueOf(lhs.getType()).compareTo(Integer.valueOf(rhs.getType()));
				}
			});
			dataList.addAll(searchResultObjects);
		} else {
			if (MyApp.getInstance().isNetworkConnected()) {
				tv_no_result.setText(R.string.no_search_result);
			} else {
				tv_no_result.setText(R.string.txt_network_status_info);
			}
			tv_no_result.setVisibility(View.VISIBLE);
		}
		searchAdapter.notifyDataSetChanged();
	}

	/**
	 * Type 0 fetches a city and type 2 fetches a scene, each by id. Type 3 only logs, and any
	 * other type does nothing.
	 */
	private void toPlace(SearchResultObject searchResultObject) {
		int id = searchResultObject.getId();
		int type = searchResultObject.getType();
		if (type == 0) {
			GotoCityAsyncTask gotoCityAsyncTask = new GotoCityAsyncTask(id, new ServerConnectionReturn() {
				@Override
				public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
					if (ioStatusObject.getStatus() == 111) {
						String raw = ioStatusObject.getRaw();
						try {
							JSONArray jsonArray = new JSONArray(raw);
							List<CityObject> cityObjects = DecodeJSONObject.decodeCityObject(jsonArray);
							if (cityObjects.size() > 0) {
								CityObject cityObject = cityObjects.get(0);
								gotoDetailActivity(cityObject);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Dismiss runs on every outcome, including a bad status, a parse error, or an
					// empty decoded list. In the last case no screen opens.
					progressDialog.dismiss();
				}
			});
			// The dialog is shown before the task starts. The callback runs later on the main
			// thread, so the dismiss always comes after this show.
			progressDialog.show();
			gotoCityAsyncTask.execute();
		} else if (type == 2) {
			Log.e("devuser", "搜索景区");
			GotoSceneAsyncTask gotoSceneAsyncTask = new GotoSceneAsyncTask(id, new ServerConnectionReturn() {
				@Override
				public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
					if (ioStatusObject.getStatus() == 111) {
						String raw = ioStatusObject.getRaw();
						try {
							JSONArray jsonArray = new JSONArray(raw);
							List<SceneObject> sceneObjects = DecodeJSONObject.decodeSceneObject(jsonArray);
							if (sceneObjects.size() > 0) {
								SceneObject sceneObject = sceneObjects.get(0);
								gotoDetailActivity(sceneObject);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					progressDialog.dismiss();
				}
			});
			progressDialog.show();
			gotoSceneAsyncTask.execute();
		} else if (type == 3) {
			Log.e("devuser", "搜索景点");
		}
	}

	/**
	 * The object goes under the key "object", and it must be Serializable so the Bundle can carry
	 * it.
	 */
	private void gotoDetailActivity(Serializable serializable) {
		Intent intent = new Intent(this, DetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("object", serializable);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private String historySaveName = "searchHistory.obj";

	private List<String> getHistorySearchList() {
		// Returns whatever getObject gives for the cache file, so a missing file gives null here.
		Object o = this.getObject(MyApp.getInstance().getCachePath(), historySaveName);
		return (List<String>) o;
	}

	private void saveHistorySearchList(List<String> newList) {
		this.saveObject(newList, MyApp.getInstance().getCachePath(), historySaveName);
	}

	/**
	 * Removes an earlier copy of the query, puts the query at the front, and keeps the first five.
	 * Example: [b,a,c,d,e] plus "a" becomes [a,b,c,d,e]. Adding "f" then gives six items,
	 * [f,a,b,c,d,e], which is cut to [f,a,b,c,d].
	 */
	private void saveHistory(String history) {
		Log.e("saveHistory", history);
		List<String> oldList = getHistorySearchList();
		if (oldList == null) {
			oldList = new ArrayList<String>();
		}
		if (oldList.size() > 0) {
			for (int i = 0; i < oldList.size(); i++) {
				if (history.equals(oldList.get(i))) {
					oldList.remove(i);
				}
			}
		}
		oldList.add(0, history);
		if (oldList.size() > 5) {
			List<String> newList = new ArrayList<String>();
			for (int i = 0; i < 5; i++) {
				newList.add(oldList.get(i));
			}
			oldList.clear();
			oldList.addAll(newList);
			newList.clear();
		}
		saveHistorySearchList(oldList);
	}

	/**
	 * After the file is deleted, showSearchHistory finds no list and empties the screen.
	 */
	private void cleanHistory() {
		this.deleteFile(MyApp.getInstance().getCachePath(), historySaveName);
		showSearchHistory();
	}

	/**
	 * Set in SearchAsyncTask.onPreExecute and cleared in onPostExecute, both on the main thread.
	 */
	private boolean isSearching = false;

	/**
	 * The network call runs in doInBackground and stores its reply in ioStatusObject.
	 * onPostExecute reads that field on the main thread and hands it to the callback. The Integer
	 * result is always null.
	 */
	public class SearchAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private String text;
		private ProgressBar progressBar;
		private ServerConnectionReturn serverConnectionReturn;
		private IOStatusObject ioStatusObject;

		public SearchAsyncTask(String text, ProgressBar progressBar, ServerConnectionReturn serverConnectionReturn) {
			this.text = text;
			this.progressBar = progressBar;
			this.serverConnectionReturn = serverConnectionReturn;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!this.isCancelled()) {
				isSearching = true;
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!this.isCancelled()) {
				ioStatusObject = new ConnectServerObject().search(text);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (!this.isCancelled()) {
				isSearching = false;
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				// The callback runs on the main thread, so it can change dataList and the views.
				serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
			}
		}
	}

	/**
	 * Same pattern as SearchAsyncTask but without a progress bar. Progress here is shown by the
	 * dialog from toPlace, and a null callback is skipped.
	 */
	public class GotoCityAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private int id;
		private ServerConnectionReturn serverConnectionReturn;
		private IOStatusObject ioStatusObject;

		public GotoCityAsyncTask(int id, ServerConnectionReturn serverConnectionReturn) {
			this.id = id;
			this.serverConnectionReturn = serverConnectionReturn;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!this.isCancelled()) {
				// 这里执行获取城市信息的接口
				ioStatusObject = new ConnectServerObject().getCityInfoUseID(id);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (!this.isCancelled()) {
				if (serverConnectionReturn != null) {
					serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
				}
			}
		}
	}

	/**
	 * Same as GotoCityAsyncTask, but it requests scene details instead of city details.
	 */
	public class GotoSceneAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private int id;
		private ServerConnectionReturn serverConnectionReturn;
		private IOStatusObject ioStatusObject;

		public GotoSceneAsyncTask(int id, ServerConnectionReturn serverConnectionReturn) {
			this.id = id;
			this.serverConnectionReturn = serverConnectionReturn;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			if (!this.isCancelled()) {
				// 这里执行获取景区信息的接口
				ioStatusObject = new ConnectServerObject().getSceneInfoUseID(id);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Integer integer) {
			super.onPostExecute(integer);
			if (!this.isCancelled()) {
				if (serverConnectionReturn != null) {
					serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
				}
			}
		}
	}

	/**
	 * Each row's layout holds a header, a result section, a history section and a clear-history
	 * button, and binding shows only the parts that apply.
	 */
	public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.SearchViewHolder> {

		private List<Object> list;
		private Drawable drawable_scenic, drawable_attractions, drawable_city;

		public SearchAdapter(List<Object> list) {
			this.list = list;
			// The three type icons are loaded once here and shared by all rows.
			drawable_attractions = getResources().getDrawable(R.drawable.ic_search_attractions);
			drawable_city = getResources().getDrawable(R.drawable.ic_search_city);
			drawable_scenic = getResources().getDrawable(R.drawable.ic_search_scenic);
		}

		@Override
		public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_search_item, null);
			SearchViewHolder searchViewHolder = new SearchViewHolder(view);
			return searchViewHolder;
		}

		@Override
		public void onBindViewHolder(SearchViewHolder holder, final int position) {
			// Holders are recycled, so every section is hidden first. Without this, parts of a row
			// bound earlier could show up in this one.
			holder.rl_top.setVisibility(View.GONE);
			holder.rl_search.setVisibility(View.GONE);
			holder.rl_clean_history.setVisibility(View.GONE);
			holder.rl_history_or_hot.setVisibility(View.GONE);
			Object o = list.get(position);
			// The first row shows the header, with its text chosen by the row's kind. The last
			// history row also shows the clear-history button.
			boolean isFirst = position == 0;
			boolean isLast = position == list.size() - 1;
			if (o instanceof String) {
				//历史记录类型
				final String string = (String) list.get(position);
				holder.rl_search.setVisibility(View.GONE);
				holder.rl_history_or_hot.setVisibility(View.VISIBLE);
				holder.tv_history_or_hot_name.setText(string);
				holder.rl_history_or_hot.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The text is not empty, so afterTextChanged does not reload history.
						// doSearch then runs directly, without waiting for Enter.
						aet_search.setText(string);
						aet_search.setSelection(string.length());
						doSearch();
					}
				});
				if (isFirst) {
					holder.tv_top.setText(getString(R.string.search_history));
				}
				if (isLast) {
					holder.rl_clean_history.setVisibility(View.VISIBLE);
					holder.rl_clean_history.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							cleanHistory();
						}
					});
				}
			} else if (o instanceof SearchResultObject) {
				//显示类型
				final SearchResultObject searchResultObject = (SearchResultObject) o;
				holder.tv_search_name.setText(searchResultObject.getName());
				holder.rl_search.setVisibility(View.VISIBLE);
				holder.rl_history_or_hot.setVisibility(View.GONE);
				int type = searchResultObject.getType();
				// The icon matches the type codes used in toPlace: 0 for city, 2 for scenic, 3 for
				// attractions.
				if (type == 0) {
					holder.iv_type.setImageDrawable(drawable_city);
				} else if (type == 2) {
					holder.iv_type.setImageDrawable(drawable_scenic);
				} else if (type == 3) {
					holder.iv_type.setImageDrawable(drawable_attractions);
				}
				if (isFirst) {
					holder.tv_top.setText(getString(R.string.search_result));
				}
				if (isLast) {
					holder.rl_clean_history.setVisibility(View.GONE);
				}
				holder.rl_search.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toPlace(searchResultObject);
					}
				});
			}
			// Header visibility is set last, after the per-kind branches, so it depends only on
			// the position.
			if (isFirst) {
				holder.rl_top.setVisibility(View.VISIBLE);
			} else {
				holder.rl_top.setVisibility(View.GONE);
			}
		}

		@Override
		public int getItemCount() {
			return list.size();
		}

		/**
		 * Looks up each sub-view once, when the row is inflated, so binding does not search the
		 * view tree again.
		 */
		public class SearchViewHolder extends RecyclerView.ViewHolder {
			public RelativeLayout rl_top;
			public TextView tv_top;
			public RelativeLayout rl_search;
			public ImageView iv_type;
			public TextView tv_search_name;
			public RelativeLayout rl_history_or_hot;
			public TextView tv_history_or_hot_name;
			public RelativeLayout rl_clean_history;

			public SearchViewHolder(View itemView) {
				super(itemView);
				rl_top = (RelativeLayout) itemView.findViewById(R.id.rl_top);
				tv_top = (TextView) itemView.findViewById(R.id.tv_top);
				rl_search = (RelativeLayout) itemView.findViewById(R.id.rl_search);
				iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
				tv_search_name = (TextView) itemView.findViewById(R.id.tv_search_name);
				rl_history_or_hot = (RelativeLayout) itemView.findViewById(R.id.rl_history_or_hot);
				tv_history_or_hot_name = (TextView) itemView.findViewById(R.id.tv_history_or_hot_name);
				rl_clean_history = (RelativeLayout) itemView.findViewById(R.id.rl_clean_history);
			}
		}
	}
}
