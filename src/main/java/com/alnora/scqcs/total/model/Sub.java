/*
 * Holds a title and a description, both set once by the constructor and then exposed only through
 * getters. It is Serializable so it can be written with Java object serialization.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;

/**
 * InfoDataObject 的一个子条目 (标题 + 描述)
 */
public class Sub implements Serializable {

    private String title;
    private String desc;

    public Sub(String title, String desc) {
        this.title = title;
        this.desc = desc;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
