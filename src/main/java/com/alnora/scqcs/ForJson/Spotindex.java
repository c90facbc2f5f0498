/*
 * Describes one spot type as parsed from JSON. The id links the entry to type codes, and it is the
 * key used by the icon lookups and by the filter.
 */
package com.alnora.scqcs.ForJson;

public class Spotindex {
	/**
	 * Compared with == against type codes in the icon lookups, and boxed for the type-list filter.
	 */
	private int id;
	private String name;
	private String spot_icon_web;
	/**
	 * Returned by the marker-icon lookups when id matches. It stays null if the JSON lacks this
	 * key.
	 */
	private String spot_marker_icon_web;
	private String spot_icon_web_select;
	private String home_icon;
	/**
	 * False unless the JSON sets it. resetallwebckeckstatiu sets it to true on every entry.
	 */
	private boolean checked;
	
	public String getSpot_marker_icon_web() {
		return spot_marker_icon_web;
	}
	public void setSpot_marker_icon_web(String spot_marker_icon_web) {
		this.spot_marker_icon_web = spot_marker_icon_web;
	}
	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getSpot_icon_web() {
		return spot_icon_web;
	}
	public void setSpot_icon_web(String spot_icon_web) {
		this.spot_icon_web = spot_icon_web;
	}

    public String getSpot_icon_web_select() {
        return spot_icon_web_select;
    }
    public void setSpot_icon_web_select(String spot_icon_web_select) {
        this.spot_icon_web_select = spot_icon_web_select;
    }

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

    public String getHome_icon() {
        return home_icon;
    }
    public void setHome_icon(String home_icon) {
        this.home_icon = home_icon;
    }

}
