/*
 * SAX handler that turns route XML into a list of Route objects: each route element starts a new
 * Route filled from its title, seq and time attributes, and each spot element adds its type
 * attribute at the start tag and its numeric text at the end tag. Results are collected from
 * startDocument on and read through getRouterNew after parsing.
 */
package com.alnora.scqcs.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RouterSaxHandler extends DefaultHandler {
	private final static String TAG = "RouterSaxHandler";
	private List<Route> rList;
	private Route rRoute;
	private List<Integer> place;
	private String preTag;// 当前解析的元素标签  
	private final StringBuilder spotText = new StringBuilder();
	
	/**
	 * Null until a parse has started.
	 */
	public List<Route> getRouterNew() {
		return rList;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (preTag != null) {
			// SAX may split text across several calls, so spot text is collected here and
			// parsed when the element closes.
			String data = new String(ch, start, length);
			if ("spot".equals(preTag)) {
				spotText.append(data);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if ("route".equals(localName)) {
			place = new ArrayList<Integer>();
			rRoute = new Route();
			for (int i = 0; i < attributes.getLength(); i++) {

				try {
					if (attributes.getLocalName(i).equalsIgnoreCase("title")) {
							rRoute.setName(attributes.getValue(i));
					} else if (attributes.getLocalName(i).equalsIgnoreCase("seq")) {
							rRoute.setSortId(Integer.valueOf(attributes.getValue(i)));	
					} else if (attributes.getLocalName(i).equalsIgnoreCase("time")) {
							rRoute.setTimer(Integer.valueOf(attributes.getValue(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		
		if ("spot".equalsIgnoreCase(localName)){
			for(int j = 0; j < attributes.getLength(); j++){
				try {
					if (attributes.getLocalName(j).equalsIgnoreCase("type")) {
						try {
							// The type is recorded at the start tag but the id only at the end
							// tag; a spot with missing or non-numeric text leaves the two lists
							// unequal, and Route.getList then returns an empty list.
							rRoute.addTypeList(Integer.valueOf(attributes.getValue(j)));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		preTag = localName;// 将正在解析的元素作为当前元素  
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if ("spot".equals(preTag) && spotText.length() > 0) {
			try {
				rRoute.addList(Integer.valueOf(spotText.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		spotText.setLength(0);
		if ("route".equals(localName)) {	
			place = null;
			rList.add(rRoute);
			rRoute = null;
		}
		// Clearing the current tag means text that follows a nested element's close is not
		// collected.
		preTag = null;
	}

	@Override
	public void startDocument() throws SAXException {
		// 创建解析结果集合
		rList = new ArrayList<Route>();
	}

}
