/*
 * Wraps one shared MediaPlayer that plays local files and streamed URLs. It tracks the play state,
 * the current path and a play mode, and reports changes to registered OnStateChangedListener
 * objects. Callers get the instance through getShareRingPlayer, then start, pause or stop
 * playback. Each start that opens a new source calls stop first, so the old player is released
 * before a new one is created. MediaPlayer callbacks for prepared, completion and error feed back
 * into the same state and listener calls, and pause, stop and prepare also push state codes to
 * GlobalParam.playLock.
 */
package com.alnora.scqcs.happytour.utils;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.service.GlobalParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RingPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Listener methods are called directly from the player's own methods. A listener added twice
	 * is stored once, and null entries are skipped when events are sent.
	 */
	public interface OnStateChangedListener {
		public void onStateChanged(int state);

		public void onError(int error);

		public void onOnlinePlayStop();

		public void onStartOnlinePlay(String music);

		public void onPauseEvent(String music, float playProgress);
	}
	// 播放模式,0：手动播放，1，自动播放
	public static final int PLAY_MODE_MANUAL = 0;
	public static final int PLAY_MODE_AUTO = 1;
	public static final int PLAY_MODE_OTHER = 2;

	// Error types (m_error)
	public static final int NO_ERROR = 0;
	public static final int STORAGE_ACCESS_ERROR = 1;
	public static final int INTERNAL_ERROR = 2;
	public static final int IN_CALL_RECORD_ERROR = 3;

	// Player state (m_state)
	public static final int IDLE_STATE = 0;
	public static final int PLAYING_STATE = 1;
	public static final int PLAYING_PAUSED_STATE = 2;
	public static final int PLAYING_STOP_STATE = 3;

	public static String strTitleName = "";
	public String[] strFilePath;
	/** sample **/
	private static final String SAMPLE_PATH_KEY = "sample_path";

	/**
	 * Created on first request; the class lock means that concurrent first calls still produce a
	 * single instance.
	 */
	private static RingPlayer shareRingPlayer = null;

	public static RingPlayer getShareRingPlayer() {
		synchronized (RingPlayer.class) {
			if (shareRingPlayer == null)
				shareRingPlayer = new RingPlayer();
		}
		return shareRingPlayer;
	}

	/**
	 * Returns true only while no sample file is set, which is the case after construction or after
	 * reset.
	 */
	public boolean syncStateWithService() {
		return mSampleFile == null;
	}

	/**
	 * A file must be set before this is called, because mSampleFile is used without a null check.
	 */
	public void saveState(Bundle recorderState) {
		recorderState.putString(SAMPLE_PATH_KEY, mSampleFile.getAbsolutePath());
	}

	/**
	 * Takes the saved path only when the key is present, the file still exists and it differs from
	 * the current file. If any of these fails, nothing changes; otherwise listeners receive
	 * IDLE_STATE.
	 */
	public void restoreState(Bundle recorderState) {
		String samplePath = recorderState.getString(SAMPLE_PATH_KEY);
		if (samplePath == null)
			return;
		File file = new File(samplePath);
		if (!file.exists())
			return;
		if (mSampleFile != null
				&& mSampleFile.getAbsolutePath().compareTo(
						file.getAbsolutePath()) == 0)
			return;

		mSampleFile = file;
		signalStateChanged(IDLE_STATE);
	}

	/**
	 * listeners
	 */
	private List<OnStateChangedListener> listenList = new ArrayList<OnStateChangedListener>();

	public synchronized void addListener(OnStateChangedListener listen) {
		if (!listenList.contains(listen))
			listenList.add(listen);
	}

	public synchronized void removeListener(OnStateChangedListener listen) {
		if (listenList.contains(listen)) {
			listenList.remove(listen);
		}
	}

	private int mState = IDLE_STATE;

	private long mSampleStart = 0; // time at which latest play
									// operation started

	private File mSampleFile = null;

	private MediaPlayer mPlayer = null;
	private int playMode = PLAY_MODE_MANUAL;

	/**
	 * The live player takes priority over mState. With no player the result is idle, and with a
	 * player that is actively playing the result is playing, whatever mState holds; only otherwise
	 * is mState returned.
	 */
	public synchronized int state() {
		if (mPlayer == null)
			return IDLE_STATE;
		if (mPlayer.isPlaying())
			return PLAYING_STATE;
		return mState;
	}

	/**
	 * Returns whole seconds, truncated by integer division, so a position of 65432 ms gives 65.
	 */
	public int progress() {
		if ((mState == PLAYING_STATE || mState == PLAYING_PAUSED_STATE)
				&& mPlayer != null)
			return (int) (mPlayer.getCurrentPosition() / 1000);
		return 0;
	}

	public String progressformation() {
		if ((mState == PLAYING_STATE || mState == PLAYING_PAUSED_STATE)
				&& mPlayer != null)
			return AudioUtil.getDurationFormat( //
					(int) (mPlayer.getCurrentPosition() / 1000));
		return "00:00";
	}

	public int Duration() {
		if (mPlayer != null) {
			return (int) (mPlayer.getDuration() / 1000);
		}
		return 0;
	}

	public String getPlayProgress() {
		if ((mState == PLAYING_STATE || mState == PLAYING_PAUSED_STATE)
				&& mPlayer != null)
			return AudioUtil.getDurationFormat( //
					(int) (mPlayer.getCurrentPosition() / 1000))
					+ "/"
					+ AudioUtil.getDurationFormat( //
							(int) (mPlayer.getDuration() / 1000));
		return "0:00";
	}

	/**
	 * Returns the fraction of the track played, so 30000 ms of a 120000 ms track gives 0.25.
	 * Unlike progress, this needs only a player and ignores mState.
	 */
	public float playProgress() {
		if (mPlayer != null)
			return mPlayer.getCurrentPosition() * 1f / mPlayer.getDuration();
		return 0;
	}

	public File sampleFile() {
		return mSampleFile;
	}

	public boolean getSampleStatus() {
		if (mSampleFile == null)
			return false;
		return mSampleFile.exists();
	}

	public String currentPlayPath = "";

	public void clear() {
	}

	/**
	 * mState is set directly rather than through setState, so the signal below sends IDLE_STATE
	 * even if stop already reported a state.
	 */
	public void reset() {
		stop();

		mSampleFile = null;
		mState = IDLE_STATE;
		signalStateChanged(IDLE_STATE);
	}

	/**
	 * Only records the path and its File; nothing is opened or played here.
	 */
	public synchronized void setPlayFile(String string) {
		currentPlayPath = string;
		mSampleFile = new File(currentPlayPath);
	}

	/**
	 * Start playing the recording.
	 * 
	 * 
	 */
	public synchronized void startPlayback(String filePath, String musicName,
			float initProgress) {
		startPlayback(filePath, musicName, initProgress, PLAY_MODE_MANUAL);
	}

	/**
	 * 
	 * @param filePath
	 *            ：播放的歌曲路径
	 * @param musicName
	 *            ：播放歌曲的名称
	 * @param initProgress
	 *            ：播放的进度，初始到1
	 * @param playMode
	 *            ：RingPlayer中的播放标志
	 */
	public synchronized void startPlayback(String filePath, String musicName,
			float initProgress, int playMode) {
		// A paused player on the same path, compared ignoring case, is resumed in place. Any other
		// case tears down the current player and opens the new path from scratch.
		setPlayMode(playMode);
		strTitleName = musicName;
		if (state() == PLAYING_PAUSED_STATE
				&& currentPlayPath.equalsIgnoreCase(filePath)) {
			if (mPlayer != null) {
				// Moves the start time back so it marks when position zero would have played.
				// Resuming at 30000 ms at time T stores T - 30000.
				mSampleStart = System.currentTimeMillis()
						- mPlayer.getCurrentPosition();
				mPlayer.start();
				setState(PLAYING_STATE);
			}
		} else {
			stop();
			setPlayFile(filePath);
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(filePath);
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnBufferingUpdateListener(this);
				mPlayer.setOnPreparedListener(this);
				// prepare() is synchronous, so the duration is known before the seek. A 200000 ms
				// track with initProgress 0.5 seeks to 100000.
				mPlayer.prepare();
				// 设置放放进度
				mPlayer.seekTo((int) (mPlayer.getDuration() * initProgress));
				mPlayer.start();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				setError(INTERNAL_ERROR);
				mPlayer = null;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				setError(STORAGE_ACCESS_ERROR);
				mPlayer = null;
				return;
			}
			mSampleStart = System.currentTimeMillis();
			// setState notifies only on an actual change, and the explicit signal follows, so
			// listeners see PLAYING_STATE once or twice depending on the previous state.
			setState(PLAYING_STATE);
			signalStateChanged(PLAYING_STATE);
		}

	}

	/**
	 * Start playing the recording.
	 */
	public synchronized void startPlayback(float fProgress) {
		// Auto-mode variant that reuses currentPlayPath. When paused, it also seeks to the
		// requested fraction before resuming; the branch that opens the file fresh prepares and
		// seeks but does not call start() itself.
		setPlayMode(PLAY_MODE_AUTO);
		if (state() == PLAYING_PAUSED_STATE) {
			if (mPlayer != null) {
				mSampleStart = System.currentTimeMillis()
						- mPlayer.getCurrentPosition();
				mPlayer.seekTo((int) (mPlayer.getDuration() * fProgress));
				mPlayer.start();
				setState(PLAYING_STATE);
			}
		} else {
			stop();
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(currentPlayPath);
				mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnBufferingUpdateListener(this);
				mPlayer.setOnPreparedListener(this);
				mPlayer.prepare();
				// 设置放放进度
				mPlayer.seekTo((int) (mPlayer.getDuration() * fProgress));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				setError(INTERNAL_ERROR);
				mPlayer = null;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				setError(STORAGE_ACCESS_ERROR);
				mPlayer = null;
				return;
			}
			mSampleStart = System.currentTimeMillis();
			setState(PLAYING_STATE);
			signalStateChanged(PLAYING_STATE);
		}
	}

	/**
	 * Never calls start(). onPrepared is the method that starts a player, and only the one still
	 * held in mPlayer. Any exception other than IllegalArgumentException is reported as
	 * STORAGE_ACCESS_ERROR.
	 */
	public synchronized void onlinePlay(String string, String strTitle,
			int PlayMode) {
		Log.e("test", "onlinePlay url " + string);
		strTitleName = strTitle;
		setPlayMode(PlayMode);
		stop();
		currentPlayPath = string;
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(string);
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			mPlayer.setOnPreparedListener(this);
			mPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			setError(INTERNAL_ERROR);
			mPlayer = null;
			return;
		} catch (Exception e) {
			e.printStackTrace();
			setError(STORAGE_ACCESS_ERROR);
			mPlayer = null;
			return;
		}
	}

	/**
	 * Besides pausing, this clears the app's notifications, sets the app's mStopUiUpdate flag and
	 * sends playLock the paused code. With no player it only moves to IDLE_STATE.
	 */
	public synchronized void pausePlayback() {
		if (mPlayer == null) {
			setState(IDLE_STATE);
		} else {
			mPlayer.pause();
			setState(PLAYING_PAUSED_STATE);
			// 添加在线播放暂停的事件监听
			onPauseEvent();
			MyApp.getInstance().clearAllNotify();
			MyApp.getInstance().mStopUiUpdate = true;
			GlobalParam.playLock.setState(PLAYING_PAUSED_STATE);
		}
	}

	/**
	 * Stop playback.
	 */
	public synchronized void stopPlayback() {
		if (mPlayer == null) // we were not in playback
		{
			setState(IDLE_STATE);
			return;
		}
		// After release the reference is cleared, so state() reports idle and the next start must
		// open a new player instead of resuming.
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;

		setState(PLAYING_STOP_STATE);
		MyApp.getInstance().clearAllNotify();
		MyApp.getInstance().mStopUiUpdate = true;
		// If the clip that just stopped is the TTS error audio, the app is restarted; the path
		// check ignores case.
		if (currentPlayPath
				.equalsIgnoreCase(DefinitionAdv.getTtsErrorAudioPath())) {
			MyApp.getInstance().restartApp();
		}
	}

	/**
	 * Stop playback.
	 */
	public void stop() {
		stopPlayback();
	}

	/**
	 * Any player error is handled as a stop plus a storage error. Returning true marks the error
	 * as handled, so MediaPlayer does not also call onCompletion.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.stop();
		// 添加在线播放停止的事件监听
		onStopEvent();

		setError(STORAGE_ACCESS_ERROR);
		return true;
	}

	/**
	 * 在线播放时开始播放事件通知
	 */
	public synchronized void onStartPlayEvent() {
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onStartOnlinePlay(currentPlayPath);
			}
		}

		GlobalParam.playLock.setState(PLAYING_STATE);
	}

	/**
	 * 在线暂停播放事件通知
	 */
	public synchronized void onPauseEvent() {
	}

	/**
	 * 在线播放时结束播放事件通知
	 */
	public synchronized void onStopEvent() {
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onOnlinePlayStop();
			}
		}
	}

	/**
	 * At the natural end of a track the player is released, the TTS service is asked for its
	 * delayed play, and then listeners are told playback stopped, in that order.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		stop();
		MyApp.saveLog(
				MyApp.getTimeShort() + "  delayedPlay：", //
				"2015-10-19.log");
		MyApp.getInstance().getTtsServcie().delayedPlay();

		onStopEvent();
	}

	/**
	 * Returns early on an unchanged state, so listeners are not told the same state twice through
	 * this path.
	 */
	public void setState(int state) {
		if (state == mState)
			return;

		mState = state;
		signalStateChanged(mState);
	}

	private void signalStateChanged(int state) {
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onStateChanged(state);
			}
		}
	}

	public void setError(int error) {
		for (int i = 0; i < listenList.size(); i++) {
			if (listenList.get(i) != null) {
				listenList.get(i).onError(error);
			}
		}
	}

	/**
	 * playLock is set to playing on every prepared callback, but only the player still held in
	 * mPlayer is started. A callback from a player that a newer start has replaced does nothing
	 * more.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.v("shitshit", "onPrepared called");
		GlobalParam.playLock.setState(PLAYING_STATE);
		if (mp != null) {
			if (mp == mPlayer) {
				mp.start();
				mSampleStart = System.currentTimeMillis();
				setState(PLAYING_STATE);
				signalStateChanged(PLAYING_STATE);
				// 添加在线播放的事件监听
				onStartPlayEvent();
			}
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

}
