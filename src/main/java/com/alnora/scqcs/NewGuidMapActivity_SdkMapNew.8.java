package com.alnora.scqcs;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.alnora.scqcs.data.CityObject;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.Route;
import com.alnora.scqcs.data.SceneObject;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.image.RoundedImageView;
import com.alnora.scqcs.map.AbstractMapLayout;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.map.popupwindow.POICategoriesPopupwindow;
import com.alnora.scqcs.map.popupwindow.SelectSpotLinePopupWindow;
import com.alnora.scqcs.map.popupwindow.SpotExplorePopupwindow;
import com.alnora.scqcs.service.GeoCoordinate;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.NewMapClick;
import java.util.ArrayList;
import java.util.List;

public class NewGuidMapActivity_SdkMapNew  extends BaseFragmentActivity  implements View.OnClickListener, RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener,
		   IMapAction, NewMapClick.OnMapClickStateChangedListener{
	RelativeLayout showtop_spotdisplay;
	RoundedImageView imgView;
	private LinearLayout ll_exception;
	private static int BOTTOM_LAYOUT_LOCATION_SUCCESS = 101;
	private static int BOTTOM_LAYOUT_BAD_LOCATION = 102;
	private boolean isOtherButtonShow;
	private AbstractMapLayout mapLayout;
	private Button btn_camera,btn_ctrl,btn_find,btn_line,btn_note,btn_recording,btn_sort;
	private RelativeLayout rl_btns;
	private POICategoriesPopupwindow poiCategoriesPopupwindow ;
	private SpotExplorePopupwindow spotExplorePopupwindow ;
	private SelectSpotLinePopupWindow selectSpotLinePopupWindow;
	private SelectSpotLinePopupWindow.OnSpotRouteSelectedListener onSpotRouteSelectedListener;
	private List<Route> mRouteList = new ArrayList<Route>();
	Button btn_calib_spot;
	Button btn_make_comment;

	String lastTourLineName;
	private class AddSpotListener implements SpotExplorePopupwindow.OnAddSpotPressListener{
		@Override
		public void onAddSpotPress() {
			addNewSpot();
		}
	}
	private class SpotRouteSelectedListener implements SelectSpotLinePopupWindow.OnSpotRouteSelectedListener{

		@Override
		public void onSpotRouteSelectAndPreview(int position) {
			spotRoute(true, position);			
		}

		@Override
		public void onSpotRouteSelect(int position) {
			spotRoute(false, position);
		}
		
		/**
		 * Shared handler for picking a route in the popup. isPreView is true when the user also
		 * asked to preview it.
		 */
		private void spotRoute(boolean isPreView, int position) {
			Log.e("test", "isPreView "+isPreView +" position "+position+" "+getTourLineIndex(mRouteList, lastTourLineName));

			// The choice is saved and the tour line reset only when a different route is picked.
			// Picking the current one again does neither.
			if(position != getTourLineIndex(mRouteList, lastTourLineName)){
				Route route = mRouteList.get(position);
				lastTourLineName = route.getName();

				GlobalParam.getInstance().setLastTourLineName(route.getName());
				GlobalParam.getInstance().SaveObjectData();
				
				if(mapLayout != null){
					mapLayout.resetTourLineForApp(false);
				}	
			}
			if(isPreView){
				// Index 0 is the "no route" placeholder, so there is nothing to preview and a
				// toast is shown instead.
				if(getTourLineIndex(mRouteList, lastTourLineName) == 0){
					Toast.makeText(NewGuidMapActivity_SdkMapNew.this, 
							getResources().getString(R.string.txt_route_line_pop), Toast.LENGTH_SHORT).show();
				}else{
					GlobalParam.tourDataUpdate(4);
					if(mapLayout != null){
						mapLayout.isPlayRoute = true;
						mapLayout.chnageRouteLineCamera();
						mapLayout.drawRouteLine();	
					}
					changeMapMode(true);				
				}	
			}
			else{
				// A plain select without preview turns route playback off. Unlike the preview
				// branch, this line is not guarded by a mapLayout null check.
				mapLayout.isPlayRoute = false;
			}
		}
	}
	private class SpotCategoriesListener implements POICategoriesPopupwindow.OnSpotCategoriesChangedListener{

		@Override
		public void onSpotCategoriesChanged() {
			if(mapLayout != null){
				mapLayout.spotTypeChange();
			}	
		}		
	}

	@Override
	public List<Integer> getCustomSpotTypes() {
		return null;
	}

	@Override
	public void mapCameraChangeFinish(float zoom, GeoCoordinate southwestCoord, GeoCoordinate northeastCoord) {
		refreshMapRouteLine(zoom, southwestCoord, northeastCoord);
	}

	/**
	 * Rebuilds the route list for the current camera view. Index 0 is always a "no route"
	 * placeholder, so a real route index is always 1 or more.
	 */
	private void refreshMapRouteLine(float zoom, GeoCoordinate minCoord, GeoCoordinate maxCoord) {
		List<Route> tmpRouteList = new ArrayList<Route>();
		
		Route tmpRoute = new Route();
		tmpRoute.setName(getString(R.string.txt_no_route_line));
		tmpRouteList.add(0, tmpRoute);

		ITourData td = MyApp.getInstance().getMainTourData();
		if(td != null){
			if(td instanceof CityObject){
				CityObject obj = (CityObject) td;
				tmpRouteList.addAll(obj.getALLRouteList(zoom ,minCoord, maxCoord));
			}else if(td instanceof SceneObject){
				SceneObject obj = (SceneObject) td;
				tmpRouteList.addAll(obj.getALLRouteList(zoom, minCoord, maxCoord));
			}
		}

		// The lists count as unchanged only if they are the same size and every new name is found,
		// ignoring case, in the old list. Order is not compared, so a pure reorder does not
		// refresh the popup.
		boolean isChange = false;
		if(tmpRouteList.size() == mRouteList.size()){ 
			for (int i = 0; i < tmpRouteList.size(); i++) {
				boolean isExists = false;
				for (int j = 0; j < mRouteList.size(); j++) {
					if(mRouteList.get(j).getName().equalsIgnoreCase(tmpRouteList.get(i).getName())){
						isExists = true;
						break;
					}	
				}
				if(!isExists){
					isChange = true;
					break;
				}
			}
		}else{
			isChange = true;
		}

		if(isChange){
			// If the selected route has left the visible area, it is reinserted at index 1 so the
			// popup can still show it as selected. Index 0 is the placeholder, so only an index
			// above 0 is carried over.
			if(getTourLineIndex(tmpRouteList, lastTourLineName) == -1){
				int index = getTourLineIndex(mRouteList, lastTourLineName);
				if(index > 0){
					Route route = mRouteList.get(index);
					tmpRouteList.add(1, route);
				}	
			}

			// The tour line is reset only on the first fill, when mRouteList was still empty.
			// Later refreshes keep the current line.
			boolean isResetRourLine = false;
			if(mRouteList.size() < 1){
				isResetRourLine = true;
			}

			mRouteList.clear();
			mRouteList.addAll(tmpRouteList);

			// Falls back to the placeholder at 0 when the last line is missing (-1). Index 0 is
			// already the placeholder, so it needs no special case.
			int lastTourLine = 0;
			int tmp = getTourLineIndex(mRouteList, lastTourLineName);
			if(tmp > 0){
				lastTourLine = tmp;
			}
			// The popup must be created by initRightButton before any camera change reaches here.
			selectSpotLinePopupWindow.setData(mRouteList);
			selectSpotLinePopupWindow.setSelection(lastTourLine);	

			if(isResetRourLine && mapLayout != null){
				mapLayout.resetTourLineForApp(false);	
			}			
		}
	}

	/**
	 * Returns the first index whose name equals lastTourLineName, ignoring case. Returns -1 for a
	 * null list or no match.
	 */
	private int getTourLineIndex(List<Route> list, String name) {
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).getName().equalsIgnoreCase(lastTourLineName)){
					return i;
				}
			}
		}
		return -1;
	}

	private boolean topaudioplay  = false;
	
	private int bottomLayoutType;
	int tmp;
	/**
	 * Replaces whatever is in the bottom strip with the location-success view and records its type
	 * in bottomLayoutType. Does nothing if ll_exception is null.
	 */
	private void showGetLocationSuccess(int txtId) {
		if(ll_exception != null){
			ll_exception.removeAllViews();
			bottomLayoutType = BOTTOM_LAYOUT_LOCATION_SUCCESS;

			View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpssuccess, null);

			RelativeLayout layout = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);

			TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
			tv_gpserror.setText(getString(txtId));

			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) tv_gpserror.getLayoutParams();
			lParams.setMargins(Dp2Px(this, 16), 0, Dp2Px(this, 16), 0); 
			tv_gpserror.setLayoutParams(lParams);
			tv_gpserror.setGravity(Gravity.CENTER);

			ll_exception.addView(mainView);
		}
	}

	/**
	 * Shows the low-accuracy warning. The settings button is removed, so this view has no action.
	 * first is put in place of "#*#" in one string and "%d" in the other, by plain text
	 * replacement rather than format(). For example, first = 30 gives "30" in both.
	 */
	private void showNeedGetHighAccuracyLoction(int first) {
		if(ll_exception != null){
			ll_exception.removeAllViews();
			bottomLayoutType = BOTTOM_LAYOUT_BAD_LOCATION;

			View mainView = LayoutInflater.from(this).inflate(R.layout.view_gpserror, null);

			RelativeLayout rl_gpserror_bg = (RelativeLayout) mainView.findViewById(R.id.rl_gpserror_bg);

			TextView tv_gpserror = (TextView) mainView.findViewById(R.id.tv_gpserror);
			TextView tv_ac = (TextView) mainView.findViewById(R.id.tv_ac);
			tv_ac.setVisibility(View.VISIBLE);

			Button btn_setgps = (Button) mainView.findViewById(R.id.btn_setgps);
			rl_gpserror_bg.removeView(btn_setgps);

			String text = getString(R.string.need_get_high_accuracy_location_text);
			tv_gpserror.setText(text.replace("#*#", first+""));

			String nowAc = getString(R.string.need_get_high_accuracy_location_text2).replace("%d", first+"");
			tv_ac.setText(nowAc);
			ll_exception.addView(mainView);
		}
	}
	
	/**
	 * -1 marks that no bottom view is shown.
	 */
	private void hideBottom() {
		if(ll_exception != null){
			try {
				ll_exception.removeAllViews();
				bottomLayoutType = -1;
			} catch (Exception e) {
			}
		}
	}
	AnimationSet layoutTansShowAnim;
	AnimationSet layoutTansHideAnim;
	/**
	 * The AnimationSet fields must be created before these init methods are called, or
	 * addAnimation hits a null.
	 */
	private void initTransAnim(){
		// Slides up from 500 px below to its place over 1.5 s. initTransHideAnim is the reverse.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 500, 0);
		ta.setDuration(1500);
		layoutTansShowAnim.addAnimation(ta);
	}

	private void initTransHideAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 500);
		ta.setDuration(1500);
		layoutTansHideAnim.addAnimation(ta);
	}
	AnimationSet buttonTransLeftShowAnim;
	AnimationSet buttonTransLeftHideAnim;

	private void initButtonTransLeftShowAnim(){
		TranslateAnimation ta = new TranslateAnimation(-500, 0, 0, 0);
		ta.setDuration(1200);
		buttonTransLeftShowAnim.addAnimation(ta);
	}

	private void initButtonTransLeftHideAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, -500, 0, 0);
		ta.setDuration(1200);
		buttonTransLeftHideAnim.addAnimation(ta);
	}

	AnimationSet buttonTransRightShowAnim;
	AnimationSet buttonTransRightHideAnim;

	private void initButtonTransRightShowAnim(){
		TranslateAnimation ta = new TranslateAnimation(500, 0, 0, 0);
		ta.setDuration(1200);
		buttonTransRightShowAnim.addAnimation(ta);
	}

	private void initButtonTransRightHideAnim(){
		// Hiding to the right moves only 400 px in 700 ms, shorter and faster than the 500 px,
		// 1200 ms show.
		TranslateAnimation ta = new TranslateAnimation(0, 400, 0, 0);
		ta.setDuration(700);
		buttonTransRightHideAnim.addAnimation(ta);
	}

	AnimationSet topTransShowAnim;
	AnimationSet topTransHideAnim;
	Animation animShowtop;
	Animation animHidetop;

	private void initTopTransShowAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, 500, 0, 0);
		ta.setDuration(1200);
		AlphaAnimation aa = new AlphaAnimation(0, 100);
		aa.setDuration(1200);
		topTransShowAnim.addAnimation(ta);
		topTransShowAnim.addAnimation(aa);
	}

	private void initTopTransHideAnim(){
		TranslateAnimation ta = new TranslateAnimation(0, 500, 0, 0);
		ta.setDuration(1200);
		AlphaAnimation aa = new AlphaAnimation(100, 0);
		aa.setDuration(1200);
		topTransHideAnim.addAnimation(ta);
		topTransShowAnim.addAnimation(aa);
	}
	private int animationDuration;
	private int btn_camera_radius;
	private int btn_recording_radius;
	private int btn_note_radius;
	private int btn_ctrl_radius;
	/**
	 * All four buttons share one size of 80 dp in pixels. On a density of 2.0 that is 160 px.
	 */
	private void initBottomButtons(){
		int size = dp2Px(this, 80);			
		btn_camera_radius = size;
		btn_recording_radius = size;
		btn_note_radius = size;
		btn_ctrl_radius = size;

		rl_btns= (RelativeLayout) findViewById(R.id.rl_btns);
		btn_camera = (Button) findViewById(R.id.btn_camera);  
		btn_camera.setWidth(btn_camera_radius);
		btn_camera.setHeight(btn_camera_radius);
		btn_recording = (Button) findViewById(R.id.btn_recording); 
		btn_recording.setWidth(btn_recording_radius);
		btn_recording.setHeight(btn_recording_radius);
		btn_note = (Button) findViewById(R.id.btn_note);
		btn_note.setWidth(btn_note_radius);
		btn_note.setHeight(btn_note_radius);
		btn_ctrl = (Button) findViewById(R.id.btn_ctrl);
		btn_ctrl.setWidth(btn_ctrl_radius);
		btn_ctrl.setHeight(btn_ctrl_radius);
		btn_ctrl.setOnClickListener(onclicklistener);
		btn_camera.setOnClickListener(onclicklistener);
		btn_recording.setOnClickListener(onclicklistener);
		btn_note.setOnClickListener(onclicklistener);
		// Starts collapsed. This reads rl_btns sizes, which may still be 0 before layout.
		hideButtons();
	}

	/**
	 * Each extra button flies in from its spot near the centre of the ctrl button and fades in.
	 * Its start offset is the gap from its own resting place. For example, a 400 px wide rl_btns
	 * and a 160 px button give recording startX = 200 - 80 = 120.
	 */
	private void showButtons(){
		AnimationSet btn_recording_animation_set = new AnimationSet(false);
		AnimationSet btn_camera_animation_set = new AnimationSet(false);
		AnimationSet btn_note_animation_set = new AnimationSet(false);
		int btn_recording_startX = rl_btns.getWidth()/2 - btn_recording_radius/2;
		int btn_recording_startY = rl_btns.getHeight() - btn_ctrl_radius/2 - btn_recording_radius;
		btn_recording_animation_set.addAnimation(setTrans(btn_recording_startX, 0, btn_recording_startY, 0));
		btn_recording_animation_set.addAnimation(setAlpha(0, 1));

		// The camera button moves only vertically, starting half the container height below its
		// resting place.
		int btn_camera_startY = rl_btns.getHeight()/2;
		btn_camera_animation_set.addAnimation(setTrans(0, 0, btn_camera_startY, 0));
		btn_camera_animation_set.addAnimation(setAlpha(0, 1));

		int btn_note_startY = rl_btns.getHeight() - btn_ctrl_radius/2 - btn_note_radius;
		// The note button mirrors the recording button, so its X offset is negated to come from
		// the left.
		int btn_note_startX = -(rl_btns.getWidth()/2 - btn_note_radius/2);
		btn_note_animation_set.addAnimation(setTrans(btn_note_startX, 0, btn_note_startY, 0));
		btn_note_animation_set.addAnimation(setAlpha(0, 1));

		btn_camera.setVisibility(View.VISIBLE);
		btn_recording.setVisibility(View.VISIBLE);
		btn_note.setVisibility(View.VISIBLE);
		btn_recording.startAnimation(btn_recording_animation_set);
		btn_camera.startAnimation(btn_camera_animation_set);
		btn_note.startAnimation(btn_note_animation_set);
		btn_ctrl.setBackgroundResource(R.drawable.btn_map);
		btn_ctrl.setText(getString(R.string.txt_show_footprint));

		isOtherButtonShow = true;
	}

	/**
	 * The reverse of showButtons: each button travels from its resting place back toward the ctrl
	 * button and fades out. setAnimation is used together with GONE right after, so the end state
	 * does not depend on the animation running.
	 */
	private void hideButtons(){
		AnimationSet btn_recording_animation_set = new AnimationSet(false);
		AnimationSet btn_camera_animation_set = new AnimationSet(false);
		AnimationSet btn_note_animation_set = new AnimationSet(false);
		// This takes its size from the button's measured height, not from the stored radius that
		// showButtons uses. Before layout that height is 0.
		int btn_recording_endX = rl_btns.getWidth()/2 - btn_recording.getHeight()/2;
		int btn_recording_endY = rl_btns.getHeight() - btn_ctrl.getHeight()/2 - btn_recording.getHeight();
		btn_recording_animation_set.addAnimation(setTrans(0, btn_recording_endX, 0, btn_recording_endY));
		btn_recording_animation_set.addAnimation(setAlpha(1, 0));

		int btn_camera_endY = rl_btns.getHeight()/2;
		btn_camera_animation_set.addAnimation(setTrans(0, 0, 0, btn_camera_endY));
		btn_camera_animation_set.addAnimation(setAlpha(1, 0));

		int btn_note_endY = rl_btns.getHeight() - btn_ctrl_radius/2 - btn_note_radius;
		int btn_note_endX = -(rl_btns.getWidth()/2 - btn_note_radius/2);
		btn_note_animation_set.addAnimation(setTrans(0, btn_note_endX, 0, btn_note_endY));
		btn_note_animation_set.addAnimation(setAlpha(1, 0));

		btn_recording.setAnimation(btn_recording_animation_set);
		btn_camera.setAnimation(btn_camera_animation_set);
		btn_note.setAnimation(btn_note_animation_set);

		btn_camera.setVisibility(View.GONE);
		btn_recording.setVisibility(View.GONE);
		btn_note.setVisibility(View.GONE);
		btn_ctrl.setBackgroundResource(R.drawable.map_unfold);
		btn_ctrl.setText(null);

		isOtherButtonShow = false;
	}

	/**
	 * Offsets are absolute pixels relative to the view's own position. Duration comes from
	 * animationDuration, which must be set before these animations are built.
	 */
	private TranslateAnimation setTrans(float startX, float stopX, float startY, float stopY){
		TranslateAnimation transIn = new TranslateAnimation(
				Animation.ABSOLUTE, startX, Animation.ABSOLUTE, stopX, Animation.ABSOLUTE, startY, Animation.ABSOLUTE, stopY);
		transIn.setDuration(animationDuration);
		return transIn;
	}

	private AlphaAnimation setAlpha(float fromAlpha, float toAlpha){
		AlphaAnimation alphaAnimation  = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(animationDuration);
		return alphaAnimation;
	}

	private void initRightButton(){
		btn_find =(Button) findViewById(R.id.btn_find);
		btn_sort = (Button) findViewById(R.id.btn_sort);
		btn_line = (Button) findViewById(R.id.btn_line);

		selectSpotLinePopupWindow = new SelectSpotLinePopupWindow(btn_line);
		onSpotRouteSelectedListener = new SpotRouteSelectedListener();
		selectSpotLinePopupWindow.setOnSpotRouteSelectedListener(onSpotRouteSelectedListener);


		btn_line.setOnClickListener(onclicklistener);
		btn_sort.setOnClickListener(onclicklistener);
		poiCategoriesPopupwindow = new POICategoriesPopupwindow(btn_sort);       	
		poiCategoriesPopupwindow.setOnSpotCategoriesChangedListener(new SpotCategoriesListener());
		spotExplorePopupwindow = new SpotExplorePopupwindow(btn_find);      	
		spotExplorePopupwindow.setOnAddSpotPressListener(new AddSpotListener());
		btn_find.setOnClickListener(onclicklistener);
	}

	/**
	 * Rounds to the nearest pixel. For example, 80 dp at a density of 1.5 gives 80 * 1.5 + 0.5 =
	 * 120.5, which casts to 120.
	 */
	private int dp2Px(Context context, float dp){
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int)(dp*scale + 0.5f);
	}
	
	/**
	 * Shows the top spot panel and its buttons together with the same animation. hidePopWindow
	 * must hide the same five views to keep them in step.
	 */
	private void showPopWindow() {
		Log.v("devlog", "showPopWindow called ");
		setControlStatus( showtop_spotdisplay, animShowtop, View.VISIBLE);
		setControlStatus(btn_rg_play, animShowtop, View.VISIBLE);
		setControlStatus( imgView, animShowtop, View.VISIBLE);
		setControlStatus( btn_calib_spot, animShowtop, View.VISIBLE);
		setControlStatus( btn_make_comment, animShowtop, View.VISIBLE);
	}
	Button btn_rg_play;
	private void hidePopWindow() {
		Log.v("devlog", "hidePopWindow called ");
		setControlStatus( showtop_spotdisplay, animHidetop, View.GONE);
		setControlStatus(btn_rg_play, animHidetop, View.GONE);
		setControlStatus( imgView, animHidetop, View.GONE);
		setControlStatus( btn_calib_spot, animHidetop, View.GONE);
		setControlStatus( btn_make_comment, animHidetop, View.GONE);
		
		// Clears the spoken header as well when the panel closes.
		DefinitionAdv.setSpeakHead("");
	}
	private void setAudioPlayStatus(boolean bPlay) {
		topaudioplay = bPlay;
	}
}
