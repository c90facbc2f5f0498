/*
 * Serializable holder pairing a name with a list of string-keyed maps; both are stored and
 * returned as given, with no copying.
 */
package com.alnora.scqcs.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GuideObject implements Serializable {
	private String name = null;
	private List<Map<String, String>> sub = null;
	
	public GuideObject(String name, List<Map<String, String>> sub){
		this.name = name;
		this.sub = sub;
	}
	
	public String getName(){
		return this.name;
	}
	
	public List<Map<String, String>> getSub(){
		return this.sub;
	}
}
