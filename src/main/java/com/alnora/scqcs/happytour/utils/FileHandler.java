/*
 * Reads and writes the app's XML data files for spots, routes, guides, images and grouped markers.
 * Many readers pass a path or stream through XMEnDecrypt to get a decrypted stream. They then
 * parse it with DOM, pulling the text of every element with a given tag, or with SAX handlers that
 * build SpotPlace, Route or AlikeMarkerObject lists. Spot writers build a <Spots> document by
 * string concatenation and hand it to saveEncryptFile, which writes a .tmp plain file and then
 * encrypts it into the target path. The spot merge methods combine a system file, a user file and
 * a correction file under DefinitionAdv paths, matching entries by name or folder name.
 */
package com.alnora.scqcs.happytour.utils;

import com.alnora.scqcs.data.AlikeMarkerObject;
import com.alnora.scqcs.data.Route;
import com.alnora.scqcs.data.RouterSaxHandler;
import com.alnora.scqcs.data.SpotGroupSaxHandler;
import com.alnora.scqcs.data.SpotPlace;
import com.alnora.scqcs.data.SpotSaxHandler;
import com.alnora.scqcs.happytour.download.FileUtil;
import com.alnora.scqcs.service.GlobalParam;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileHandler {
	/**
	 * Labels every GenUtil.print call made from this class.
	 */
	private static final String TAG = "FileHandler";

	/**
	 * Builds the DOM factory used by each DOM reader here. External general and parameter entities
	 * and external DTD loading are switched off and entity references are left unexpanded, so
	 * parsing reads only the given stream or file. If the implementation rejects a feature,
	 * setFeature throws ParserConfigurationException, which the callers' catch blocks turn into an
	 * empty result.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	/**
	 * SAX counterpart used by parseSpotsInfo, parseAlikeInfo and parseRoutesInfoNew; it is
	 * namespace aware and drops the same external entity and DTD features, and an unsupported
	 * feature surfaces as an exception those callers catch.
	 */
	private static SAXParserFactory newSAXParserFactory() throws ParserConfigurationException, SAXException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return factory;
	}

	/**
	 * Returns the full path of the first entry in the imagePath directory whose extension
	 * checkIsImageFile accepts, or null when none matches. listFiles gives null when imagePath is
	 * not a readable directory, which also yields null. The listing order is not specified, so
	 * with several images the pick is whichever the platform lists first.
	 */
	public static String getImagePathFromSD(String imagePath) {
		String picpath = null;
		File mFile = new File(imagePath);
		File[] files = mFile.listFiles();
		File file;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				if (checkIsImageFile(file.getPath())) {
					picpath = file.getPath();
					break;
				}
			}
		}

		return picpath;
	}
	
	/**
	 * Same scan as getImagePathFromSD, but it returns only the entry's name, e.g. "a.png" rather
	 * than "/dir/a.png", and null when no image entry is found.
	 */
	public static String getImageNameFromSD(String imagePath) {
		String picpath = null;
		File mFile = new File(imagePath);
		File[] files = mFile.listFiles();
		File file;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				if (checkIsImageFile(file.getPath())) {
					picpath = file.getName();
					break;
				}
			}
		}

		return picpath;
	}

	
	/**
	 * Case-insensitive check of the text after the last dot against jpg, gif, png, jpeg and bmp;
	 * "/sd/x/Photo.JPG" gives "jpg" and true. With no dot, lastIndexOf returns -1 and the whole
	 * path is compared. A dot only in a parent folder, as in "/a.b/readme", makes the tested text
	 * "b/readme", which is false.
	 */
	private static boolean checkIsImageFile(String fName) {
		boolean isImageFormat;
		 /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase(); 
        
         /* 按扩展名判断是否为图片 */ 
        if (end.equals("jpg")||end.equals("gif")||end.equals("png")||end.equals("jpeg")||end.equals("bmp")){
        	isImageFormat = true;
        }else{
        	isImageFormat = false;        	
        }
        
		return isImageFormat;
	} 
	

	/**
	 * Collects the text of every image element from the decrypted file. With an empty folder path
	 * every value is kept; otherwise a value is kept only when strImgFolderPath + value exists on
	 * disk.
	 */
	public static ArrayList<String> parseImages(String filename, String strImgFolderPath) {
		GenUtil.print(TAG, filename + " tt " + strImgFolderPath);
		ArrayList<String > list = new ArrayList<String>();
		InputStream isr = XMEnDecrypt.XMDecrypt(filename);
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			 factory = newDocumentBuilderFactory();
			 builder = factory.newDocumentBuilder();
			 doc = builder.parse(isr);
			 // getElementsByTagName walks the whole document in order, so nested or repeated image
			 // elements are all visited.
			 NodeList nodeList = doc.getElementsByTagName("image");
			 for (int index=0;index<nodeList.getLength();index++)
			 {

				 // 获得每个image元素节点的值
				 String strimage = nodeList.item(index)
						 .getFirstChild()
						 .getNodeValue();
				 // An image element with no child makes getFirstChild return null, so the chain
				 // above throws. The catch below then ends the loop, and the returned list holds
				 // only values read before that element.
				 if (strImgFolderPath.equals("")){
					 list.add(strimage);
				 } else {		

					 // The folder path is joined by plain concatenation, so it must end with a
					 // separator: "/sd/img/" plus "a.jpg" checks "/sd/img/a.jpg", while "/sd/img"
					 // would check "/sd/imga.jpg".
					 File fTmp = new File(strImgFolderPath + strimage);
					 String str = fTmp.getName().toUpperCase();
					 if (fTmp.exists()){
						 list.add(strimage);
					 }
				 }
			 }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The decrypted stream is closed here whether parsing succeeded or not.
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		GenUtil.print(TAG, filename + " size " + list.size());
		return list;
	}



	/**
	 * Returns the first value parseByTagArray finds for strTag in the named file, or "" when the
	 * tag is absent or the file could not be read or parsed; callers cannot tell those cases
	 * apart.
	 */
	public static String  parseByTagSingle(String filename, String strTag) {
		ArrayList<String > list = parseByTagArray(filename,strTag);	
		String strTmp = "";
		if (list.size() > 0) strTmp = list.get(0);
		return strTmp;
	}

	
	/**
	 * Passes the stream to parseByTagArray, which decrypts it and closes the decrypted stream; the
	 * result is the first match or "".
	 */
	public static String  parseByTagSingle(InputStream in, String strTag) {
		ArrayList<String > list = parseByTagArray(in,strTag);	
		String strTmp = "";
		if (list.size() > 0) strTmp = list.get(0);
		return strTmp;
	}
	
	
	/**
	 * Returns the first-child text of every strTag element in document order. An element with no
	 * child throws inside the loop, and the catch leaves only the values gathered before it; a
	 * parse failure gives an empty list.
	 */
	public static ArrayList<String > parseByTagArray(InputStream in, String strTag) {
		InputStream isr = XMEnDecrypt.XMDecrypt(in);
		ArrayList<String > list = new ArrayList<String>();
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			 factory = newDocumentBuilderFactory();
			 builder = factory.newDocumentBuilder();
			 doc = builder.parse(isr);
			 NodeList nodeList = doc.getElementsByTagName(strTag);
			 for (int index=0;index<nodeList.getLength();index++)
			 {

				 // 获得每个元素节点的值
				 	String strValue = nodeList.item(index)
						        .getFirstChild()
						        .getNodeValue();
					list.add(strValue);
			 }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return list;
	}




	/**
	 * File-path variant of parseByTagArray that also logs the match count and each value through
	 * GenUtil.print.
	 */
	public static ArrayList<String > parseByTagArray(String filename, String strTag) {
		InputStream isr = XMEnDecrypt.XMDecrypt(filename);
		ArrayList<String > list = new ArrayList<String>();
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			 factory = newDocumentBuilderFactory();
			 builder = factory.newDocumentBuilder();
			 doc = builder.parse(isr);
			 NodeList nodeList = doc.getElementsByTagName(strTag);
			 GenUtil.print(TAG, "nodeList.getLength() =  " + nodeList.getLength());
			 for (int index=0;index<nodeList.getLength();index++)
			 {

				 // 获得每个元素节点的值
				 String strValue = nodeList.item(index)
						 .getFirstChild()
						 .getNodeValue();
				 GenUtil.print(TAG, "strValue =  " + strValue);
				 list.add(strValue);
			 }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return list;
	}

	
	
	/**
	 * Gives the same list as parseByTagArray(String, String) but logs only the file name, not each
	 * value.
	 */
	public static ArrayList<String > parseByTag(String filename, String strTag) {
		GenUtil.print(TAG, "filename = " +filename);
		ArrayList<String > list = new ArrayList<String>();
		InputStream isr = XMEnDecrypt.XMDecrypt(filename);
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			 factory = newDocumentBuilderFactory();
			 builder = factory.newDocumentBuilder();
			 doc = builder.parse(isr);
			 NodeList nodeList = doc.getElementsByTagName(strTag);
			 for (int index=0;index<nodeList.getLength();index++)
			 {

				 // 获得每个元素节点的值
				 String strValue = nodeList.item(index)
						 .getFirstChild()
						 .getNodeValue();
				 list.add(strValue);


			 }
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Writes every place in aList into one <Spots> document carrying the mark and text layer
	 * numbers as attributes, then saves it encrypted. Each place is flagged as a user spot before
	 * its XML is taken, so the caller's objects change too. With layers 2 and 5 the opening line
	 * is <Spots marklayer="2" textlayer="5"  >. Returns saveEncryptFile's result.
	 */
	public static boolean SaveSpotsInfo(ArrayList<SpotPlace> aList,
			String saveFilename, int iMarkLayer, int iTextLayer) {
		String strXML = "";

		strXML = "<Spots marklayer=\"" + iMarkLayer + "\" textlayer=\""
				+ iTextLayer + "\"  >\r\n";
		for (int i = 0; i < aList.size(); i++) {
				SpotPlace place = aList.get(i);
				place.setUserspot(true);
				strXML += place.getXML();

		}
		strXML += "</Spots>\r\n";
		return saveEncryptFile(saveFilename, strXML, "UTF8");

	}
	/**
	 * Appends one place to the spots already in the user spot file and writes the whole set to
	 * saveFilename. If the user file is missing, the list starts empty and holds only placeAdd.
	 * The read always uses the fixed user path, whatever saveFilename is.
	 */
	public static boolean SaveSpotsInfouseradd(SpotPlace placeAdd,
											   String saveFilename, int iMarkLayer, int iTextLayer) {

		List<SpotPlace> placescorrection = new ArrayList<SpotPlace>();
		// parseSpotsInfo returns null both for a missing file and for an unreadable one; the
		// fileExist check in the next branch separates the two.
		if(parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER) != null){
			placescorrection = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER);
		} else if (FileUtil.fileExist(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER)) {
			// a stored file that cannot be read is kept, not overwritten with this spot alone
			return false;
		}
		placescorrection.add(placeAdd);
		String strXML = "";
		strXML = "<Spots marklayer=\"" + iMarkLayer + "\" textlayer=\""
				+ iTextLayer + "\"  >\r\n";
		for (int i = 0; i < placescorrection.size(); i++) {

				SpotPlace place = placescorrection.get(i);
				place.setUserspot(true);
				strXML += place.getXML();

		}
		strXML += "</Spots>\r\n";
		GenUtil.print(TAG, strXML);
		return saveEncryptFile(saveFilename, strXML, "UTF8");

	}
	/**
	 * Inserts or updates placeIn in the correction file and writes the result to saveFilename.
	 * Entries whose folder name matches placeIn's under the == operator take its name, type, lat
	 * and lon, every match and not only the first. When none matches, placeIn is appended. Being
	 * static synchronized, it holds the same FileHandler class lock as saveFile and
	 * saveEncryptFile, so two calls cannot interleave their read and write.
	 */
	public static synchronized boolean SaveSpotsInfoCorr(SpotPlace placeIn,
											String saveFilename, int iMarkLayer, int iTextLayer) {

		List<SpotPlace> placescorrection = new ArrayList<SpotPlace>();
		boolean have=false;
				if(parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH
						+DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION) != null){
					placescorrection = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH
							+DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION);
					for (int i = 0; i < placescorrection.size(); i++) {
						if (placeIn.getFoldername() == placescorrection.get(i).getFoldername()) {
							placescorrection.get(i).setName(placeIn.getName());
							placescorrection.get(i).setType(placeIn.getType());
							placescorrection.get(i).setLat(placeIn.getLat());
							placescorrection.get(i).setLon(placeIn.getLon());
							have = true;
						}
					}
				} else if (FileUtil.fileExist(DefinitionAdv.SUMMERPALACE_SPOT_PATH
						+DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION)) {
					// A correction file that exists but cannot be parsed makes the method return
					// false without writing, so its contents are not replaced by placeIn alone.
					return false;
				}
					// have stays false when the file was missing, so the first correction starts a
					// list of one.
					if(!have) {
						placescorrection.add(placeIn);
					}
		String strXML = "";
		strXML = "<Spots marklayer=\"" + iMarkLayer + "\" textlayer=\""
				+ iTextLayer + "\"  >\r\n";
		for (int i = 0; i < placescorrection.size(); i++) {
				SpotPlace place = placescorrection.get(i);
				place.setUserspot(true);
				strXML += place.getXML();
		}
		strXML += "</Spots>\r\n";
		GenUtil.print(TAG, strXML);
		return saveEncryptFile(saveFilename, strXML, "UTF8");

	}
	/**
	 * Same output as SaveSpotsInfo: every place in aList is flagged as a user spot and written in
	 * one encrypted <Spots> document.
	 */
	public static boolean SaveSpotsInfoforjust(ArrayList<SpotPlace> aList,
											   String saveFilename, int iMarkLayer, int iTextLayer) {
		String strXML = "";
		strXML = "<Spots marklayer=\"" + iMarkLayer + "\" textlayer=\""
				+ iTextLayer + "\"  >\r\n";
		for (int i = 0; i < aList.size(); i++) {
			SpotPlace place = aList.get(i);
			place.setUserspot(true);
			strXML += place.getXML();

		}
		strXML += "</Spots>\r\n";
		return saveEncryptFile(saveFilename, strXML, "UTF8");

	}
	// 解析景点信息数据
	public static List<SpotPlace> parseSpotsInfo(String filename) {

		// Returns null, not an empty list, when the file does not exist or parsing throws, and the
		// exception is dropped silently; callers read that null as nothing having been loaded.
		List<SpotPlace> list = null;
		InputStream isr = XMEnDecrypt.XMDecrypt(filename);
		if (FileUtil.fileExist(filename)) {
			try {
				SAXParserFactory factory = newSAXParserFactory();
				SAXParser parser = factory.newSAXParser();
				SpotSaxHandler myHandler = new SpotSaxHandler();
				InputSource is = new InputSource();
				// The handler collects SpotPlace objects while parsing, and its list is taken only
				// after parse returns normally.
				parser.parse(isr, myHandler);
				list = myHandler.getSpotPlaces();
			} catch (Exception ex) {
			} finally {
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return list;
	}

	/**
	 * Reads the spot file of the main scene, whose folder comes from the scene id held by
	 * GlobalParam.
	 */
	public static ArrayList<SpotPlace> parseAllSpotsInfoByFilter() {
		return parseAllSpotsInfoByFilter(DefinitionAdv.getScenePath(GlobalParam
				.getInstance().getAppMainSceneId()) + DefinitionAdv.SUMMERPALACE_SPOT_FILE);
	}

	/**
	 * Copies every parsed place into a new ArrayList, so a missing or unreadable file yields an
	 * empty list rather than null; no type test is applied here. The parser's own list is cleared
	 * after the copy.
	 */
	public static ArrayList<SpotPlace> parseAllSpotsInfoByFilter(String path){
		ArrayList<SpotPlace> places = new ArrayList<SpotPlace>();
		List<SpotPlace> placesSys = parseSpotsInfo(path);
		if (null != placesSys) {
			for (int i = 0; i < placesSys.size(); i++) {
				places.add(placesSys.get(i));
			}
			placesSys.clear();
		}
		return places;
	}

	/**
	 * Keeps the system spots whose type, as a string, is a key in one of the maps. A place is
	 * added once for each map that holds its type, so type 3 present in two maps adds that place
	 * twice. Returns an empty list when the system file cannot be read.
	 */
	public static ArrayList<SpotPlace> parseSpotsInfoOriginal(ArrayList<Map<String, String>> spotTypeslist){
		ArrayList<SpotPlace> places = new ArrayList<SpotPlace>();
		List<SpotPlace> placesSys = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE);
		if (null != placesSys) {
			for (int i = 0; i < placesSys.size(); i++) {
				for(int m = 0; m < spotTypeslist.size(); m++) {
					if (spotTypeslist.get(m).containsKey(""+placesSys.get(i).getType())) {
						places.add(placesSys.get(i));
					}
				}
			}
			placesSys.clear();
		}
		return places;
	}


	/**
	 * Builds a list of user spots followed by system spots, keeping only those whose type as a
	 * string is a key in spotTypes. When the correction file is readable, each spot first takes
	 * the lat and lon of every correction entry with the same name ignoring case, so the last such
	 * entry wins.
	 */
	public static ArrayList<SpotPlace> parseSpotsInfoByFilter(Map<String, SpotType> spotTypes) {
		ArrayList<SpotPlace> places = new ArrayList<SpotPlace>();
		List<SpotPlace> placesUser = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER);
		System.out.println("地址为什么：" + DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE);
		List<SpotPlace> placesSys = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE);
		List<SpotPlace> placescorrection = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION);
		// The two branches differ only in whether corrections are applied; the type filter and the
		// user-then-system order are the same.
		if(null !=placescorrection){
			if (null != placesUser) {
				for (int i = 0; i < placesUser.size(); i++) {
					for (int s = 0; s < placescorrection.size(); s++) {
						// A user spot named "gate" and a correction named "Gate" match, and the
						// spot's coordinates are replaced while its name and type stay.
						if (placesUser.get(i).getName().equalsIgnoreCase(placescorrection.get(s).getName())) {
							placesUser.get(i).setLat(placescorrection.get(s).getLat());
							placesUser.get(i).setLon(placescorrection.get(s).getLon());
						}
					}
				}
				for (int i = 0; i < placesUser.size(); i++) {
					// Types are matched as strings: a type of 3 is looked up as the key "3".
					if (spotTypes.containsKey(""+placesUser.get(i).getType())) {
						places.add(placesUser.get(i));
					}
				}
				placesUser.clear();
			}
			if (null != placesSys) {
				for (int i = 0; i < placesSys.size(); i++) {
					for (int s = 0; s < placescorrection.size(); s++) {
						if (placesSys.get(i).getName().equalsIgnoreCase(placescorrection.get(s).getName())) {
							placesSys.get(i).setLat(placescorrection.get(s).getLat());
							placesSys.get(i).setLon(placescorrection.get(s).getLon());
						}
					}
				}
				for (int i = 0; i < placesSys.size(); i++) {
					if (spotTypes.containsKey(""+placesSys.get(i).getType())) {
						places.add(placesSys.get(i));
					}
				}
				placesSys.clear();
			}
		}else {
			if (null != placesUser) {
				for (int i = 0; i < placesUser.size(); i++) {
					if (spotTypes.containsKey("" + placesUser.get(i).getType())) {
						places.add(placesUser.get(i));
					}
				}
				placesUser.clear();
			}
			if (null != placesSys) {
				for (int i = 0; i < placesSys.size(); i++) {
					if (spotTypes.containsKey("" + placesSys.get(i).getType())) {
						places.add(placesSys.get(i));
					}
				}
				placesSys.clear();
			}
		}
		return places;
	}

	/**
	 * Returns only user spots, with the same name-based coordinate corrections as
	 * parseSpotsInfoByFilter when the correction file is readable; every user spot is kept
	 * whatever its type.
	 */
	public static ArrayList<SpotPlace> parseSpotsaddByFilter(Map<String, SpotType> spotTypes) {
		ArrayList<SpotPlace> places = new ArrayList<SpotPlace>();
		List<SpotPlace> placesUser = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE_USER);
		List<SpotPlace> placescorrection = parseSpotsInfo(DefinitionAdv.SUMMERPALACE_SPOT_PATH+DefinitionAdv.SUMMERPALACE_SPOT_FILE_CORRECTION);
		if(null !=placescorrection){
			if (null != placesUser) {
				for (int i = 0; i < placesUser.size(); i++) {
					for(int s =0;s < placescorrection.size();s++) {
						if(placesUser.get(i).getName().equalsIgnoreCase(placescorrection.get(s).getName())){
							placesUser.get(i).setLat(placescorrection.get(s).getLat());
							placesUser.get(i).setLon(placescorrection.get(s).getLon());
						}
					}
				}
				for (int i = 0; i < placesUser.size(); i++) {
					places.add(placesUser.get(i));
				}
				placesUser.clear();
			}
					} else {
			if (null != placesUser) {
				for (int i = 0; i < placesUser.size(); i++) {
						places.add(placesUser.get(i));
				}
				placesUser.clear();
			}
		}
		return places;
	}


	/**
	 * @brief 解密并转码文件
	 * */
	public static File getUnFile(String filename) {
		//获取暂存位置
		String strFileTmp =  DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp" + ".dat";
		//解密
		XMEnDecrypt.XMDecryptFile(filename, strFileTmp);
		// Decryption writes temp.dat, and conversion reads it as GB2312 and writes temp1.dat as
		// UTF-8, whose File is returned. Both names are fixed, so each call overwrites the
		// previous call's files, and a caller must be done with the returned File before calling
		// again.
		String strFileTmp1 =  DefinitionAdv.SUMMERPALACE_TEMP_PATH + "temp1" + ".dat";
		//转码
		FileUtil.convFile(strFileTmp, "GB2312", strFileTmp1, "UTF-8");
		File file = new File(strFileTmp1);
		return file;
	}

	/**
	 * Reads a plain XML file directly, without the XMEnDecrypt step used elsewhere. For each guide
	 * element it fills a SpotGuide from child elements named name, file, note, thumb and author;
	 * other children, including whitespace text nodes, are skipped. On any exception the guides
	 * built so far are returned.
	 */
	public static ArrayList<SpotGuide> parseGuidesInfo(String filename) {
		File file = new File(filename);
		
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		ArrayList<SpotGuide> list = new ArrayList<SpotGuide>();
		try {
			factory = newDocumentBuilderFactory();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(file);
			NodeList noList = doc.getElementsByTagName("guide");
			for (int index = 0; index < noList.getLength(); index++) {
				SpotGuide place = new SpotGuide();

				// 获得每个guide元素节点
				Node node = noList.item(index);
				NodeList childList = node.getChildNodes();
				for (int i = 0; i < childList.getLength(); i++) {
					node = childList.item(i);
					// A listed child element with no text has no first child, so getNodeValue is
					// called on null and the catch below ends parsing.
					if (node.getNodeName().equals("name")) {
						place.setName(node.getFirstChild().getNodeValue());
					} else if (node.getNodeName().equals("file")) {
						place.setFile(node.getFirstChild().getNodeValue());
					} else if (node.getNodeName().equals("note")) {
						place.setNote(node.getFirstChild().getNodeValue());
					} else if (node.getNodeName().equals("thumb")) {
						place.setThumb(node.getFirstChild().getNodeValue());
					} else if (node.getNodeName().equals("author")) {
						place.setAuthor(node.getFirstChild().getNodeValue());
					}
				}
				list.add(place);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Reads the whole file as raw bytes and decodes them with the platform default charset,
	 * returning "" when the file is missing or reading fails. The buffer size comes from
	 * available(), and one read call fills it.
	 */
	public static String getFileContentNoDecrypt(String strfile) {
		String strContext = "";
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(strfile);
		  	//按文件大小分配缓冲
			int lenght = fis.available();
			byte[] buffer = new byte[lenght];
			fis.read(buffer);
			strContext = new String(buffer);
		}catch (FileNotFoundException ex) {
		} catch (Exception ex) {
		}finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return strContext;
	}

	/**
	 * Same read as getFileContentNoDecrypt, except the bytes pass through
	 * XMEnDecrypt.XMDecryptString before being decoded into the returned string.
	 */
	public static String getFileContent(String strfile) {
		String strContext = "";
		FileInputStream fis = null;

		try {
			fis = new FileInputStream(strfile);
		  	//为解码分配长度
			int lenght = fis.available();
				byte[] buffer = new byte[lenght];
				fis.read(buffer);
				byte[] bDecrypt = XMEnDecrypt.XMDecryptString(buffer);
				strContext = new String(bDecrypt);
		}catch (FileNotFoundException ex) {
		} catch (Exception ex) {
		}finally {
			if(fis != null) {
				try {
					fis.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return strContext;	
	}

	/**
	 * Compiles strRegex with the given flag value and returns a matcher over strContent that has
	 * not run yet, so the caller must call find or matches before reading groups. An invalid
	 * pattern throws PatternSyntaxException to the caller.
	 */
	public static Matcher RegMatchSplit(String strContent, String strRegex) {
		Pattern patternContent = Pattern.compile(strRegex, 10);	
		Matcher matcherContent = patternContent.matcher(strContent);	
		return matcherContent;
	}



	/**
	 * Returns the grouped marker objects built by SpotGroupSaxHandler, copied into a new list.
	 * Objects are added only after parse completes, so any failure yields an empty list, never
	 * null.
	 */
	public static List<AlikeMarkerObject> parseAlikeInfo(String filename) {
		List<AlikeMarkerObject> list = new ArrayList<AlikeMarkerObject>();
		InputStream isr = XMEnDecrypt.XMDecrypt(filename);
		try {
			SAXParserFactory factory = newSAXParserFactory();
			SAXParser parser = factory.newSAXParser();
			SpotGroupSaxHandler myHandler = new SpotGroupSaxHandler();
			parser.parse(isr, myHandler);
			list.addAll(myHandler.getAlikeMarkerObjectList());
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			if(isr != null) {
				try {
					isr.close();
				} catch (Exception ex) {
				}
			}
		}
		return list;
	}

	/**
	 * Returns the routes from RouterSaxHandler, or null when decryption, parser setup or parsing
	 * throws, so callers must null-check.
	 */
	public static List<Route> parseRoutesInfoNew(String filename) {

		List<Route> list = null;
		InputStream isr = XMEnDecrypt.XMDecrypt(filename);
		try {
			SAXParserFactory factory = newSAXParserFactory();
			SAXParser parser = factory.newSAXParser();
			RouterSaxHandler myHandler = new RouterSaxHandler();
			parser.parse(isr, myHandler);
			list = myHandler.getRouterNew();
		} catch (Exception ex) {
		     ex.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (Exception ex) {
				}
			}
		}
		return list;
	}

	/**
	 * Wraps a value in one element followed by CRLF: addXML("name", "Gate") gives
	 * "<name>Gate</name>\r\n". The value is inserted as is, with no escaping of characters such as
	 * < or &.
	 */
	public static String addXML(String strMark, String strValue) {
		return "<" + strMark + ">" + strValue + "</" + strMark + ">\r\n";
	}

	/**
	 * Appends strBody as plain UTF-8 inside the closing </Spots> of an unencrypted file; a missing
	 * file is created holding <Spots>, the body and the closing tag.
	 */
	public static void addXML(String strFile, String strBody, String strEncode) {

		GenUtil.print(TAG, "strFile = " + strFile);
		GenUtil.print(TAG, "strBody = " + strBody);


		File f = new File(strFile);
		if (false == f.exists()) {

			try {
				FileUtil.createFile(f.getAbsolutePath(), "<Spots>\r\n" +strBody + "</Spots>\r\n" ,"utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			RandomAccessFile rfile = null;

			try {
				// The body is written where the trailing "</Spots>\r\n" starts and the tail is
				// written again after it, so the file must end with exactly that tail. A 40-byte
				// file is written from offset 30 and grows by the body's byte length. An empty
				// file is left untouched, and a file shorter than the tail gives a negative seek
				// offset, which seek rejects with an IOException.
				rfile = new RandomAccessFile(strFile, "rw");
				long lTotal = rfile.length();
				if (lTotal > 0) {
					byte[] btTail = "</Spots>\r\n".getBytes("UTF-8");
					rfile.seek(lTotal - btTail.length);
					rfile.write(strBody.getBytes("UTF-8"));
					rfile.write(btTail);

				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (rfile != null) {
					try {
						rfile.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Encrypted counterpart of addXML: every stored byte has its high and low four bits swapped,
	 * so '<' (0x3C) is written as 0xC3. Applying the same swap again restores the original byte.
	 */
	public static void addXMLEncypt(String strFile, String strBody, String strEncode) {
		File f = new File(strFile);
		if (false == f.exists()) {
			FileOutputStream out = null;
			try
			{
				// A new file gets the full <Spots> wrapper before the swap.
				String strXml = "<Spots>\r\n" + strBody + "</Spots>\r\n";
				byte[] btSrc = strXml.getBytes("UTF-8");
				// 交换每个字节的高低四位
				for (int iIndex = 0 ; iIndex < btSrc.length ;iIndex++) {
					byte btCur = btSrc[iIndex];
					// Each byte's low four bits move up and its high four bits move down: 0xE5
					// becomes 0x5E.
					btSrc[iIndex] = (byte) ((( btCur & 0x0F)<<4) | ((( btCur & 0xF0)>>4) & 0x0F));
				}
				out = new FileOutputStream(new File(strFile));
				BufferedOutputStream bos = new BufferedOutputStream(out);
				bos.write(btSrc);
				bos.flush();
				bos.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				try
				{
					if (out != null) {
						out.close();
						out = null;
					}
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		} else {
			RandomAccessFile rfile = null;

			try {
				rfile = new RandomAccessFile(strFile, "rw");
				long lTotal = rfile.length();
				if (lTotal > 0) {
					byte[] btTail = "</Spots>\r\n".getBytes("UTF-8");
					// The seek uses the plain tail's length, which equals its stored length
					// because the swap keeps the byte count. The swapped body and a fresh swapped
					// tail are then written from where the old tail starts.
					rfile.seek(lTotal - btTail.length);
					byte[] btSrc = (strBody + "</Spots>\r\n").getBytes("UTF-8");
					for (int iIndex = 0 ; iIndex < btSrc.length ;iIndex++) {
						byte btCur = btSrc[iIndex];
						btSrc[iIndex] = (byte) ((( btCur & 0x0F)<<4) | ((( btCur & 0xF0)>>4) & 0x0F));
					}
					rfile.write(btSrc);

				}
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			} finally {
				if (rfile != null) {
					try {
						rfile.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}

		}
	}



	/**
	 * Writes strBody to strFPath in strEncode through FileUtil.createFile and turns any exception
	 * into false. static synchronized locks the FileHandler class, shared with saveEncryptFile and
	 * SaveSpotsInfoCorr; the lock is reentrant, so they can call this while holding it.
	 */
	public synchronized static boolean saveFile(String strFPath, String strBody, String strEncode) {
		boolean bRet = true;
		try {
			FileUtil.createFile(strFPath, strBody, strEncode);
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		return bRet;
	}


	/**
	 * Two-step save: the plain body goes to strFPath + ".tmp", and only if that succeeds is it
	 * encrypted by XMEnDecrypt.XMEncryptFile into strFPath. The result is false if either step
	 * fails, and a failed first step leaves strFPath untouched.
	 */
	public synchronized static boolean saveEncryptFile(String strFPath, String strBody, String strEncode) {

		GenUtil.print(TAG, " saveEncryptFile strFPath = "  + strFPath);
		GenUtil.print(TAG, " strBody = "  + strBody);
		GenUtil.print(TAG, " strEncode = "  + strEncode);

		boolean bRet = true;
		String strOutCSVTmp = strFPath + ".tmp";
		bRet = saveFile(strOutCSVTmp, strBody, strEncode);

		if (true == bRet) {
			bRet = XMEnDecrypt.XMEncryptFile(strOutCSVTmp, strFPath);
		}

		return bRet;
	}


	/**
	 * Writes strBody starting at the offset where the final strTail bytes, measured in strEncode,
	 * begin. The old tail is overwritten and not written back, so strBody must end with whatever
	 * closing text the file should keep. An empty file is not changed.
	 */
	public static void appendXMLNodeFromEnd(String strFile, String strBody, String strEncode,
					  String strTail) {
		RandomAccessFile rfile = null;

		try {
			rfile = new RandomAccessFile(strFile, "rw");
			long lTotal = rfile.length();
			if (lTotal > 0) {
			  	byte[] btTail = strTail.getBytes(strEncode);
				rfile.seek(lTotal - btTail.length);

				byte[] btSrc = strBody.getBytes(strEncode);
				rfile.write(btSrc);

			}
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (rfile != null) {
				try {
					rfile.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
