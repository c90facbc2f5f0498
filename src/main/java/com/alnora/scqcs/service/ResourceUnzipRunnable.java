/*
 * Background task that first builds numbered icon images from the asset image into the POI number
 * path, passing 40, then calls MyApp.resourceUnzip.
 */
package com.alnora.scqcs.service;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.image.ImageTools;

public class ResourceUnzipRunnable implements Runnable {
	@Override
	public void run() {
		//图片转编号图标图片处理
		ImageTools.tourLineImageProcess(MyApp.getAssetImage("img/sign_jd"),DefinitionAdv.getPoiImagePath("/number"),40);
		MyApp.resourceUnzip();
	}
}
