/*
 * Plays the spoken guide for a tour item. chooseStartPlay uses the shared RingPlayer for the
 * recording when the TRUEVOICE setting is on and the file exists. Otherwise it reads the item's
 * text through the iFlytek SpeechSynthesizer. SpeakListener callbacks drive the TTS state in
 * mState, record progress and start time for the timer strings, and notify registered
 * OnTtsStateChangedListener objects. Each speak installs a fresh SpeakListener, so callbacks from
 * an earlier utterance are ignored. Errors escalate: the first sends TTSErrorAction, the next
 * sends TTSErrorQuitAction and plays an error sound.
 */
package com.alnora.scqcs.tts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.alnora.scqcs.ApkXFInstaller;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.PreferencesUtils;
import com.alnora.scqcs.data.ITourData;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.OtherUtil;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.service.AutoPlayLock;
import com.alnora.scqcs.service.GlobalParam;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 景点讲解的播放引擎：按设置的播放方式（PlayModeKey：1 讯飞离线，2 真人录音，3 讯飞在线）
 * 用讯飞合成朗读景点文字，或用 RingPlayer 播放景点的录音。
 */
public class TtsServcie {
	/**
	 * Callbacks for the TTS path. Recorded-audio playback triggers only onSpeakStop, and only
	 * through stopSpeak.
	 */
	public interface OnTtsStateChangedListener {
		public void onSpeakStart();

		public void onSpeakPause();

		public void onSpeakResumed();

		public void onSpeakProgress(int percent);

		public void onSpeakStop();
	}

	// 播放状态，与 RingPlayer / AutoPlayLock 的取值一致
	private static final int IDLE_STATE = AutoPlayLock.IDLE_STATE;
	private static final int PLAYING_STATE = AutoPlayLock.PLAYING_STATE;
	private static final int PLAYING_PAUSED_STATE = AutoPlayLock.PLAYING_PAUSED_STATE;
	private static final int PLAYING_STOP_STATE = AutoPlayLock.PLAYING_STOP_STATE;
	private static final int PREPARE_PLAY_STATE = AutoPlayLock.PREPARE_PLAY_STATE;

	// 当前播放的类型：1 讯飞朗读，2 真人录音（RingPlayer）
	private static final int PLAY_TYPE_NONE = 0;
	private static final int PLAY_TYPE_TTS = 1;
	private static final int PLAY_TYPE_AUDIO = 2;

	// 录音播完或手动停止后，自动播报要等待的间隔
	private static final long DELAYED_PLAY_TIME = 3000;

	/**
	 * Created by init when it is null and rebuilt by init(Context). SpeechDestroy sets it back to
	 * null.
	 */
	private SpeechSynthesizer mTts = null;
	/**
	 * Listener for the current utterance. It is set to null on stop, completion or destroy, so the
	 * identity check in SpeakListener drops late callbacks.
	 */
	private SpeakListener mSpeakListener = null;
	/**
	 * Bound to the main looper, so the delayed runnable runs on the UI thread whichever thread
	 * calls delayedPlay.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Guarded by this object's lock through the synchronized add, remove and listeners() methods.
	 */
	private List<OnTtsStateChangedListener> listenList = new ArrayList<OnTtsStateChangedListener>();

	/**
	 * Tracks TTS only; RingPlayer keeps the recording's own state.
	 */
	private int mState = IDLE_STATE;
	/**
	 * Re-read from preferences at construction and in each chooseStartPlay, so a settings change
	 * applies to the next item played.
	 */
	private int mEngineMode = ApkXFInstaller.XFOFFLINE;
	private int mPlayMode = RingPlayer.PLAY_MODE_MANUAL;
	private int mCurrentPlayType = PLAY_TYPE_NONE;
	/**
	 * Null for prompt text from startTrueVoicePlayByText.
	 */
	private ITourData mTourData = null;
	/**
	 * Reset by onSpeakBegin and appRestartConfig. speakError escalates once the count reaches 2.
	 */
	private int mErrorCount = 0;

