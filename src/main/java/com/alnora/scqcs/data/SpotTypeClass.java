/*
 * Pairs a spot type with a count so that instances can be sorted by that count.
 */
package com.alnora.scqcs.data;

public class SpotTypeClass implements Comparable<SpotTypeClass> {
	private int spotType;
	private int spotNumber;
	public SpotTypeClass()
	{
		spotType = -1;
		spotNumber = 0;
	}
	
	public SpotTypeClass(int type , int num) {
		super();
		this.spotType = type;
		this.spotNumber = num;
	}

	public int getSpotType() {
		return spotType;
	}

	public void setSpotType(int spotType) {
		this.spotType = spotType;
	}

	public int getSpotNumber() {
		return spotNumber;
	}

	public void setSpotNumber(int spotNumber) {
		this.spotNumber = spotNumber;
	}

	@Override
	public int compareTo(SpotTypeClass arg0) {
		return (spotNumber < arg0.getSpotNumber()) ? 1:((spotNumber == arg0.getSpotNumber())?0:-1);
	}
	
}
