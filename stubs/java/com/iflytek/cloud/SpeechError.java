// Stand-in for the iFlytek speech SDK's SpeechError (the iFlytek engine is not available here):
// the error a speaking session ends with; the stand-in engine ends every session without one.
package com.iflytek.cloud;

public class SpeechError extends Exception {
}
