/*
 * SAX callbacks build a list of SpotPlace, one per Spot element. startDocument creates the list,
 * and a Spot start tag creates a fresh place. characters routes the text of each child element to
 * a setter chosen by the child's tag name, matched case-sensitively. The Spot end tag appends the
 * place. preTag names the element currently open and is cleared by every end tag, so text between
 * elements is dropped. lastTag and lastData join text that the parser splits over several
 * characters calls.
 */
package com.alnora.scqcs.data;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SpotSaxHandler extends DefaultHandler {

	private static final String TAG = "SpotSaxHandler";

	private SpotPlace place;

	private List<SpotPlace> places;
	private String preTag;// 作用是记录解析时的上一个节点名称 
	@Override
	public void startDocument() throws SAXException {
		places = new ArrayList<SpotPlace>();
	}

	public List<SpotPlace> getSpotPlaces() {
		return places;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("Spot".equals(localName)) {
			place = new SpotPlace();
		}
		preTag = localName;
		lastTag = "";
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (preTag != null) {
			String data = new String(ch, start, length);
			// When a piece follows another piece of the same element, the earlier text is
			// prepended and the setter runs again with the joined value. For a name delivered as
			// "Hang" then "zhou", setName gets "Hang" and then "Hangzhou", and the last call wins.
			if(lastTag.equals(preTag)){
				data = lastData+ data;
			}
			lastData = data;
			lastTag =  preTag;
			if ("name".equals(preTag)) {
				place.setName(data);
			} else if ("debug".equals(preTag)) {
				place.setDebugName(data);
			} else if ("folder".equals(preTag)) {
				try {
					place.setFoldername(Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if ("longitude"
					.equals(preTag)) {
				if (data.length() > 0){
					place.setLon(new Double(data));
				}
				else{
					place.setLon(0.0);
				}
			} else if ("latitude"
					.equals(preTag)) {
				if (data.length() > 0){
					place.setLat(new Double(data));
				}
				else{
					place.setLat(0.0);
				}
			} else if ("radius"
					.equals(preTag)) {
				if (data.length() > 0){
					place.setRadius((new Double(data)));
				}
				else{
					place.setRadius(0.0);
				}
			} else if ("grade"
					.equals(preTag)) {
				// grade values are ignored
			} else if ("type".equals(preTag)) {
				// A non-numeric type is not caught here, so the NumberFormatException leaves
				// characters and ends the parse; the same holds for longitude, latitude, radius
				// and scroe.
				place.setType(Integer.parseInt(data));
			} else if ("text".equals(preTag)) {
				place.setWithtext(data);
			} else if ("audio"
					.equals(preTag)) {
				place.setWithaudio(data);
			} else if ("userspot"
					.equals(preTag)) {
				// Only the exact text "1" marks a user spot; anything else, including "true", sets
				// false.
				if (data.equals("1")){
					place.setUserspot(true);
				}
				else {
					place.setUserspot(false);
				}
			} else if ("scroe".equals(preTag)) {
				place.setScore(new Double(data));
			} else if ("thumb"
					.equals(preTag)) {
				place.setSpotThumbName(data);
			} else if ("is_play".equals(preTag)) {
				try {
					place.setIs_play(Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if ("minZoom".equals(preTag)) {
				try {
					place.setMinZoom(Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if ("zoomLevel".equals(preTag)) {
				try {
					place.setZoomLevel(Integer.valueOf(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("Spot".equals(localName)) {
			place.getLon();
			place.getLat();
			
			places.add(place);
		}
		preTag = null;
	}
	
	/**
	 * Cleared at each element start, so text is only joined within a single element.
	 */
	private String lastTag = "";
	private String lastData ="";

}
