/*
 * Callback that an image task has finished delivering its result.
 */
package com.alnora.scqcs.total.imagedownloader;

public interface ThreadFinishInterface {
    public void onThisThreadFinish();
}
