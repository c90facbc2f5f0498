package com.alnora.scqcs.service;

/**
 * 用户现场添加/修改的景点 (yhy_onsite/<spot>/locationinfo.txt, 见 SpotPlace.getJsonUpdate), 由 Gson 读入
 */
public class onsiteObject {
	/**
	 * id stays -1 when the JSON has no id, because Gson keeps the field initializer.
	 */
	public int id = -1;
	public String name;
	public double lat;
	public double lng;
	public double radius;
	public int type;
	public int text;
}
