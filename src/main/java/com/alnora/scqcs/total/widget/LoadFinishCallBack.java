/*
 * Declares a single callback that receives an untyped Object result.
 */
package com.alnora.scqcs.total.widget;

public interface LoadFinishCallBack {
    void loadFinish(Object obj);
}
