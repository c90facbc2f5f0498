/*
 * Mutable serializable record pairing a name, a sort order and link details with a list of Sub
 * items; every field is set in the constructor and can be replaced later through its setter.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;
import java.util.List;

public class InfoDataObject implements Serializable {

    private String name;

    private int sort_id;

    private int link_type;

    private String link_name;

    private String url;

    /**
     * The list reference is stored and returned as given, so changes made through getSub or
     * through the caller's original list show up in this object.
     */
    private List<Sub> sub;

    /**
     * No defaults are applied; null arguments are kept as null.
     */
    public InfoDataObject(String name, int sort_id, int link_type, String link_name, String url, List<Sub> sub) {
        this.name = name;
        this.sort_id = sort_id;
        this.link_type = link_type;
        this.link_name = link_name;
        this.url = url;
        this.sub = sub;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName(){
        return name;
    }

    public void setSort_id(int sort_id) {
        this.sort_id = sort_id;
    }

    public int getSort_id() {
        return sort_id;
    }

    public void setLink_type(int link_type) {
        this.link_type = link_type;
    }

    public int getLink_type() {
        return link_type;
    }

    public void setLink_name(String link_name) {
        this.link_name = link_name;
    }

    public String getLink_name() {
        return link_name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setSub(List<Sub> sub) {
        this.sub = sub;
    }

    public List<Sub> getSub() {
        return sub;
    }

}