	/**
	 * mPercent holds the engine's last progress (0-100). mStartTime is the elapsedRealtime when
	 * speech began, moved forward by each pause, or 0 before speech starts. mPauseTime marks the
	 * start of the last pause.
	 */
	private int mPercent = 0;
	private long mStartTime = 0;
	private long mPauseTime = 0;

	public TtsServcie() {
		// SpeechUtility is created at most once per process with the app id; later instances reuse
		// it.
		if (SpeechUtility.getUtility() == null) {
			SpeechUtility.createUtility(MyApp.getInstance(), "appid=" + DefinitionAdv.XunFeiAppId);
		}
		changePlayMode();
	}

	/**
	 * A listener that is already registered is not added again, so it gets one callback per event.
	 */
	public synchronized void addListener(OnTtsStateChangedListener listen) {
		if (!listenList.contains(listen))
			listenList.add(listen);
	}

	public synchronized void removeListener(OnTtsStateChangedListener listen) {
		listenList.remove(listen);
	}

	/**
	 * 创建讯飞合成对象（已创建则不变）
	 */
	public void init() {
		if (mTts == null) {
			init(MyApp.getInstance());
		}
	}

	/**
	 * 重新创建讯飞合成对象，讯飞出错重新注册后调用
	 */
	public void init(Context context) {
		// The old synthesizer is stopped and destroyed first, so its callbacks and resources don't
		// outlive the new one.
		if (mTts != null) {
			stopTts();
			mTts.destroy();
		}
		mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
			@Override
			public void onInit(int code) {
				Log.e("test", "TtsServcie onInit " + code);
				// A non-zero init code counts as a speech error and goes through speakError's
				// escalation.
				if (code != 0) {
					speakError();
				}
			}
		});
	}

	/**
	 * 重新读取设置的播放方式
	 */
	public void changePlayMode() {
		mEngineMode = PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(),
				ApkXFInstaller.PlayModeKey);
	}

	/**
	 * 程序启动时复位播放状态；程序因讯飞出错重启时留下的标记在此删除
	 */
	public void appRestartConfig() {
		stopAll();
		mState = IDLE_STATE;
		mTourData = null;
		mCurrentPlayType = PLAY_TYPE_NONE;
		// Resetting the count means the escalation in speakError starts over after a restart.
		mErrorCount = 0;
		GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE);
		GlobalParam.deleteTourFilterMarker(DefinitionAdv.getRestartMarkerPath());
	}

	/**
	 * 真人录音模式以外都是讯飞朗读
	 */
	public boolean IsTTSMode() {
		// Any engine mode other than TRUEVOICE, including a value not listed, means synthesis.
		return mEngineMode != ApkXFInstaller.TRUEVOICE;
	}

	public int getState() {
		return mState;
	}

	/**
	 * 0：手动播放，1：自动播放
	 */
	public int getPlayMode() {
		return mPlayMode;
	}

	public int getCurrentPlayType() {
		return mCurrentPlayType;
	}

	public ITourData getTourData() {
		return mTourData;
	}

	/**
	 * 播放一个对象的讲解：真人录音模式下有录音就用 RingPlayer 播放录音，否则朗读它的文字。
	 * 同一对象朗读暂停中时继续朗读。percent 是开始播放的进度（0 到 1）。
	 */
	public void chooseStartPlay(ITourData td, float percent, int playMode) {
		if (td == null)
			return;
		changePlayMode();
		String audioPath = td.getAudioPath();
		// The recording is used only in TRUEVOICE mode with a non-empty path to an existing file.
		// Otherwise the same call reads the text instead.
		if (!IsTTSMode() && audioPath != null && audioPath.length() > 0
				&& new File(audioPath).exists()) {
			stopTts();
			mTourData = td;
			mPlayMode = playMode;
			mCurrentPlayType = PLAY_TYPE_AUDIO;
			// mState is not changed on this path and keeps whatever the last TTS run left.
			RingPlayer.getShareRingPlayer().startPlayback(audioPath, td.getTourName(), percent, playMode);
			showNotify();
			return;
		}
		// Resuming needs a paused TTS run of an item with the same tour id. percent is then
		// ignored, so playback continues where it stopped rather than at the requested position.
		if (mState == PLAYING_PAUSED_STATE && mCurrentPlayType == PLAY_TYPE_TTS
				&& mTourData != null && mTourData.getTourId() == td.getTourId()) {
			mPlayMode = playMode;
			resumeSpeak();
			return;
		}
		String text = td.getTtsBrief();
		// Maps the start position to a character offset. Example: 200 characters at percent 0.25
		// start at character 50. 0, 1 and values outside that range read the whole text.
		if (text != null && percent > 0 && percent < 1) {
			text = text.substring((int) (text.length() * percent));
		}
		speak(td, text, playMode);
	}

	/**
	 * 朗读一段提示文字（进入、离开景区等），真人录音模式下也用讯飞朗读
	 */
	public void startTrueVoicePlayByText(String text) {
		// No item is passed, so no notification appears and the resume check in chooseStartPlay
		// can't match this text. Auto mode means clearManualPlay won't stop it.
		speak(null, text, RingPlayer.PLAY_MODE_AUTO);
	}

	private void speak(ITourData td, String text, int playMode) {
		// Blank text returns before anything is stopped, so the current playback continues.
		if (text == null || text.trim().length() == 0)
			return;
		init();
		SpeechUtility utility = SpeechUtility.getUtility();
		// Local synthesis is used unless the mode is XFONLINE or the local speech service is not
		// installed.
		boolean local = mEngineMode != ApkXFInstaller.XFONLINE && utility != null
				&& utility.checkServiceInstalled();
		// A network status of 0 skips cloud playback without stopping what is playing now.
		if (!local && MyApp.checkNetworkStatus() == 0) {
			Log.e("test", "TtsServcie 在线朗读但没有网络，跳过播放");
			return;
		}
		// stopAll clears mSpeakListener before the new listener is installed, so callbacks from
		// the previous utterance are ignored.
		stopAll();
		mTourData = td;
		mPlayMode = playMode;
		mCurrentPlayType = PLAY_TYPE_TTS;
		mPercent = 0;
		mStartTime = 0;
		// Stays in PREPARE until onSpeakBegin switches to PLAYING. mStartTime 0 marks that timing
		// hasn't started.
		mState = PREPARE_PLAY_STATE;
		// 讯飞参数：engine_type 取 local/cloud，local 时发音人用语记里的设置
		mTts.setParameter("engine_type", local ? "local" : "cloud");
		// An empty voice_name leaves the local service's own voice setting in place. Cloud mode
		// picks its voice by DefinitionAdv.isChinese().
		mTts.setParameter("voice_name", local ? "" : (DefinitionAdv.isChinese() ? "xiaoyan" : "catherine"));
		mSpeakListener = new SpeakListener();
		mTts.startSpeaking(text, mSpeakListener);
	}

	public void pauseSpeak() {
		// A recording is paused only when RingPlayer reports PLAYING. TTS state and listeners are
		// left untouched on this path.
		if (mCurrentPlayType == PLAY_TYPE_AUDIO) {
			if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE)
				RingPlayer.getShareRingPlayer().pausePlayback();
			return;
		}
		// Pausing is allowed in PREPARE too, before any sound starts. onSpeakBegin then sees
		// PAUSED and only records the times.
		if (mTts != null && (mState == PLAYING_STATE || mState == PREPARE_PLAY_STATE)) {
			mTts.pauseSpeaking();
			mPauseTime = SystemClock.elapsedRealtime();
			mState = PLAYING_PAUSED_STATE;
			MyApp.getInstance().mStopUiUpdate = true;
			MyApp.getInstance().clearAllNotify();
			for (OnTtsStateChangedListener l : listeners())
				l.onSpeakPause();
		}
	}

	private void resumeSpeak() {
		// The only caller is chooseStartPlay, after it has seen PLAYING_PAUSED_STATE. pauseSpeak
		// sets that state only when mTts is non-null.
		mTts.resumeSpeaking();
		if (mStartTime > 0) {
			// Shifts the start by the paused span so elapsed time leaves out the pause. Example:
			// started at 10 s, paused at 40 s, resumed at 70 s gives a start of 40 s and 30 s
			// elapsed at resume.
			mStartTime += SystemClock.elapsedRealtime() - mPauseTime;
			mState = PLAYING_STATE;
		} else {
			// Speech never began, so timing stays unstarted and onSpeakBegin will set PLAYING.
			mState = PREPARE_PLAY_STATE;
		}
		for (OnTtsStateChangedListener l : listeners())
			l.onSpeakResumed();
	}

	/**
	 * 停止朗读和录音播放
	 */
	public void stopSpeak() {
		// Read before stopAll, because stopAll moves the state to STOP.
		boolean active = mState == PLAYING_STATE || mState == PLAYING_PAUSED_STATE
				|| mState == PREPARE_PLAY_STATE;
		stopAll();
		// Listeners hear onSpeakStop when TTS was active, or whenever the last item played was a
		// recording.
		if (active || mCurrentPlayType == PLAY_TYPE_AUDIO) {
			for (OnTtsStateChangedListener l : listeners())
				l.onSpeakStop();
		}
	}

	/**
	 * 离开足迹页面时停止手动播放
	 */
	public void clearManualPlay() {
		// Only manual playback is stopped; automatic announcements keep playing.
		if (mPlayMode == RingPlayer.PLAY_MODE_MANUAL) {
			stopSpeak();
		}
	}

	/**
	 * 一段播放结束后，自动播报等一会儿再继续
	 */
	public void delayedPlay() {
		// Puts the shared lock in PREPARE; after 3 s the runnable sets it to IDLE. Calling again
		// removes the pending runnable and restarts the 3 s wait.
		GlobalParam.playLock.setState(AutoPlayLock.PREPARE_PLAY_STATE);
		mHandler.removeCallbacks(mDelayedRun);
		mHandler.postDelayed(mDelayedRun, DELAYED_PLAY_TIME);
	}

	private final Runnable mDelayedRun = new Runnable() {
		@Override
		public void run() {
			// The state is checked first, so a lock that moved to another state in the meantime is
			// not reset.
			if (GlobalParam.playLock.getState() == AutoPlayLock.PREPARE_PLAY_STATE)
				GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE);
		}
	};

	public void SpeechDestroy() {
		// The pending runnable is removed so it can't touch the lock after destroy. Because mTts
		// becomes null, the next speak recreates it through init().
		mHandler.removeCallbacks(mDelayedRun);
		mSpeakListener = null;
		if (mTts != null) {
			mTts.stopSpeaking();
			mTts.destroy();
			mTts = null;
		}
		mState = IDLE_STATE;
	}

	/**
	 * 已朗读的时间，如 "01:05"
	 */
	public String getDisplayPlayTimer() {
		// The elapsed milliseconds are cut to whole seconds, e.g. 65 500 ms becomes 65.
		return OtherUtil.FormatDuration_re((int) (getElapsed() / 1000));
	}

	/**
	 * 按朗读进度估算的总时间，还没有进度时为空
	 */
	public String getDisplaySumPlayTimer() {
		long elapsed = getElapsed();
		if (mPercent <= 0 || elapsed <= 0)
			return "";
		// Extrapolates the total from progress. Example: 30 s elapsed at 25 percent gives
		// 30000*100/25/1000 = 120 s.
		return OtherUtil.FormatDuration_re((int) (elapsed * 100 / mPercent / 1000));
	}

	private long getElapsed() {
		// Time counts only while PLAYING or PAUSED. Before onSpeakBegin, and after a stop, the
		// value is 0.
		if (mStartTime <= 0)
			return 0;
		if (mState == PLAYING_STATE)
			return SystemClock.elapsedRealtime() - mStartTime;
		if (mState == PLAYING_PAUSED_STATE)
			return mPauseTime - mStartTime;
		return 0;
	}

	private void stopTts() {
		mSpeakListener = null;
		// The engine is stopped only when something is running. The listener is cleared even when
		// nothing is running.
		if (mTts != null && mState != IDLE_STATE && mState != PLAYING_STOP_STATE) {
			mTts.stopSpeaking();
			mState = PLAYING_STOP_STATE;
		}
	}

	private void stopAll() {
		stopTts();
		if (RingPlayer.getShareRingPlayer().state() != RingPlayer.IDLE_STATE)
			RingPlayer.getShareRingPlayer().stop();
	}

	/**
	 * 自动播报景点时在通知栏显示
	 */
	private void showNotify() {
		// Only automatic playback of a SpotPlace shows a notification; manual play and prompt text
		// don't.
		if (mPlayMode == RingPlayer.PLAY_MODE_AUTO && mTourData instanceof SpotPlace) {
			MyApp.getInstance().showButtonNotify((SpotPlace) mTourData);
		}
	}

	/**
	 * 第一次出错通知重新注册讯飞（TTSErrorAction）；再出错则通知退出（TTSErrorQuitAction），
	 * 并播放出错提示音，提示音播完 RingPlayer 重启程序。
	 */
	private void speakError() {
		mErrorCount++;
		Log.e("test", "TtsServcie 错误 " + mErrorCount);
		// onSpeakBegin resets the count. So the quit path needs two errors with no successful
		// start between them, and every later error repeats it.
		if (mErrorCount < 2) {
			MyApp.getInstance().sendBroadcast(new Intent("TTSErrorAction"));
		} else {
			MyApp.getInstance().sendBroadcast(new Intent("TTSErrorQuitAction"));
			RingPlayer.getShareRingPlayer().startPlayback(DefinitionAdv.getTtsErrorAudioPath(),
					DefinitionAdv.sScenicName, 0);
		}
	}

	private synchronized List<OnTtsStateChangedListener> listeners() {
		// The copy is made under the lock, so listeners are notified outside it and may add or
		// remove themselves during a callback.
		return new ArrayList<OnTtsStateChangedListener>(listenList);
	}

	/**
	 * 每次朗读一个新的监听，只处理当前这次朗读的回调
	 */
	private class SpeakListener implements SynthesizerListener {
		@Override
		public void onSpeakBegin() {
			// Every callback first checks that it is still the current listener. An utterance
			// already replaced or stopped is ignored.
			if (this != mSpeakListener)
				return;
			// The engine produced speech, so the error escalation starts over.
			mErrorCount = 0;
			mStartTime = SystemClock.elapsedRealtime();
			// When paused before sound began, mPauseTime is set to the start time. resumeSpeak
			// then moves the start to the resume moment without counting the wait, and no start is
			// announced.
			if (mState == PLAYING_PAUSED_STATE) {
				mPauseTime = mStartTime;
				return;
			}
			mState = PLAYING_STATE;
			showNotify();
			for (OnTtsStateChangedListener l : listeners())
				l.onSpeakStart();
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			if (this != mSpeakListener)
				return;
			// Stored for getDisplaySumPlayTimer before the listeners receive it.
			mPercent = percent;
			for (OnTtsStateChangedListener l : listeners())
				l.onSpeakProgress(percent);
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (this != mSpeakListener)
				return;
			// Clears itself so any further callback from this utterance is ignored.
			mSpeakListener = null;
			mState = PLAYING_STOP_STATE;
			for (OnTtsStateChangedListener l : listeners())
				l.onSpeakStop();
			// Listeners hear onSpeakStop first, both on normal completion and on error; only then
			// is the error passed to speakError.
			if (error != null) {
				speakError();
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	}
}
