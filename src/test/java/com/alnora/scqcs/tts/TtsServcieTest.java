/*
 * Drives the app-wide TtsServcie and the shared RingPlayer against the test server's data under
 * Robolectric. A Recorder turns each callback into a string in told. setUp downloads scene 11 and
 * spot 111, picks that spot from the scene, and registers the recorder on both players. tearDown
 * resets the shared player, the auto-play lock, SpeechUtility.serviceInstalled and the storage
 * path, because they outlive a test. Each test chooses an engine through playMode, then moves the
 * main looper's clock to let playback, completion and timeouts run.
 */
package com.alnora.scqcs.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import com.alnora.scqcs.ApkXFInstaller;
import com.alnora.scqcs.AppRunner;
import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.PreferencesUtils;
import com.alnora.scqcs.SplashActivity;
import com.alnora.scqcs.data.DataLoad;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.RingPlayer;
import com.alnora.scqcs.service.AutoPlayLock;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.service.TourWebAppInterface;
import com.alnora.scqcs.total.datadownloader.DataDownloadClass;
import com.iflytek.cloud.SpeechUtility;

/** A spot's commentary through MyApp's TtsServcie: the recorded voice (RingPlayer) or the iFlytek engine, by PlayModeKey. */
@RunWith(RobolectricTestRunner.class)
public class TtsServcieTest {
    /**
     * The storage path in force before useTestStorage, put back in tearDown.
     */
    private String audioTourPath;
    private SpotPlace spot;
    private TtsServcie tts;
    /**
     * Kept in call order. Several tests compare the whole list, so any unexpected extra callback
     * fails them.
     */
    private final List<String> told = new ArrayList<>();

    /** Hears both the TtsServcie and the RingPlayer, as the guide map does. */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception {
        AppRunner.server();
        audioTourPath = AppRunner.useTestStorage();
        // West Lake and its spot Broken Bridge, fetched as the detail page does and read back by DataLoad.
        assertEquals(DataDownloadClass.DOWNLOAD_OK, new DataDownloadClass().DownloadData(11, 2));
        // The spot's own data, including its text and audio path, come from this second download.
        assertEquals(DataDownloadClass.DOWNLOAD_OK, new DataDownloadClass().DownloadData(111, 3));
        // spot stays null if no spot has folder name 111, and every test then fails on it.
        for (SpotPlace s : DataLoad.loadSceneObject(11).getSpotList()) {
            if (s.getFoldername() == 111) {
                spot = s;
            }
        }
        // The service belongs to MyApp, so it is the same object across tests.
        tts = MyApp.getInstance().getTtsServcie();
        tts.addListener(recorder);
        RingPlayer.getShareRingPlayer().addListener(recorder);
    }

    @After
    public void tearDown() {
        RingPlayer.getShareRingPlayer().removeListener(recorder);
        RingPlayer.getShareRingPlayer().stop();
        GlobalParam.playLock.setState(AutoPlayLock.IDLE_STATE);
        SpeechUtility.serviceInstalled = false;
        DefinitionAdv.AUDIOTOUR_PATH = audioTourPath;
    }

    /**
     * changePlayMode is called after the preference is written, so the service picks up the new
     * mode.
     */
    private void playMode(int mode) {
        PreferencesUtils.putInt(MyApp.getInstance(), ApkXFInstaller.PlayModeKey, mode);
        tts.changePlayMode();
    }

    /**
     * Moves the looper clock, so posts delayed up to ms run in order.
     */
    private void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void recordedVoicePlaysTheSpotsAudioToTheEndThenHoldsAutoPlayABit() throws Exception {
        playMode(ApkXFInstaller.TRUEVOICE);
        String audio = spot.getAudioPath();
        // A one-byte file is enough to exist on disk; ShadowMediaPlayer supplies the 4000 ms
        // duration and a zero preparation delay.
        Files.write(new File(audio).toPath(), new byte[] {0});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(4000, 0));

        tts.chooseStartPlay(spot, 0, RingPlayer.PLAY_MODE_AUTO);
        // In these tests the recorded voice gives play type 2 and the speech engine gives 1.
        assertEquals(2, tts.getCurrentPlayType());
        assertSame(spot, tts.getTourData());
        assertEquals(RingPlayer.PLAYING_STATE, RingPlayer.getShareRingPlayer().state());
        // The player reports it is prepared on the main looper: the auto-play lock then shows a play under way.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AutoPlayLock.PLAYING_STATE, GlobalParam.playLock.getState());
        assertEquals("online start " + audio, told.get(told.size() - 1));
        told.clear();

