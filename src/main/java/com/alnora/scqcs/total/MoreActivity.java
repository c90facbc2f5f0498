/*
 * Shows a two-column grid of scenes, cities or themes, choosing which from the "data" extra of the
 * launching Intent, and loads it page by page from the server. getNetworkData runs
 * GetRecommendScenesWithPageAsyncTask, whose callback decodes the JSON, appends to dataList and
 * advances nowPage; MoreAdapter reads the same dataList object. dataList, nowPage, isHaveMore and
 * month are shared by the load-more listener, the month picker result and the request callback.
 * Tapping an item opens DetailActivity, or, for a theme, another MoreActivity in THEME_PLAY_OPEN
 * mode.
 */
package com.alnora.scqcs.total;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;
import com.alnora.scqcs.total.imagedownloader.ImageDownloaderAsyncTask;
import com.alnora.scqcs.total.imagedownloader.OnImageDownloadedReturn;
import com.alnora.scqcs.total.model.CityObject;
import com.alnora.scqcs.total.model.DecodeJSONObject;
import com.alnora.scqcs.total.model.OnRecyclerOnClickListener;
import com.alnora.scqcs.total.model.SceneObject;
import com.alnora.scqcs.total.model.SpotObject;
import com.alnora.scqcs.total.model.ThemePlayObject;
import com.alnora.scqcs.total.network.ConnectServerObject;
import com.alnora.scqcs.total.network.IOStatusObject;
import com.alnora.scqcs.total.network.ServerConnectionReturn;
import com.alnora.scqcs.total.util.MonthSelectActivity;
import com.alnora.scqcs.total.widget.MyRecyclerView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MoreActivity extends MyActivity implements OnRecyclerOnClickListener {
	/**
	 * Data source codes read from the "data" extra; each selects the title, the server call in
	 * doInBackground and the decoder in the request callback.
	 */
	public static final int RECOMMEND=1;
	public static final int MONTH_RECOMMEND=2;
	public static final int THEME=3;
	public static final int HOT_CITY=4;
	public static final int LOCAL_CITY=5;
	public static final int FOREIGN_CITY=6;
	
	/**
	 * Used when a theme item is tapped; the new screen lists cities for that theme's id and shows
	 * its name as the title.
	 */
	public static final int THEME_PLAY_OPEN=7;
	
	private MyRecyclerView rv_main;
	private LinearLayout ll_load;
	private MoreAdapter moreAdapter;
	private List<Object> dataList;
	private Toolbar toolbar;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Month number 1 to 12, either the current month or the one returned by MonthSelectActivity;
	 * used in the MONTH_RECOMMEND title and request.
	 */
	private int month;
	/**
	 * Zero-based count of pages loaded so far; requests send nowPage+1 because server pages start
	 * at 1.
	 */
	private int nowPage=0;
	private ProgressBar progressBar;
	private TextView tv_no_network;
	
	private String customTitle="";
	private int customId=-1;
	
	/**
	 * -1 means the Intent carried no source, which makes initData finish the activity.
	 */
	private int now_data_source=-1;
	/**
	 * Cleared by noMoreData after an empty or failed page, and set back to true only when a new
	 * month is chosen.
	 */
	private boolean isHaveMore=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initData();
		// "M" yields the month without padding, so March formats as "3" and parses to 3; this runs
		// before initView because setTitle needs month.
		simpleDateFormat=new SimpleDateFormat("M", Locale.getDefault());
		month=Integer.parseInt(simpleDateFormat.format(new Date()));

		initView();
		
		// Requests the first page (page 0, sent as server page 1).
		getNetworkData(nowPage);
	}
	private void initData() {
		Intent intent=getIntent();
		now_data_source=intent.getIntExtra("data", -1);
		customTitle=intent.getStringExtra("title");
		customId=intent.getIntExtra("id", -1);
		
		if(now_data_source==-1) {
			finish();
		}
	}
	private void initView() {
		setContentView(R.layout.activity_more);
		
		toolbar=(Toolbar)findViewById(R.id.toolbar);
		setTitle();
		
		setSupportActionBar(toolbar);
		//设置返回
		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		rv_main=(MyRecyclerView)findViewById(R.id.rv_main);
		// Two columns; each cell's square size is set in onCreateViewHolder.
		GridLayoutManager gridLayoutManager=new GridLayoutManager(this, 2);
		rv_main.setLayoutManager(gridLayoutManager);
		rv_main.setHasFixedSize(true);
		dataList=new ArrayList<Object>();
		
		moreAdapter=new MoreAdapter(dataList);
		rv_main.setAdapter(moreAdapter);
		moreAdapter.setOnRecyclerOnClickListener(this);
		
		rv_main.setLoadMoreListener(new MyRecyclerView.onLoadMoreListener() {
			
			@Override
			public void loadMore() {
				// THEME is fetched in one unpaged request, so scrolling never asks for more; other
				// sources stop once isHaveMore is false.
				if(now_data_source!=THEME) {
					if(isHaveMore) {
						getNetworkData(nowPage);
					}
				}
			}
		});
		
		progressBar=(ProgressBar)findViewById(R.id.progressBar);
		
		ll_load=(LinearLayout)findViewById(R.id.ll_load);
		
		tv_no_network=(TextView)findViewById(R.id.tv_no_network);
		
		tv_no_network.setVisibility(View.GONE);
		ll_load.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// One menu item whose role depends on the source: city search for LOCAL_CITY and
		// FOREIGN_CITY, month picker for MONTH_RECOMMEND, hidden for the rest.
		MenuItem item=menu.add(0, 0, 0, getString(R.string.search));
		item.setIcon(getResources().getDrawable(R.drawable.abc_ic_search_api_mtrl_alpha));
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				toSearch();
				
				return true;
			}
		});
		
		if(now_data_source==LOCAL_CITY||now_data_source==FOREIGN_CITY) {
			item.setVisible(true);
		}else if(now_data_source==MONTH_RECOMMEND) {
			item.setTitle(getString(R.string.month));
			item.setIcon(getResources().getDrawable(R.drawable.menu_route_con_day));
			// Replaces the search listener set above, so this item opens the month picker instead.
			item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					toSelectMonth();
					
					return true;
				}
			});
			item.setVisible(true);
		}else {
			item.setVisible(false);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private void toSearch() {
		Intent intent=new Intent(MoreActivity.this,SearchActivity.class);
		intent.putExtra("isCitySearchOnly", true);
		// Only LOCAL_CITY and FOREIGN_CITY show the search action, so city_type is 0 for local
		// cities and 1 for foreign ones.
		int city_type=0;
		if(now_data_source==LOCAL_CITY) {
			city_type=0;
		}else if(now_data_source==FOREIGN_CITY) {
			city_type=1;
		}
		intent.putExtra("city_type", city_type);
		startActivity(intent);
	}
	
	private void setTitle() {
		//根据数据源来设置title
		String title=null;
		// Every one of the seven source constants has a case; any other value leaves title null.
		switch(now_data_source) {
		case RECOMMEND:
			title=getString(R.string.recommend_to_you);
			break;
		case HOT_CITY:
			title=getString(R.string.hot_city);
			break;
		case LOCAL_CITY:
			title=getString(R.string.local_city);
			break;
		case FOREIGN_CITY:
			title=getString(R.string.foreign_city);
			break;
		case MONTH_RECOMMEND:
			// Fills the month into the season_play format string, e.g. month 3 for March.
			title=String.format(getString(R.string.season_play), month);
			break;
		case THEME:
			title=getString(R.string.theme_trip);
			break;
		case THEME_PLAY_OPEN:
			title=customTitle;
			break;
		}
		
 		toolbar.setTitle(title);
	}
	
	private void getNetworkData(int page) {
		GetRecommendScenesWithPageAsyncTask getRecommendScenesWithPageAsyncTask=new GetRecommendScenesWithPageAsyncTask(page, now_data_source,customId,new ServerConnectionReturn() {

			@Override
			public void ServerConnectionReturn(IOStatusObject ioStatusObject) {
				boolean dataListEmpty=false;
				// Only status 111 leads to parsing; any other status skips to the empty-list check
				// below.
				if(ioStatusObject.getStatus()==111) {
					String jsonString=ioStatusObject.getRaw();
					if(now_data_source==RECOMMEND) {
						List<SceneObject> tempList=new ArrayList<SceneObject>();
						// A JSONException leaves tempList empty, which is then handled exactly
						// like a page with no more data.
						try {
							JSONArray jsonArray=new JSONArray(jsonString);
							tempList.addAll(DecodeJSONObject.decodeSceneObject(jsonArray));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(tempList.size()>0) {
							//本次获取数据成功
							int old=dataList.size();
							dataList.addAll(tempList);
							
							progressBar.setVisibility(View.GONE);
							
							moreAdapter.notifyItemRangeInserted(old, tempList.size());
							// nowPage advances only on a non-empty page, so a failed request asks
							// for the same page next time.
							nowPage++;
						}else {
							//本次获取数据无更多
							noMoreData();
						}
					}else if(now_data_source==MONTH_RECOMMEND||now_data_source==HOT_CITY||now_data_source==LOCAL_CITY||now_data_source==FOREIGN_CITY||now_data_source==THEME_PLAY_OPEN) {
						List<CityObject> tempList=new ArrayList<CityObject>();
						try {
							JSONArray jsonArray=new JSONArray(jsonString);
							tempList.addAll(DecodeJSONObject.decodeCityObject(jsonArray));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(tempList.size()>0) {
							//本次获取数据成功
							int old=dataList.size();
							dataList.addAll(tempList);
							
							progressBar.setVisibility(View.GONE);
							
							moreAdapter.notifyItemRangeInserted(old, tempList.size());
							nowPage++;
						}else {
							//本次获取数据无更多
							noMoreData();
						}
					}else if(now_data_source==THEME) {
						List<ThemePlayObject> tempList=new ArrayList<ThemePlayObject>();
						try {
							JSONArray jsonArray=new JSONArray(jsonString);
							tempList.addAll(DecodeJSONObject.decodeThemePlayObejct(jsonArray));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if(tempList.size()>0) {
							//本次获取数据成功
							int old=dataList.size();
							dataList.addAll(tempList);
							
							progressBar.setVisibility(View.GONE);
							
							// nowPage is not advanced for THEME because its list comes from a
							// single request.
							moreAdapter.notifyItemRangeInserted(old, tempList.size());
						}else {
							//本次获取数据无更多
							noMoreData();
						}
					}
				}
				
				//当第一次获取数据就失败,没有网络时,显示出相关的提示
				if(page==0&&dataList.size()==0) {
					dataListEmpty=true;
				}
				
				if(dataListEmpty) {
					tv_no_network.setVisibility(View.VISIBLE);
					// When the device is online, the text becomes the server error message;
					// offline, the layout's own text stays.
					if(MyApp.getInstance().isNetworkConnected()) {
						tv_no_network.setText(getString(R.string.server_connect_error));
					}
					progressBar.setVisibility(View.GONE);
				}
				
				//隐藏掉底部的加载视图
				rv_main.loadFinish(null);
				ll_load.setVisibility(View.GONE);
			}
		});
		
		getRecommendScenesWithPageAsyncTask.execute();
	}
	
	/**
	 * Stops further load-more requests; the toast shows only when at least one page was already
	 * loaded, so an empty first page shows the no-network text instead.
	 */
	private void noMoreData() {
		isHaveMore=false;
		if(nowPage>0) {
			Toast.makeText(MoreActivity.this, getString(R.string.no_more), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Holds the activity's dataList object itself, so items added there appear once the matching
	 * notify call is made.
	 */
	public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.MoreViewHolder>{
		private List<Object> list;
		private int lastPosition=-1;
		private OnRecyclerOnClickListener onRecyclerOnClickListener;
		
		public MoreAdapter(List<Object> list) {
			this.list=list;
		}
		
		@Override
		public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			int item_size=0;
			// Square cells whose side is half of the smaller of screenWidth() and screenHeight(),
			// e.g. 1080 and 1920 give 540.
			if(screenWidth()<=screenHeight()) {
				item_size=screenWidth()/2;
			}else {
				item_size=screenHeight()/2;
			}
			
			View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.view_more_holder, parent,false);
			view.setLayoutParams(new ViewGroup.LayoutParams(item_size, item_size));
			return new MoreViewHolder(view, onRecyclerOnClickListener);
		}

		@Override
		public void onBindViewHolder(MoreViewHolder holder, int position) {
			// Holders are recycled, so the previous item's image, tag and text are cleared before
			// binding.
			holder.imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
			holder.imageView.setTag(null);
			holder.textView.setText(null);
			
			String file_id=null;
			String title=null;
			
			Object obj=list.get(position);
			if(obj instanceof SceneObject) {
				SceneObject sceneObject=(SceneObject)obj;
				// The id is turned into a String so it can be stored as the view tag and compared
				// when the image arrives.
				file_id=sceneObject.getThumb_file_id()+"";
				title=sceneObject.getName();
			}else if(obj instanceof CityObject) {
				CityObject cityObject=(CityObject)obj;
				file_id=cityObject.getThumb_file_id()+"";
				title=cityObject.getName();
			}else if(obj instanceof ThemePlayObject) {
				ThemePlayObject themePlayObject=(ThemePlayObject)obj;
				file_id=themePlayObject.getImage()+"";
				title=themePlayObject.getName();
			}
			
			// file_id stays null only if the item is none of the three model types.
			if(file_id!=null) {
				holder.imageView.setTag(file_id);
				
				final String finalImageName=file_id;
				MyApp.getInstance().loadMidImageUnlimted(file_id, holder.imageView,new OnImageDownloadedReturn() {
					
					@Override
					public void onSuccess(Bitmap bmp,ImageView iv) {
						if(holder.imageView.equals(iv)) {
							// The download may finish after this holder has been rebound to
							// another item; the bitmap is applied only while the tag still holds
							// this item's file id.
							if(holder.imageView.getTag()!=null&&holder.imageView.getTag().equals(finalImageName)) {
								holder.imageView.setImageBitmap(bmp);
							}
						}
					}
					
					@Override
					public void onFailed() {
						// Unlike onSuccess, the default image is set without checking the tag.
						holder.imageView.setImageBitmap(ImageDownloaderAsyncTask.default_bmp);
						Log.e("devtag", "onFailed");
					}
				});
			}
			
			if(title!=null) {
				holder.textView.setText(title);
			}
		}

		@Override
		public int getItemCount() {
			return list.size();
		}
		
		public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
			this.onRecyclerOnClickListener=onRecyclerOnClickListener;
		}
		
		public class MoreViewHolder extends RecyclerView.ViewHolder {
			private ImageView imageView;
			private TextView textView;
			private View view;
			
			public MoreViewHolder(View itemView,
					final OnRecyclerOnClickListener onRecyclerOnClickListener) {
				super(itemView);

				// The image and text views are looked up by the tag strings "imageView" and
				// "textView" in the inflated layout, the click target by id.
				imageView=(ImageView)itemView.findViewWithTag("imageView");
				textView=(TextView)itemView.findViewWithTag("textView");
				view=(View)itemView.findViewById(R.id.view);
				
				if(onRecyclerOnClickListener!=null) {
					view.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Passes the item as object[0] and the image view as object[1], which
							// onRecyclerOnClick uses as the shared transition element.
							onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(),list.get(getLayoutPosition()),imageView);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Runs the server call for the given page and source off the main thread, keeps the reply in
	 * ioStatusObject, then hands it to the callback on the main thread unless cancelled.
	 */
	public class GetRecommendScenesWithPageAsyncTask extends AsyncTask<Void, Integer, Integer> {
		private int page;
		private ServerConnectionReturn serverConnectionReturn;
		private IOStatusObject ioStatusObject;
		private int type;
		private int customId;
		
		public GetRecommendScenesWithPageAsyncTask(int page,int type,int customId,
				ServerConnectionReturn serverConnectionReturn) {
			this.page=page;
			this.type=type;
			this.serverConnectionReturn=serverConnectionReturn;
			this.customId=customId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(!isCancelled()) {
				// Only later pages show the bottom loader; the first page relies on progressBar.
				if(page!=0) {
					ll_load.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		protected Integer doInBackground(Void... params) {
			if(!isCancelled()) {
				if(type==RECOMMEND) {
					ConnectServerObject connectServerObject=new ConnectServerObject();
					// Server pages are one-based, so page 0 is requested as 1.
					ioStatusObject=connectServerObject.getIndexRecommendScenesWithPage(page+1);
				}else if(type==MONTH_RECOMMEND){
					ConnectServerObject connectServerObject=new ConnectServerObject();
					ioStatusObject=connectServerObject.getRecommendMonthCitys(page+1,month);
				}else if(type==THEME) {
					ConnectServerObject connectServerObject=new ConnectServerObject();
					ioStatusObject=connectServerObject.getIndexRecommendThemes();
				}else if(type==HOT_CITY) {
					ConnectServerObject connectServerObject=new ConnectServerObject();
					// The city sources all use getCity and differ only in the first argument.
					ioStatusObject=connectServerObject.getCity(2,page+1);
				}else if(type==LOCAL_CITY) {
					ConnectServerObject connectServerObject=new ConnectServerObject();
					ioStatusObject=connectServerObject.getCity(0,page+1);
				}else if(type==FOREIGN_CITY) {
					ConnectServerObject connectServerObject=new ConnectServerObject();
					ioStatusObject=connectServerObject.getCity(1,page+1);
				}else if(type==THEME_PLAY_OPEN) {
					Log.e("devtag", customTitle+","+customId);
					ConnectServerObject connectServerObject=new ConnectServerObject();
					ioStatusObject=connectServerObject.getRecommendCityUseThemeID(customId, page+1);
				}
			}
			// The return value is unused; the result travels through the ioStatusObject field,
			// which stays null if type matches no branch.
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if(!isCancelled()) {
				serverConnectionReturn.ServerConnectionReturn(ioStatusObject);
			}
		}
	}
	
	private void toSelectMonth() {
		Intent intent=new Intent(MoreActivity.this,MonthSelectActivity.class);
		// The request code GO_TO_SELECT_MONTH is matched in onActivityResult.
		startActivityForResult(intent, GO_TO_SELECT_MONTH);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(now_data_source==MONTH_RECOMMEND) {
			if(requestCode==GO_TO_SELECT_MONTH) {
				if(resultCode==RESULT_OK) {
					// -1 means no month came back, and nothing is reloaded.
					int getMonth=data.getIntExtra("month", -1);
					if(getMonth!=-1) {
						//有更新了，就刷新列表
						month=getMonth;
						// Paging state is reset so the new month loads from page 0 and load-more
						// works again.
						isHaveMore=true;
						nowPage=0;
						
						toolbar.setTitle(String.format(getString(R.string.season_play), month));
						setSupportActionBar(toolbar);
						//设置返回
						toolbar.setNavigationOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								onBackPressed();
							}
						});
						
						// The list is emptied and the adapter told before the new request, so page
						// 0 inserts from position 0 and the first-load checks see an empty list.
						dataList.clear();
						moreAdapter.notifyDataSetChanged();
						
						progressBar.setVisibility(View.VISIBLE);
						getNetworkData(nowPage);
					}
				}
			}
		}
	}

	public static final int GO_TO_SELECT_MONTH = 1111;
	
	@Override
	@SuppressLint("NewApi")
	public void onRecyclerOnClick(int position, Object... object) {
		// object[0] is the tapped item and object[1] its image view, as passed by MoreViewHolder.
		Object obj=object[0];
		if(obj!=null) {
			if(obj instanceof SceneObject||obj instanceof SpotObject||obj instanceof CityObject) {
				Intent intent=new Intent(MoreActivity.this,DetailActivity.class);
				Bundle bundle=new Bundle();
				bundle.putSerializable("object", (Serializable)obj);
				intent.putExtras(bundle);
				
				// The image view is the shared element for the transition under the name "image".
				ActivityOptionsCompat compat=ActivityOptionsCompat.makeSceneTransitionAnimation(this, (View)object[1], "image");
				// startActivity with an options Bundle needs API level 16, so older devices start
				// without the transition.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
					startActivity(intent, compat.toBundle());
				}else {
					startActivity(intent);
				}
			}else {
				Log.e("devtag", "其他对象");
				
				if(obj instanceof ThemePlayObject) {
					ThemePlayObject themePlayObject=(ThemePlayObject)obj;
					Log.e("devtag", themePlayObject.getName());
					
					// Opens a new instance of this screen in THEME_PLAY_OPEN mode; the theme's
					// getType() value becomes customId for getRecommendCityUseThemeID.
					Intent intent=new Intent(MoreActivity.this,MoreActivity.class);
					intent.putExtra("data", THEME_PLAY_OPEN);
					intent.putExtra("title", themePlayObject.getName());
					intent.putExtra("id", themePlayObject.getType());
					startActivity(intent);
				}
			}
		}
	}
}
