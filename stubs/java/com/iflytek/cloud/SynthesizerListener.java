// Stand-in for the iFlytek speech SDK's SynthesizerListener (the iFlytek engine is not available
// here): follows a speaking session. Progress is a percentage of the text, with the character
// range it has reached.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    void onSpeakPaused();

    void onSpeakProgress(int percent, int beginPos, int endPos);

    void onSpeakResumed();

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    void onCompleted(SpeechError error);
}
