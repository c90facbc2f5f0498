/*
 * A serializable entry of the auto-play list, holding a point's id, spoken name, score, type,
 * distance rank and distance plus three spoken-state flags. Its natural order sorts by dist
 * ascending, then by tourScore descending.
 */
package com.alnora.scqcs.rangeaudio;

import java.io.Serializable;

/**
 * 自动播放列表中的一个点位 (景点或景区), 播放后记入 GlobalParam 的已播列表 (随 GlobalParam 序列化)。
 * 排序: dist 小的先播 (景区中心点记为 1, 步行模式下所在景区记为 2), 相同时 tourScore 高的先播。
 */
public class PointTag implements Serializable, Comparable<PointTag> {
	/**
	 * Fixed so saved played lists keep deserializing; changing it makes stored instances fail to
	 * load.
	 */
	private static final long serialVersionUID = 1L;

	private int tagId;
	private String playName = "";
	private double tourScore = 0;
	private int objectType = 1; // 1 景点, 2 景区
	private int distanceRank = 0;
	private int dist = 0;
	// 自动播放产生的点默认为已播报; 手动加入的点设为 false
	private boolean speechStatus = true;
	private boolean inSceneSpeech = false;
	private boolean outSceneSpeech = false;

	@Override
	public int compareTo(PointTag another) {
		// Distances are compared rather than subtracted, so extreme values cannot overflow; for
		// example dist 1 sorts before dist 2.
		if (dist != another.dist) {
			return dist < another.dist ? -1 : 1;
		}
		// Arguments are swapped to put the higher score first: this at 4.5 against another at 3.0
		// gives Double.compare(3.0, 4.5) = -1, so this comes first.
		return Double.compare(another.tourScore, tourScore);
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getPlayName() {
		return playName;
	}

	public void setPlayName(String playName) {
		this.playName = playName;
	}

	public double getTourScore() {
		return tourScore;
	}

	public void setTourScore(double tourScore) {
		this.tourScore = tourScore;
	}

	public void setObjectType(int objectType) {
		this.objectType = objectType;
	}

	public void setDistanceRank(int distanceRank) {
		this.distanceRank = distanceRank;
	}

	public int getDist() {
		return dist;
	}

	public void setDist(int dist) {
		this.dist = dist;
	}

	public boolean getSpeechStatus() {
		return speechStatus;
	}

	public void setSpeechStatus(boolean speechStatus) {
		this.speechStatus = speechStatus;
	}

	public boolean getInSceneSpeech() {
		return inSceneSpeech;
	}

	public void setInSceneSpeech(boolean inSceneSpeech) {
		this.inSceneSpeech = inSceneSpeech;
	}

	public boolean getOutSceneSpeech() {
		return outSceneSpeech;
	}

	public void setOutSceneSpeech(boolean outSceneSpeech) {
		this.outSceneSpeech = outSceneSpeech;
	}

	@Override
	public String toString() {
		// Includes objectType and distanceRank, which have no getters.
		return "PointTag [tagId=" + tagId + ", playName=" + playName + ", tourScore=" + tourScore
				+ ", objectType=" + objectType + ", distanceRank=" + distanceRank + ", dist=" + dist
				+ ", speechStatus=" + speechStatus + ", inSceneSpeech=" + inSceneSpeech
				+ ", outSceneSpeech=" + outSceneSpeech + "]";
	}
}
