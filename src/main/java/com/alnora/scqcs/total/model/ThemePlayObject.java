/*
 * Serializable holder of a name and three int values (num, type, image), set once by the
 * constructor and read through getters with no setters.
 */
package com.alnora.scqcs.total.model;

import java.io.Serializable;

public class ThemePlayObject implements Serializable {

	private String name;
	private int num,type,image;
	
	public ThemePlayObject(String name, int num, int type, int image) {
		super();
		this.name = name;
		this.num = num;
		this.type = type;
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public int getType() {
		return type;
	}

	public int getImage() {
		return image;
	}
}
