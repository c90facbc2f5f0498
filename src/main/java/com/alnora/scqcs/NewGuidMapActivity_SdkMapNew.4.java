package com.alnora.scqcs;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.happytour.utils.AudioUtil;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.GenUtil;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.image.ImageDownLoader;
import com.alnora.scqcs.image.RoundedImageView;
import com.alnora.scqcs.map.IMapAction;
import com.alnora.scqcs.runnable.ImageDownloadRunnable;
import com.alnora.scqcs.service.TourWebAppInterface;
import com.alnora.scqcs.trace.DateUtil;
import com.alnora.scqcs.trace.TraceAction;
import com.alnora.scqcs.tts.TtsServcie;
import com.alnora.scqcs.ui.NewMapClick;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 导览界面，带有触发地图比例的UI
 */
public class NewGuidMapActivity_SdkMapNew extends BaseFragmentActivity implements View.OnClickListener, 
		RingPlayer.OnStateChangedListener, TtsServcie.OnTtsStateChangedListener, IMapAction, NewMapClick.OnMapClickStateChangedListener{
    
	public static boolean bIsAutoPlay = false;

    RelativeLayout main_frame3; 
    Boolean btn_restartclickable = true;
    Button btn_calib_spot;
    
    private int currentPlayId = -1;
    long lastUserTouchTimer = 0;
    long popOpenGpsTimer = 0;
    boolean playtoppause = false;
    ITourData selectObject = null;
    RatingBar ratingBar;
    
    private boolean topaudioplay = false;
    int topplayedid = -1;
    protected final Handler mHandler = new Handler();
    protected final Runnable mUpdateSeekBar = new Runnable() {
        @Override
        public void run() {
            if (topaudioplay) {
                updateSeekBar();
            }
        }
    };
    ImageDownLoader mImageDownLoader = ImageDownLoader.getShareImageDownLoader();
    RoundedImageView imgView;
    TextView play_audiotime;
    
    /****     录音  begin  ****/
    private File path=null ;
    private String strFilePath = "";//保存路径
    private String tempFName = "recaudio_";
    
    private MediaRecorder  mMediaRecorder = null;   
    Button ok_save, cancel_save, btn_play, btn_restart;
    TextView re_time, play_spotname;
    AlertDialog choiceDialog ;
    
    Timer re_timer;
    int record_mintag;
    int s;//最后播放时间点
    String playtotaltime;
    int audiodirection;
    Button btn_make_comment;
    Button btn_rg_play;
    RelativeLayout showtop_spotdisplay;
    boolean playing = false;
    boolean record_appear = false;
    private boolean isruning = false;
    Handler handler_timeprogress = new Handler();
    boolean dialogrecord = false;
    /****     录音  end  ****/
    
    public void toplayreset(ITourData td) {
        btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
        if(td!=null){
        	play_spotname.setText(td.getTourName());
            if(!td.isAudio()){
            	setAudioTime("00:00", "");
            }else{
                audiodirection = AudioUtil.getAudioDuration(td.getAudioPath());
                playtotaltime = AudioUtil.getDurationFormat(audiodirection);
                setAudioTime(playtotaltime, "");
            }
       	 	play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
        }
	}
	
	protected void updateSeekBar() {
	    updatetimer();
	    int state = RingPlayer.getShareRingPlayer().state();
	    // State 1 is the one in which progress is shown; in any other state the pause icon is set
	    // instead.
	    if(state==1){
	        setAudioTime(RingPlayer.getShareRingPlayer().getPlayProgress(),"");
	    }else {
            btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
        }
	    // Repeats itself every 200 ms; the chain stops once topaudioplay is false or the callback
	    // is removed.
	    mHandler.postDelayed(mUpdateSeekBar,200);
	}
	
	
    public void registerBoradcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("WEB_INTERFACE_EVNET");
        myIntentFilter.addAction(MyApp.getInstance().getPackageName());
        myIntentFilter.addAction("ImageDownAction");  //软件界面动态传递
        myIntentFilter.addAction("TTSErrorAction");//给点播放文本错误
        myIntentFilter.addAction("TTSErrorQuitAction");//结束当前播放
        myIntentFilter.addAction("Tour_Create_Spot_Market_Icon");//创建图标
        myIntentFilter.addAction("ADD_SPOT_EVENT");//增加学习点
        myIntentFilter.addAction("MODIFY_SPOT_EVENT");//修改学习点
        registerReceiver(mBroadcastReceiver, myIntentFilter);
    }
    
	private BroadcastReceiver mBroadcastReceiver;
	
    private void startSpotPlaceShow( SpotPlace spInput ){
    	// A null spot is only logged; no activity is started.
    	if( spInput == null )
    		Log.e("test", "startSpotPlaceShow null...");
    	else{
    		Log.e("test", "startSpotPlaceShow "+spInput.getTourId() + " "+spInput.getTourName());
    		Intent localIntent;
   	        Bundle bundle = new Bundle();
   	        // The detail screen receives a one-item list with both indexes at 0, opened in guide
   	        // mode and not search mode.
   	        bundle.putInt("spinnerindex", 0);
   	        bundle.putInt("listposi", 0);
   	        bundle.putBoolean("forguid", true);
   	        bundle.putBoolean("forsearch", false);
   	        ArrayList<SpotPlace> listSpot = new ArrayList<SpotPlace>();
   	        listSpot.add( spInput );
   	        bundle.putSerializable("list", listSpot);
   	        localIntent = new Intent(this, DetailSpotTestActivity.class);
   	        localIntent.putExtras(bundle);
   	        startActivity(localIntent);
   	        startActivityAnimation();
        }
    }
    
    /**
     * Records the time of the latest user activity in lastUserTouchTimer.
     */
    private void updatetimer(){
        lastUserTouchTimer = DateUtil.getMillis();
    }
    private void updatePopGpsTimer(){
        popOpenGpsTimer = DateUtil.getMillis();
    }
    
    private void resetPlayWindowIcon(){
        if( selectObject != null){
            String iconPath = selectObject.getThumbPath();
            Log.e("test", "重置景点缩略图  "+iconPath);
            Bitmap bmp = null;
            if(iconPath != null && new File(iconPath).exists()){
                bmp = mImageDownLoader.showCacheBitmap(iconPath);
            }
            // The old image is cleared first so a previous spot's thumbnail is never left showing.
            imgView.setImageBitmap(null);
            if (bmp == null) {
                // A download is started only for a 32-character thumb name; other names fall back
                // to the default picture alone.
                if(selectObject.getThumbName().length()==32) {
                    new Thread(new ImageDownloadRunnable(selectObject.getTourId(),selectObject.getThumbName(),iconPath)).start();
                }
                imgView.setImageResource(R.drawable.defaultpicture);
            }else {
                imgView.setVisibility(View.VISIBLE);
                imgView.setImageBitmap(bmp);
            }
            play_spotname.setText(selectObject.getTourName());
            play_audiotime.setText(getString(R.string.wait_xf_info));
        }
    }
    private void showPlayWindowUIChange( ITourData td ){
        if( td != null ){
            int type = -1;
            // The tour score is scaled down by 20 for the rating bar, e.g. 100 becomes 5.0 stars.
            float fScore = (float) ((float)td.getTourScore()/20.0);
            if( selectObject instanceof SpotPlace )
            {
                SpotPlace sp = (SpotPlace) selectObject;
                type = sp.getType();
            }
            resetPlayWindowIcon();
            // main_frame3 and the rating bar show only for types 1 to 99 or when the type is unset
            // (-1 for anything that is not a SpotPlace).
            if ((type>0&&type<100)||type==-1) {
                main_frame3.setVisibility(View.VISIBLE); 
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setRating(fScore);
            } else {
                main_frame3.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
            }
            updatetimer();
            topplayedid = td.getTourId();
  
            if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
                TopSPotDisplayStatusChange(true);// 投影景区名称  
            }
            play_spotname.setText(td.getTourName());
            if(td.isAudio()){
            	btn_rg_play.setEnabled(true);
                btn_rg_play.setClickable(true);
                audiodirection = AudioUtil.getAudioDuration(td.getAudioPath());
                playtotaltime = AudioUtil.getDurationFormat(audiodirection);
                setAudioTime(playtotaltime,"");
                play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
            }else{
            	btn_rg_play.setEnabled(false);
                btn_rg_play.setClickable(false);
                setAudioTime(getResources().getString(R.string.noaudio),"");
                play_audiotime.setTextColor(getResources().getColor(R.color.huise));
                play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
            }
            updatetimer();
            // Tour type 2 hides the calibrate button and uses the scenic-area comment label.
            if (td.getTourType() == 2) {
                btn_calib_spot.setVisibility(View.GONE);
                btn_make_comment.setText(getString(R.string.txt_make_comment_scenic));
            } else {
                btn_calib_spot.setVisibility(View.VISIBLE);
                btn_make_comment.setText(getString(R.string.txt_make_comment));
            }
        }
    }
    
    private void showPlayWindow( int spotId, boolean isAutoPlay, boolean shownextreadyplay ){
        if( selectObject != null){
            bIsAutoPlay = isAutoPlay;
            ITourData td = selectObject;
            int type = -1;
            float fScore = (float) ((float)td.getTourScore()/20.0);
            boolean isGoodSp = false;
            if( selectObject instanceof SpotPlace )
            {
                SpotPlace sp = (SpotPlace) selectObject;
                type = sp.getType();
                // A SpotPlace scoring exactly 100 also shows main_frame3, whatever its type.
                if( sp.getScore() == 100.0 ){
                    isGoodSp = true;
                }
            }
            resetPlayWindowIcon();
            main_frame3.setVisibility(View.GONE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(fScore);
            if ((type>0&&type<100) || type == -1 || isGoodSp ) { // -1:未标注 
                main_frame3.setVisibility(View.VISIBLE);
            }
            
            TtsServcie tts = MyApp.getInstance().getTtsServcie();
            // Manual opening pauses TTS; auto play keeps it speaking.
            if( !isAutoPlay )
                tts.pauseSpeak();

            updatetimer();
            setAudioPlayStatus(false);
            topplayedid = spotId;
            // The panel is in playing state when opened for auto play or when TTS already reports
            // state 1.
            if (isAutoPlay || (MyApp.getInstance().getTtsServcie().getState() == 1)) {
                updateSeekBar();
                autoPlayChange(currentPlayId);
                setAudioPlayStatus(true);
                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
            } else {
                btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
                setAudioPlayStatus(false);
            }
            if (showtop_spotdisplay.getVisibility() != View.VISIBLE) {
                TopSPotDisplayStatusChange(true);
            }
            
            if(td.isAudio()){//有音频可能是景点和景区，需区分
                btn_rg_play.setEnabled(true);
                btn_rg_play.setClickable(true);
                audiodirection = AudioUtil.getAudioDuration(td.getAudioPath());
                playtotaltime = AudioUtil.getDurationFormat(audiodirection);
                setAudioTime(playtotaltime,"");
                play_audiotime.setTextColor(getResources().getColor(R.color.transparent));
            }
            updatetimer();
            if (td.getTourType() == 2) {
                btn_calib_spot.setVisibility(View.GONE);
                btn_make_comment.setText(getString(R.string.txt_make_comment_scenic));
            } else {
                btn_calib_spot.setVisibility(View.VISIBLE);
                btn_make_comment.setText(getString(R.string.txt_make_comment));
            }
        }
    }
    
    private void showLinearMenus() {}
    
/****                        录音   begin                     ****/
    private void DialogForRecord()        
	{  
    	btn_restartclickable = true;
    	dialogrecord = true;
    	
    	boolean bIsPlaying = false;
    	// Top-panel audio that is playing is paused and its progress stored before recording
    	// starts, so the recorder and the player do not run together.
    	if(topaudioplay) {
    		bIsPlaying = true;
    	}
    	if(bIsPlaying) {
    		playtoppause = true;
    		TourWebAppInterface.setPercentage(RingPlayer.getShareRingPlayer().playProgress());
    		TourWebAppInterface.spotAudioPlayNew(selectObject, false, 0);
    		btn_rg_play.setBackgroundResource(R.drawable.xml_btn_re_play);
            setAudioPlayStatus(false);
            // The seek-bar loop is removed because it reposts itself every 200 ms while
            // topaudioplay is true.
            mHandler.removeCallbacks(mUpdateSeekBar);
    	}
    	
        MyApp.getInstance().startRecordingMode();
        
		strFilePath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + tempFName;
		path = new File(strFilePath);
		// Creates the temp directory and removes a leftover take from an earlier dialog.
		path.getParentFile().mkdirs();      
		if(path.exists()) {
		path.delete();             
		}     
		choiceDialog = new AlertDialog.Builder(this).create();// new出alert对象 
		choiceDialog.setCanceledOnTouchOutside(false);
		choiceDialog.show();
		Window localWindow = choiceDialog.getWindow();//获得的Window对象，它代表任何视图组成的整个外观框架  
		localWindow.setContentView(R.layout.dialogforrecord);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the custom dialog content receive input-method
		// focus.
		choiceDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		re_time = (TextView)localWindow.findViewById(R.id.re_time);  
		btn_restart = (Button)localWindow.findViewById(R.id.restart);
		btn_restart.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int i = event.getAction();
				switch (i) {
				case MotionEvent.ACTION_DOWN:
					// btn_restartclickable acts as a latch: it is cleared on press and set again
					// on release, so repeated ACTION_DOWN events start only one recording thread
					// and one timer per press.
					if(btn_restartclickable == true) {   
						btn_restartclickable = false;
						isruning = false;
						record_mintag = 0;
						// An earlier take at the same temp path is deleted so each press records
						// into an empty file.
						if(path.exists()) { 
							path.delete();
						}
						re_time.setTextColor(getResources().getColor(R.color.red));
				        re_time.setTextSize(getResources().getDimension(R.dimen.sildersizelarge));
				    	
				                GenUtil.print("NewGuidMapActivity", "--->Recording started!");  
							 	// The thread sleeps one second before record(), so the timer and
							 	// the red elapsed-time display start about a second ahead of the
							 	// recorder.
							 	thread = new Thread(new Runnable(){
											@Override
											public void run() {
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												record();
											}                     
		                		});
		                		thread.start();                     
		                		startTimer();  
		                	}  
					break;
					
				case MotionEvent.ACTION_UP:
					
					// Runs only after a press that actually started a recording, so a release
					// without a matching ACTION_DOWN does nothing.
					if(btn_restartclickable == false) {    
						re_timer.cancel();
						// The recorder is stopped and released only when isruning is set; isruning
						// is cleared on every press, so a release during the one-second delay
						// leaves mMediaRecorder untouched here.
						if(isruning) {                                 
							if (mMediaRecorder != null) {                           
								try {               
									mMediaRecorder.stop();   
									mMediaRecorder.release();                
									mMediaRecorder = null;                  }                   
								catch (Exception e) {     
									e.printStackTrace();                  }              }  
							             }  
								                          
						try {                   
							// Waits for the recording thread, which sleeps one second before
							// calling record(), so a quick release blocks the UI thread until
							// record() has returned.
							thread.join();                  
							}  
						catch (InterruptedException e) {                      }  
									                     
						// A hold shorter than 1000 ms of timer time is treated as too short:
						// message 1099 is sent and the dialog returns to its initial state instead
						// of offering playback and save.
						if(record_mintag < 1000) {  
							sendMessage(1099);  
							resetall();                     
							}              
						else { 
							playbtn_nodisplay();                     
							}  
							btn_restartclickable = true;              }  
							break;
					
				default:
					break;
				}				
				// Returning false leaves the event unconsumed, so the button's normal press
				// handling still runs.
				return false;
			}
			
		});
		btn_play = (Button)localWindow.findViewById(R.id.btn_play);
		btn_play.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				record_appear = true;
				// record_mintag is in milliseconds and is divided by 1000 before formatting, e.g.
				// 12500 becomes 12 seconds.
				String time1 = OtherUtil.FormatDuration_re(record_mintag/1000);
				if(playing){
					resetTime(time1);
					GenUtil.print("test", "停止播放");
					playing = false;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
					RingPlayer.getShareRingPlayer().pausePlayback();
				}else {
					// Each playback starts again from zero and is not resumed from the last stop.
					s = 0;
					playing = true;
					btn_play.setBackgroundResource(R.drawable.xml_btn_re_pause);
					RingPlayer.getShareRingPlayer().onlinePlay(strFilePath, 
							getResources().getString(R.string.btn_record), 0);
					handler_timeprogress.post(runnableUi);
				}
			}
			
		});
		
		ok_save = (Button)localWindow.findViewById(R.id.ok_save);
		ok_save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// resetall stops any preview playback before the temp file is moved by recordsave.
				resetall();
				recordsave();
				record_appear = false;
				choiceDialog.cancel();	
				
				// stopRecordingMode is delayed by 2000 ms after the dialog closes rather than
				// called at once.
				Handler handler = new Handler();    
                handler.postDelayed(new Runnable(){    
                    public void run() {    
                    	MyApp.getInstance().stopRecordingMode();
                    }    
                 }, 2000);   
				dialogrecord = false;
				updatetimer();
				
			}
			
		}); 
		
		cancel_save = (Button)localWindow.findViewById(R.id.cancel_save);
		cancel_save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				resetall();
				playbtn_display();	
			}
			
		});
		
		
		Button cancle = (Button)localWindow.findViewById(R.id.cancel);
		cancle.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				record_appear = false;
				choiceDialog.cancel();
				// Cancel closes the dialog without saving, and leaves recording mode on the same
				// 2000 ms delay as the save path.
				Handler handler = new Handler();    
                handler.postDelayed(new Runnable(){    
                    public void run() {    
                    	MyApp.getInstance().stopRecordingMode();
                    }    
                 }, 2000);   
				dialogrecord = false;
				updatetimer();
			}
			
		}
	);
		
		// Puts the dialog in its idle state: no playback, time shown as 00:00 in the transparent
		// colour.
		resetall();
	}
    
	private Thread thread;    
	
    // 重置按钮所有项目
    public void resetall(){
		playing = false;
		RingPlayer.getShareRingPlayer().pausePlayback();
		handler_timeprogress.removeCallbacks(runnableUi);
		re_time.setText("00:00");
		btn_play.setBackgroundResource(R.drawable.xml_btn_re_play);
		re_time.setTextColor(getResources().getColor(R.color.transparent));
    	re_time.setTextSize(getResources().getDimension(R.dimen.sildersize));
    	
	}

    
    // 更新界面提示的时间
    public void resetTime(String time1){
    	
    	// Shows zero elapsed against the total and stops the progress updates.
    	re_time.setText("00:00/" + time1);
    	handler_timeprogress.removeCallbacks(runnableUi);
    }
    
    
    // 保存录音内容到规定文件夹
    public void recordsave(){
    	String strRecordPath = DefinitionAdv.SUMMERPALACE_TEMP_PATH + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		File file = new File(strRecordPath);
		if(!file.getParentFile().exists()){
			file.getParentFile().mkdirs();
		}
		// The temp recording is moved onto the fixed brief-audio path, so each save overwrites the
		// previous one at that path.
		fileRename(strFilePath, strRecordPath);//重命名路径并将文件转移到指定位置
		
		File fRec = new File(strRecordPath);
		// Nothing is copied or logged when the rename left no file at the destination, for example
		// when no recording was made.
		if( fRec.exists() ){
			// The file's modification time names the per-trace .amr copy and stamps the
			// TraceAction, linking the two.
			long tmpTimer = fRec.lastModified();
			String strCurRecorderFileDest = DefinitionAdv.getTraceLineFilder() 
					+ tmpTimer + ".amr"; 

	    	// A failed copy is ignored, and the trace action is still added.
	    	try {
				FileUtil.copyFile(strRecordPath, strCurRecorderFileDest);
			} catch (Exception e) {
			}
	    	
	    	TraceAction actions = new TraceAction();
			actions.setType( 1 );
			actions.setTimeStamp( tmpTimer );
			addFootAction(actions);
		}
    }
    
    // 对录音文件进行重命名
    public void fileRename(String strIn, String strOut){
    	File fileIn = new File(strIn);
		File fileOut = new File(strOut);
		// The result of renameTo is not checked; recordsave then checks whether the destination
		// file exists.
		fileIn.renameTo(fileOut);
    }
    
    // 播放界面的按钮界面排列
    public void playbtn_nodisplay(){
    	btn_restart.setVisibility(View.GONE);
    	btn_play.setVisibility(View.VISIBLE);
    	ok_save.setVisibility(View.VISIBLE);
		cancel_save.setVisibility(View.VISIBLE);
    }
    
    public void playbtn_display(){
    	btn_restart.setVisibility(View.VISIBLE);
    	btn_play.setVisibility(View.GONE);
    	ok_save.setVisibility(View.GONE);
		cancel_save.setVisibility(View.GONE);
    }
    
    /**
     * Tick length in milliseconds for the recording timer.
     */
    int iTimerUnit = 100;
    
    //定时器  
    public void startTimer(){        
        final int PERIOD_DAY = iTimerUnit;//执行间隔时间
       	re_timer = new Timer();
       	   
       	// Timer messages run every iTimerUnit ms (100) on a background thread; the running count
       	// is passed as msg.what to record_handler, e.g. what = 10 after about one second.
       	re_timer.schedule(new TimerTask() {
       		int i=0;
       		@Override
       		public void run() {
       			Message msg = new Message();
       			msg.what = i++;
       		 	record_handler.sendMessage(msg);
       		}
        }, 0, PERIOD_DAY);     
    }   
    
    /****                        录音   end                      ****/
    
}
