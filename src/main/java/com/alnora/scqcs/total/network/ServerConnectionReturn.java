/*
 * Callback through which background work hands a raw IOStatusObject back to the UI thread.
 */
package com.alnora.scqcs.total.network;

public interface ServerConnectionReturn {
    /**
     * 本接口主要用于其他任意线程向UI线程返回数据
     * @param ioStatusObject 请求返回最基础的对象
     */
    void ServerConnectionReturn(IOStatusObject ioStatusObject);
}
