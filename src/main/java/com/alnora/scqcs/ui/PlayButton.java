/*
 * A button that cycles four play-icon frames as its background while playing. A Timer fires every
 * 300 ms from construction and posts message 1 to a Handler, and setDrawable then runs on the
 * thread that built the button and moves to the next frame. play(b) only flips the flag the tick
 * reads. When not playing, the idle background comes back only if isChangeDrawable is true. clear
 * stops the ticks for good.
 */
package com.alnora.scqcs.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.alnora.scqcs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayButton extends Button {

	
	private Timer timer;
	private TimerTask timerTask;	
	
	private int notPlayRSID;
	
    private boolean isPlaying;
	
	private List<Drawable> drawableList;
	 	
	/**
	 * A no-argument Handler binds to the constructing thread's Looper, so the view is changed
	 * there and not on the Timer's thread.
	 */
	private Handler Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				
				setDrawable();
				break;
			}
		}
	};
		
	public PlayButton(Context context) {
		super(context);
		init();
	}

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PlayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("NewApi")
	public PlayButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	
	private void init(){
		
        Drawable drawable1 = this.getContext().getResources().getDrawable(R.drawable.icon_play_1);
        Drawable drawable2 = this.getContext().getResources().getDrawable(R.drawable.icon_play_2);
        Drawable drawable3 = this.getContext().getResources().getDrawable(R.drawable.icon_play_3);
        Drawable drawable4 = this.getContext().getResources().getDrawable(R.drawable.icon_play_4);
		
		drawableList = new ArrayList();
        drawableList.add(drawable1);
        drawableList.add(drawable2);
        drawableList.add(drawable3);
        drawableList.add(drawable4);
		
		

        // The idle background, shown from init and restored when playing stops, if
        // isChangeDrawable allows.
        notPlayRSID = R.drawable.btn_playhistory;
		timer = new Timer();
		timerTask = new TimerTask() {			

			@Override
			public void run() {
				Handler.sendEmptyMessage(1);
			}
		};
		
		
		 this.setBackgroundResource(notPlayRSID);
		 now_position = 0;
		 isPlaying = false;
		 // First tick at once, then every 300 ms until clear cancels the timer.
		 timer.schedule(timerTask, 0, 300);
	}

	/**
	 * When false, stopping playback leaves the last frame on screen.
	 */
	public boolean isChangeDrawable = false;
    
	/**
	 * init resets this to 0 after the initializer runs, and the first tick moves it on, so the
	 * first frame shown is the second drawable.
	 */
	private int now_position = -1;

	public void play(boolean b){
		isPlaying = b;
	}
	
	/**
	 * A cancelled Timer cannot be rescheduled, so after this play(true) no longer animates.
	 */
	public void clear(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	@SuppressLint("NewApi")
	private void setDrawable(){
		

		// Ticks while the button is not VISIBLE leave the frame index where it is.
		if (this.getVisibility() == View.VISIBLE){
			

            // Wraps at the end of the list: with 4 frames the index runs 1, 2, 3, 0, 1 and so on.
            if((drawableList.size()-now_position) == 1){
                now_position = 0;

            }else {

                now_position++;
            }

            if(isPlaying){
                this.setBackgroundDrawable(drawableList.get(now_position));
            }else {
                if (isChangeDrawable) {
                    this.setBackgroundResource(notPlayRSID);
                }
            }
        }
	
	
	
	}
	
	
}
