/*
 * Callback carrying an untyped result to the UI thread, whose type depends on the sending task.
 */
package com.alnora.scqcs.total.network;

/**
 * 用于其他任何线程向UI线程返回数据
 */
public interface ServerConnectionReturn2 {
    void ServerConnectionReturn2(Object object);
}
