/*
 * Sorts accuracy values in natural ascending order, so the smallest value comes first.
 */
package com.alnora.scqcs.service;

import java.util.Comparator;

/**
 * GPS 精度升序排列 (数值小的精度高, 排在前面)
 */
public class SortAccurary implements Comparator<Integer> {
	@Override
	public int compare(Integer lhs, Integer rhs) {
		return lhs.compareTo(rhs);
	}
}
