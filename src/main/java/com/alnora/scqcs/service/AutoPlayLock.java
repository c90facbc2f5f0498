/*
 * Keeps one playback state value behind synchronized accessors; setState also appends each change,
 * with a timestamp, to a log file.
 */
package com.alnora.scqcs.service;

import com.alnora.scqcs.MyApp;

public class AutoPlayLock {
	public static  final int IDLE_STATE =0;
	public static  final int PLAYING_STATE =1;
	public static  final int PLAYING_PAUSED_STATE =2;
	public static  final int PLAYING_STOP_STATE =3;
	public static  final int PREPARE_PLAY_STATE =4;
	private int state = IDLE_STATE;
	
	public synchronized  int  getState() {
		return state;
	}
	public synchronized  void setState(int state) {
		MyApp.saveLog(MyApp.getTimeShort()+" setState "+state, "2015-10-19.log");
		this.state = state;
	}
	
}
