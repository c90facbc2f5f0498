/*
 * Pairs a TraceLine, possibly null, with an int type code; the declared codes name empty, title,
 * local-data and network-data entries.
 */
package com.alnora.scqcs.trace;

public class TraceLineAdapterObject {
    public static final int ADAPTER_TYPE_EMPTY = 101;

    public static final int ADAPTER_TYPE_TITLE = 99;
    public static final int ADAPTER_TYPE_TITLE_2 = 100;
    public static final int ADAPTER_TYPE_LOCAL_DATA = 102;
    public static final int ADAPTER_TYPE_NETWORK_DATA = 103;

    private TraceLine traceLine = null;

    /**
     * Defaults to 0, which is none of the declared type codes.
     */
    private int adapterType = 0;

    public TraceLineAdapterObject() {

    }

    public TraceLineAdapterObject(TraceLine mTraceLine, int adapterType) {
        this.traceLine = mTraceLine;
        this.adapterType = adapterType;
    }

    public TraceLine getTraceLine() {
        return traceLine;
    }

    public void setTraceLine(TraceLine traceLine) {
        this.traceLine = traceLine;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }


}
