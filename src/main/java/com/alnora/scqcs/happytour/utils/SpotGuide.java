/*
 * Plain value holder for one guide entry: five text fields, each with its own getter and setter,
 * and no checks or derived values.
 */
package com.alnora.scqcs.happytour.utils;

/**
 * One travel guide of yhy_report/guide.xml: &lt;guide&gt;&lt;name/&gt;&lt;file/&gt;&lt;note/&gt;&lt;thumb/&gt;&lt;author/&gt;&lt;/guide&gt;.
 */
public class SpotGuide {
	/**
	 * Each field starts as "" so an unset one reads back empty rather than null; the setters store
	 * whatever they get, null included.
	 */
	private String name = "";
	private String file = "";
	private String note = "";
	private String thumb = "";
	private String author = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
