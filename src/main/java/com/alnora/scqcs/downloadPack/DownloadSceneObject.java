/*
 * A plain read-only record of four private fields, exposed through getters with no setters or
 * constructor.
 */
package com.alnora.scqcs.downloadPack;

/**
 * 可下载的数据包条目 (type 0 城市, 2 景区), audiosize 为字节数
 */
public class DownloadSceneObject {

	private int id;
	private int type;
	private String name;
	private long audiosize;

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public long getAudiosize() {
		return audiosize;
	}
}