        // Trace: at 3900 ms the 4000 ms track is still playing. The next 200 ms pass its end, so
        // completion gives "state 3" and "online stop".
        idleFor(3900);
        assertEquals(RingPlayer.PLAYING_STATE, RingPlayer.getShareRingPlayer().state());
        idleFor(200);
        assertEquals(Arrays.asList("state 3", "online stop"), told);
        assertEquals(RingPlayer.IDLE_STATE, RingPlayer.getShareRingPlayer().state());
        // After a recording the next auto play waits 3 s.
        assertEquals(AutoPlayLock.PREPARE_PLAY_STATE, GlobalParam.playLock.getState());
        // The 3000 ms hold ends, and the lock returns to idle.
        idleFor(3000);
        assertEquals(AutoPlayLock.IDLE_STATE, GlobalParam.playLock.getState());
    }

    @Test
    public void speechEngineSpeaksTheSpotsTextToTheEnd() {
        playMode(ApkXFInstaller.XFOFFLINE);
        SpeechUtility.serviceInstalled = true;
        String text = spot.getTtsBrief();
        // The text is the failure message, so a wrong brief shows itself.
        assertTrue(text, text.startsWith("Broken Bridge"));

        tts.chooseStartPlay(spot, 0, RingPlayer.PLAY_MODE_MANUAL);
        // 4 before the looper runs and 1 once it has; "start" is only heard after the idle.
        assertEquals(4, tts.getState());
        assertEquals(1, tts.getCurrentPlayType());
        assertSame(spot, tts.getTourData());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tts.getState());
        assertEquals(Arrays.asList("start"), told);

        // At 200 ms per character, a 40-character brief gets 8000 ms to finish speaking.
        idleFor(text.length() * 200L);
        assertEquals("stop", told.get(told.size() - 1));
        assertEquals(3, tts.getState());
    }

    @Test
    public void playModeDecidesTheEngineAndAPausedSpotResumes() throws Exception {
        // Recorded voice chosen but this spot's recording is not there: its text is spoken instead.
        playMode(ApkXFInstaller.TRUEVOICE);
        SpeechUtility.serviceInstalled = true;
        // With no recording, the recorded-voice mode has to fall back to speech, which is play
        // type 1.
        new File(spot.getAudioPath()).delete();
        tts.chooseStartPlay(spot, 0, RingPlayer.PLAY_MODE_MANUAL);
        assertEquals(1, tts.getCurrentPlayType());
        idleFor(1000);
        assertEquals(1, tts.getState());

        // Paused, the same spot goes on where it stopped instead of starting over.
        tts.pauseSpeak();
        assertEquals(2, tts.getState());
        // The same spot while paused gives "resumed", not a second "start".
        tts.chooseStartPlay(spot, 0, RingPlayer.PLAY_MODE_MANUAL);
        assertEquals(Arrays.asList("start", "pause", "resumed"), told);
        assertEquals(1, tts.getState());
        tts.stopSpeak();
        assertEquals(3, tts.getState());
        told.clear();

        // The online engine without any network: nothing is played.
        playMode(ApkXFInstaller.XFONLINE);
        ConnectivityManager cm = (ConnectivityManager) MyApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and Wi-Fi are reported disconnected, so the online engine sees no
            // network.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        tts.chooseStartPlay(spot, 0, RingPlayer.PLAY_MODE_MANUAL);
        // 20 s lets any pending retry or timeout run; an empty told shows nothing started.
        idleFor(20000);
        assertEquals(3, tts.getState());
        assertEquals(new ArrayList<String>(), told);
    }

    @Test
    public void aPauseFromTheGuidePageInSpeechModeDoesNotStartTheSpotAgain() {
        playMode(ApkXFInstaller.XFOFFLINE);
        SpeechUtility.serviceInstalled = true;
        tts.chooseStartPlay(spot, 0, RingPlayer.PLAY_MODE_MANUAL);
        idleFor(1000);
        assertEquals(1, tts.getState());
        // the page's spot is on the map under its own id, and the one spoken is not
        MyApp.removeSpotForTourId(spot.getTourId());
        MyApp.changeSpotForTourId(spot, 999);
        try {
            // An empty string is returned, and the speech is paused (state 2) instead of
            // restarted.
            assertEquals("", TourWebAppInterface.spotAudioPlay(999, false, 0));
            assertEquals(2, tts.getState());
        } finally {
            // Restored in finally, so later tests find the spot under its real id even after a
            // failure.
            MyApp.removeSpotForTourId(999);
            MyApp.changeSpotForTourId(spot, spot.getTourId());
        }
    }

    @Test
    public void theErrorToneRestartsTheAppWhenItStopsNotWhenItReplacesATrack() throws Exception {
        String audio = spot.getAudioPath(), tone = DefinitionAdv.getTtsErrorAudioPath();
        for (String path : new String[] {audio, tone}) {
            // The error tone's folder may not exist yet in the test storage.
            new File(path).getParentFile().mkdirs();
            Files.write(new File(path).toPath(), new byte[] {0});
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 0));
        }
        RingPlayer player = RingPlayer.getShareRingPlayer();
        player.startPlayback(audio, "Broken Bridge", 0, RingPlayer.PLAY_MODE_MANUAL);
        // as TtsServcie.speakError plays it: the tone takes over from the spot
        player.startPlayback(tone, DefinitionAdv.sScenicName, 0, RingPlayer.PLAY_MODE_MANUAL);
        assertEquals(RingPlayer.PLAYING_STATE, player.state());
        // The tone replacing a playing track starts no activity.
        assertNull(shadowOf(MyApp.getInstance()).getNextStartedActivity());
        // Stopping the tone itself is what starts SplashActivity.
        player.stop();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(MyApp.getInstance()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Records progress and pause events too, so a test comparing full lists also fails when those
     * arrive unexpectedly.
     */
    private class Recorder implements TtsServcie.OnTtsStateChangedListener, RingPlayer.OnStateChangedListener {
        public void onSpeakStart() { told.add("start"); }
        public void onSpeakPause() { told.add("pause"); }
        public void onSpeakResumed() { told.add("resumed"); }
        public void onSpeakProgress(int percent) { told.add("progress " + percent); }
        public void onSpeakStop() { told.add("stop"); }
        public void onStateChanged(int state) { told.add("state " + state); }
        public void onError(int error) { told.add("error " + error); }
        public void onOnlinePlayStop() { told.add("online stop"); }
        public void onStartOnlinePlay(String path) { told.add("online start " + path); }
        public void onPauseEvent(String path, float progress) { told.add("pause event"); }
    }
}
