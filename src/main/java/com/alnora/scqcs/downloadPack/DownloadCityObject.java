/*
 * Scene entry that also holds a list of nested scene entries.
 */
package com.alnora.scqcs.downloadPack;

import java.util.List;

public class DownloadCityObject extends DownloadSceneObject {

	private List<DownloadSceneObject> sub;

	public List<DownloadSceneObject> getSub() {
		return sub;
	}

	public void setSub(List<DownloadSceneObject> sub) {
		this.sub = sub;
	}

}
