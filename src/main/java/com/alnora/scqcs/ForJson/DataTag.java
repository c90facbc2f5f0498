/*
 * Plain data holder for one main-screen entry, built by Gson from a JSON array and stored in the
 * shared MainResourceInfo list. Gson fills the private fields directly, so the accessor names do
 * not have to match the JSON keys.
 */
package com.alnora.scqcs.ForJson;

import java.io.Serializable;

public class DataTag implements Serializable {

    private static final long serialVersionUID = -6106903420853069735L;
	/**
	 * The JSON keys must match these field names, not the getter names. Gson builds the object
	 * with the default constructor, so a key that is missing keeps its empty-string default.
	 */
	private String iconTxt        = "";
	private String iconTxtSub = "";
	private String imgName    = "";
	private String imgsm = "";//小图标
	private String activity="";//哪个活动页面

    public String getIconsm() {
		return imgsm;
	}

	public void setIconsm(String iconsm) {
		this.imgsm = iconsm;
	}

	public String getIconname() {
		return imgName;
	}

	public void setIconname(String iconname) {
		this.imgName = iconname;
	}

	public String getTitleSub() {
		return iconTxtSub;
	}

	public void setTitleSub(String titleSub) {
		this.iconTxtSub = titleSub;
	}

	public String getTitle() {
		return iconTxt;
	}

	public void setTitle(String title) {
		this.iconTxt = title;
	}
	
	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}
	
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
