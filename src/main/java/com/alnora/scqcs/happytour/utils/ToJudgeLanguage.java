/*
 * Locale and font helpers: ToJudge reports whether the device locale's country code is CN or TW,
 * and gettypeface loads one of two bundled asset fonts chosen by a numeric tag.
 */
package com.alnora.scqcs.happytour.utils;

import android.content.Context;
import android.graphics.Typeface;

public class ToJudgeLanguage {

	public static boolean ToJudge(Context con) {
		boolean b=false;
		if(con.getResources().getConfiguration().locale.getCountry()
				.equals("CN")
				|| con.getResources().getConfiguration().locale.getCountry()
						.equals("TW")){
			b = true;
		}else{
			b = false;
		}
		return b;
	}
	
	/**
	 * A new Typeface is created from the assets on every call; nothing is cached.
	 */
	public static Typeface gettypeface(Context con, int tag){
		Typeface ktf = null;
		    // any other tag returns null
		    if (tag == 2) {
				ktf = Typeface.createFromAsset(con.getAssets(), 
				"fonts/caviar dreams.ttf");
			}
			else if (tag == 3) {
				ktf = Typeface.createFromAsset(con.getAssets(), 
				"fonts/mtcorsva.ttf");
			}
			
		return ktf;
	}
	
	
	
	
}
