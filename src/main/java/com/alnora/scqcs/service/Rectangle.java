package com.alnora.scqcs.service;

/**
 * 经纬度矩形: 左下角 (minLat, minLng) 到右上角 (maxLat, maxLng)
 */
public class Rectangle {
	private double minLat;
	private double minLng;
	private double maxLat;
	private double maxLng;

	public Rectangle(double minLat, double minLng, double maxLat, double maxLng) {
		this.minLat = minLat;
		this.minLng = minLng;
		this.maxLat = maxLat;
		this.maxLng = maxLng;
	}

	// 点是否在矩形内 (含边界)
	public static boolean InRectangle(Rectangle rect, GeoCoordinate coord) {
		return coord.getLatitude() >= rect.minLat && coord.getLatitude() <= rect.maxLat
				&& coord.getLongitude() >= rect.minLng && coord.getLongitude() <= rect.maxLng;
	}

	// 两个矩形是否相交 (含边界相接)
	public static boolean Intersect(Rectangle r1, Rectangle r2) {
		return r1.minLat <= r2.maxLat && r2.minLat <= r1.maxLat
				&& r1.minLng <= r2.maxLng && r2.minLng <= r1.maxLng;
	}

	// 是否在中国范围内 (与 EvilTransform 的坐标转换用同一范围)
	public static boolean IsInsideChina(GeoCoordinate coord) {
		return !EvilTransform.outOfChina(coord.getLatitude(), coord.getLongitude());
	}
}
