// Stand-in for the iFlytek speech SDK's SpeechSynthesizer (the iFlytek engine is not available
// here): a speech engine that makes no sound but runs a session over the text at a speaking pace
// (MS_PER_CHAR per character), telling its listener on the main looper: the buffer progress, the
// begin, the speaking progress in a few steps over the text, and the completion. Pause, resume
// and stop act on the running session; isSpeaking is true from start to completion or stop,
// paused or not.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
    static final long MS_PER_CHAR = 200;
    private static final int STEPS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private int[] ends;       // ends[i]: the character the i-th progress step reaches
    private int nextStep;
    private boolean speaking;
    private boolean paused;
    private boolean begun;
    private int session;      // bumped by every start and stop, so posts of an ended session do nothing

    private final Runnable stepRunnable = new Runnable() {
        @Override
        public void run() {
            int begin = nextStep == 0 ? 0 : ends[nextStep - 1];
            listener.onSpeakProgress(100 * (nextStep + 1) / ends.length, begin, ends[nextStep]);
            nextStep++;
            if (nextStep == ends.length) {
                speaking = false;
                listener.onCompleted(null);
            } else {
                scheduleStep();
            }
        }
    };

    private SpeechSynthesizer() {
    }

    /** The synthesizer is ready at once: the InitListener hears 0 on the main looper. */
    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            synthesizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return synthesizer;
    }

    /** Takes an engine setting ("engine_type", "voice_name"...); the silent stand-in engine speaks alike with any. */
    public boolean setParameter(String key, String value) {
        return true;
    }

    /** Starts speaking the text (a running session is stopped first); returns 0 for success. */
    public int startSpeaking(String text, final SynthesizerListener listener) {
        stopSpeaking();
        int length = text == null ? 0 : text.length();
        int steps = Math.max(1, Math.min(STEPS, length));
        ends = new int[steps];
        for (int i = 0; i < steps; i++) {
            ends[i] = length * (i + 1) / steps;
        }
        this.listener = listener;
        nextStep = 0;
        speaking = true;
        paused = false;
        begun = false;
        final int current = ++session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != session) {
                    return;
                }
                // Synthesis is immediate: the whole text is buffered before speaking begins.
                for (int i = 0; i < ends.length; i++) {
                    listener.onBufferProgress(100 * (i + 1) / ends.length, i == 0 ? 0 : ends[i - 1], ends[i], null);
                }
                listener.onSpeakBegin();
                begun = true;
                if (!paused) {
                    scheduleStep();
                }
            }
        });
        return 0;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    /** Holds the session; the step under way is spoken again from its start on resume. */
    public void pauseSpeaking() {
        if (speaking && !paused) {
            paused = true;
            handler.removeCallbacks(stepRunnable);
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakPaused();
                }
            });
        }
    }

    public void resumeSpeaking() {
        if (speaking && paused) {
            paused = false;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSpeakResumed();
                }
            });
            if (begun) {
                scheduleStep();
            }
        }
    }

    /** Ends the session without telling the listener anything more. */
    public void stopSpeaking() {
        session++;
        handler.removeCallbacks(stepRunnable);
        speaking = false;
        paused = false;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    /** Posts a report that is dropped if the session has ended meanwhile. */
    private void post(final Runnable report) {
        final int current = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current == session) {
                    report.run();
                }
            }
        });
    }

    private void scheduleStep() {
        int begin = nextStep == 0 ? 0 : ends[nextStep - 1];
        handler.postDelayed(stepRunnable, (ends[nextStep] - begin) * MS_PER_CHAR);
    }
}
