package com.alnora.scqcs.ForJson;

import java.io.Serializable;

/**
 * 顶部 banner 的一条数据, 由 Gson 从 JsonFDate.JXJsonmaintop 填入 MainResourceInfo.mTopDataTag
 */
public class TopDataTag implements Serializable {

    /**
     * Kept fixed so instances serialized earlier can still be read after this class changes.
     */
    private static final long serialVersionUID = 1L;
}
