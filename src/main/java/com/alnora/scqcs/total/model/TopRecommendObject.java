package com.alnora.scqcs.total.model;

import java.io.Serializable;

/**
 * 首页推荐里的image
 * 
 */
public class TopRecommendObject implements Serializable {
	private String desc; // 描述
	/**
	 * These empty-string defaults are always replaced by the constructor arguments, which may be
	 * null.
	 */
	private String id = "";
	private int type;
	private String image = "";
	private String url = null;

	public TopRecommendObject(String id, int type, String image, String desc) {
		this.id = id;
		this.type = type;
		this.image = image;
		this.desc = desc;
	}

	/**
	 * @return the image
	 */
	public String getImage() {
		return image;
	}

	/**
	 * @return the url, or the id if no url is set
	 */
	public String getUrl() {
		// url is assigned nowhere else in this class, so this always returns id.
		return url == null ? id : url;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the desc
	 */
	public String getDesc() {
		return desc;
	}
}
