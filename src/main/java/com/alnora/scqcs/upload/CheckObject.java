package com.alnora.scqcs.upload;

/**
 * One entry of the tourUpload/check answer, {"name": "<file name>"}: a file the server already
 * holds.
 */
public class CheckObject {
	/**
	 * There is no setter, so only deserialisation of the answer fills this field.
	 */
	private String name;

	public String getName() {
		return name;
	}
}
