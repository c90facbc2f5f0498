/*
 * Controls a guide overlay made of two views in the given activity's layout, with an iv_close
 * button. The constructor binds the views and hides the overlay. show() displays it only while the
 * app's guide flag is unset, and closing it sets that flag and starts the float window service.
 */
package com.alnora.scqcs.ui;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.R;

public class MapGuide implements View.OnClickListener{
	private View view_guide_bg;
	private RelativeLayout rl_guide_bg;
	private ImageView iv_close;
	private Activity activity;
	private boolean isOK=false;
	public MapGuide(Activity activity) {
		this.activity=activity;
		init();
		if(isOK){
			check();
		}
	}
	private void init(){
		try{
		view_guide_bg=activity.findViewById(R.id.view_guide_bg);
		view_guide_bg.setOnClickListener(this);
		rl_guide_bg=(RelativeLayout) activity.findViewById(R.id.rl_guide_bg);
		rl_guide_bg.setOnClickListener(this);
		iv_close=(ImageView) activity.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(this);
		// Set only when every view was found; a missing view throws on setOnClickListener, leaving
		// isOK false and making show() and hide() do nothing.
		isOK=true;
		}catch(Exception e){
			isOK=false;
		}
	}
	private void check(){
		hide();
	}
	public void show(){
		if(isOK&&!MyApp.getInstance().getGuideDialog()){
			view_guide_bg.setVisibility(View.VISIBLE);
			rl_guide_bg.setVisibility(View.VISIBLE);
		}
	}
	public void hide(){
		if(isOK){
			view_guide_bg.setVisibility(View.GONE);
			rl_guide_bg.setVisibility(View.GONE);
		}
	}
	
	public boolean isShow(){
		return rl_guide_bg.getVisibility()==View.VISIBLE;
	}
	@Override
	public void onClick(View v) {
		// The background views get listeners only so they take clicks; only iv_close acts.
		if(v.getId()==R.id.iv_close){
			hide();
			MyApp.getInstance().setGuideDialog(true);
			MyApp.getInstance().startFloatWindowService();
		}
	}
}
