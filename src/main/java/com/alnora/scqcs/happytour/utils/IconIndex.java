package com.alnora.scqcs.happytour.utils;

/**
 * One entry of the guide map's "more" menu: its index, title and icon resource.
 */
public class IconIndex {
	/**
	 * All fields are fixed at construction.
	 */
	private final int index;
	private final String name;
	private final int iconId;

	public IconIndex(int index, String name, int iconId) {
		this.index = index;
		this.name = name;
		this.iconId = iconId;
	}
}
