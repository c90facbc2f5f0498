// Stand-in for the iFlytek speech SDK's InitListener (the iFlytek engine is not available here):
// told once a synthesizer is ready, with 0 for success.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
