/*
 * Stores an axis-aligned latitude/longitude box. The constructor sorts the two corners into min
 * and max, and the static tests compare against those bounds inclusively.
 */
package com.alnora.scqcs.service;

/**
 * 经纬度矩形: 由两个对角给出，先后不限 (地图传入的是屏幕左上角和右下角，即北西角和南东角)
 */
public class Rectangle {
	private double minLat;
	private double minLng;
	private double maxLat;
	private double maxLng;

	public Rectangle(double minLat, double minLng, double maxLat, double maxLng) {
		// For the corners (40.0, 116.3) and (39.9, 116.4), the stored bounds become min (39.9,
		// 116.3) and max (40.0, 116.4).
		this.minLat = Math.min(minLat, maxLat);
		this.minLng = Math.min(minLng, maxLng);
		this.maxLat = Math.max(minLat, maxLat);
		this.maxLng = Math.max(minLng, maxLng);
	}

	// 点是否在矩形内 (含边界)
	public static boolean InRectangle(Rectangle rect, GeoCoordinate coord) {
		return coord.getLatitude() >= rect.minLat && coord.getLatitude() <= rect.maxLat
				&& coord.getLongitude() >= rect.minLng && coord.getLongitude() <= rect.maxLng;
	}

	// 两个矩形是否相交 (含边界相接)
	public static boolean Intersect(Rectangle r1, Rectangle r2) {
		// The boxes overlap only if their ranges overlap on both axes; boxes that only share an
		// edge or a corner still count.
		return r1.minLat <= r2.maxLat && r2.minLat <= r1.maxLat
				&& r1.minLng <= r2.maxLng && r2.minLng <= r1.maxLng;
	}

	// 是否在中国范围内 (与 EvilTransform 的坐标转换用同一范围)
	public static boolean IsInsideChina(GeoCoordinate coord) {
		return !EvilTransform.outOfChina(coord.getLatitude(), coord.getLongitude());
	}
}
