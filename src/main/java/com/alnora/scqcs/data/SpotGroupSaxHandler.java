/*
 * SAX callbacks turn a document of group elements into a list of AlikeMarkerObject, one per group.
 * startDocument creates the list. startElement copies a group's lat and lng attributes into the
 * current object. characters collects the text of each spot child, and endElement parses that text
 * as an integer spot id. At the group's end, endElement appends the object and clears it, so the
 * next group starts fresh. For example, <group lat="31.2"
 * lng="121.5"><spot>12</spot><spot>7</spot></group> yields one object holding ids 12 and 7.
 */
package com.alnora.scqcs.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpotGroupSaxHandler extends DefaultHandler {

	private AlikeMarkerObject mAlikeMarkerObject;
	private List<AlikeMarkerObject> rList;
	private String preTag;
	private final StringBuilder mSpotText = new StringBuilder();

	public List<AlikeMarkerObject> getAlikeMarkerObjectList() {
		// Null until startDocument has run, and each new parse replaces the list.
		return rList;
	}

	public AlikeMarkerObject getAlikeMarkerObject() {
		if (mAlikeMarkerObject == null) {
			mAlikeMarkerObject = new AlikeMarkerObject();
		}
		return mAlikeMarkerObject;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (preTag != null) {
			String data = new String(ch, start, length);
			// A spot id may arrive over several characters calls; the pieces are joined and
			// parsed when the spot element ends.
			if ("spot".equalsIgnoreCase(preTag)) {
				mSpotText.append(data);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("group".equalsIgnoreCase(localName)) {
			for (int i = 0; i < attributes.getLength(); i++){
				try {
					if (attributes.getLocalName(i).equalsIgnoreCase("lat")){
						getAlikeMarkerObject().setLatitude(Double.valueOf(attributes.getValue(i)));
					} else if (attributes.getLocalName(i).equalsIgnoreCase("lng")){
						getAlikeMarkerObject().setLongitude(Double.valueOf(attributes.getValue(i)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Every end tag sets this back to null, so whitespace between elements and text after a
		// nested spot is not collected.
		preTag = localName;
	}


	
	
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("spot".equalsIgnoreCase(localName) && mSpotText.length() > 0) {
			// An unparsable spot id is only logged.
			try {
				getAlikeMarkerObject().getSpotIdList().add(Integer.valueOf(mSpotText.toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The buffer is cleared even when parsing fails, so a bad id never prefixes the next
			// spot's text.
			mSpotText.setLength(0);
		}
		if ("group".equalsIgnoreCase(localName)) {
			rList.add(getAlikeMarkerObject());
			mAlikeMarkerObject = null;
		}
		preTag = null;
	}
	
	

	@Override
	public void startDocument() throws SAXException {
		rList = new ArrayList<AlikeMarkerObject>();
	}
	

}
