/*
 * Builds the app's city, scene, spot and guide data from per-folder files that are first decrypted
 * through XMEnDecrypt, parsing index.xml with DOM and guide.xml as JSON. loadCityObject attaches
 * child scenes, taking them from the MyApp cache or loading them through loadSceneObject, and
 * appends the city to MyApp.cityList. loadSceneObject registers the scene with MyApp before
 * resolving its sub scenes from the cache, adds routes from route.txt and announces the load with
 * a broadcast. The static tag helpers at the end turn DOM elements into strings, string lists and
 * sorted SpotTypeClass lists.
 */
package com.alnora.scqcs.data;

import android.content.Intent;
import android.util.Log;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.happytour.utils.DebugTool;
import com.alnora.scqcs.happytour.utils.DefinitionAdv;
import com.alnora.scqcs.happytour.utils.FileHandler;
import com.alnora.scqcs.happytour.utils.XMEnDecrypt;
import com.alnora.scqcs.total.network.ConnectServerObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 初始化城市数据
 */
public class DataLoad {
	// ////////////////////////////////////////数据加载开始//////////////////////////////////////////
	
	public static final String DataLoadAction = MyApp.getInstance().getPackageName() + "DataLoadAction";
	
	/**
	 * Extra key under which loadSceneObject puts the loaded scene's name in the DataLoadAction
	 * broadcast.
	 */
	public static final String DataLoadName = "DataLoadName";
	/**
	 * 加载城市信息
	 */
	public static CityObject loadCityObject(int city_id){
		CityObject mCityObject = new CityObject();
		
		
		// Returns null only when index.xml is missing; any exception during parsing is only
		// logged, so a partly filled city is still added to cityList and returned.
		String path=DefinitionAdv.getCityPath(city_id);
		System.out.println("开始加载城市："+path);
		path+="/index.xml";
		
		File filePath = new File(path);
		if(filePath.exists()){
		
		// Both offsets stay 0 here, so city coordinates are stored as read, while scene
		// coordinates are shifted by MyApp.moveLat and MyApp.moveLng.
		double moveLat = 0;
		double moveLng = 0;
		
		InputStream isr = XMEnDecrypt.XMDecrypt(path);// 得到文件流
		DocumentBuilderFactory factory = null;
		DocumentBuilder builder = null;
		Document doc = null;
		try {
			factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
			doc = builder.parse(isr);// xml文档解析
			// ///////////////////////////////////基础内容
			mCityObject.setCity_name(getXmlTag(doc, "name"));
			mCityObject.setCity_name_en(getXmlTag(doc, "name_en"));
			mCityObject.setProvince_name(getXmlTag(doc, "province_name"));
			mCityObject.setProvince_name_en(getXmlTag(doc, "province_name_en"));
			mCityObject.setBest_travel_note(stringFilter(getXmlTag(doc, "best_travel_note")));
			mCityObject.setVersion(getXmlTag(doc, "version"));
			mCityObject.setCity_sketch(stringFilter(getXmlTag(doc, "city_sketch")));
			mCityObject.setCity_traffic(stringFilter(getXmlTag(doc, "city_traffic")));
			mCityObject.setLocal_holiday(stringFilter(getXmlTag(doc, "local_holiday")));
			mCityObject.setLocal_life(stringFilter(getXmlTag(doc, "local_life")));
			// getXmlTag returns "" for a missing tag, and Integer.valueOf("") throws
			// NumberFormatException, which jumps to the catch and leaves every later field unset.
			mCityObject.setAudio(Integer.valueOf(getXmlTag(doc, "audio")));
			mCityObject.setThumb(getXmlTag(doc, "thumb"));
			// ///////////////////////////////////坐标信息
			String longitude = getXmlTag(doc, "longitude");
			String latitude = getXmlTag(doc, "latitude");
			String radius = getXmlTag(doc, "radius");
			String minLat = getXmlTag(doc, "minLat");
			String maxLat = getXmlTag(doc, "maxLat");
			String minLng = getXmlTag(doc, "minLng");
			String maxLng = getXmlTag(doc, "maxLng");
			// The folder value becomes the city id that is written as parent id into the scenes
			// claimed below.
			mCityObject.setCity_id(Integer.valueOf(getXmlTag(doc, "folder")));
			mCityObject.setCity_densitys(Integer.valueOf(getXmlTag(doc, "city_density")));
			mCityObject.setMinLat(Double.valueOf(minLat)+moveLat);
			mCityObject.setMaxLat(Double.valueOf(maxLat)+moveLat);
			mCityObject.setMinLng(Double.valueOf(minLng)+moveLng);
			mCityObject.setMaxLng(Double.valueOf(maxLng)+moveLng);
			mCityObject.setLatitude(Double.valueOf(latitude)+moveLat);
			mCityObject.setLongitude(Double.valueOf(longitude)+moveLng);		
			mCityObject.setRadius(Integer.valueOf(radius));
			// ////////////////////////////初始化图片列表
			mCityObject.setImages(getXmlTagList(doc, "image"));
			// ////////////////////////////初始化子场景列表
			List<String> idList = getXmlTagList(doc, "id");
			mCityObject.setSpotTypeList(readSpotTypeClass(doc, "t"));
			// Ids come from every id element anywhere in the document. Each scene is taken from
			// the MyApp cache first and loaded from disk only when absent; a null result is
			// skipped.
			for (int s = 0; s < idList.size(); s++) {
				int id = Integer.valueOf(idList.get(s));
				SceneObject so = MyApp.getInstance().getSceneObject(id);
				if (so == null) {
					so = loadSceneObject(id);
				}
				if(so != null) {
					// Only a scene with no parent yet is claimed: it gets this city as parent with
					// type 0 and joins sceneList, while a scene already owned elsewhere is left
					// out of this city.
					if(so.getParentId() == -1 || so.getParentType() == -1) {
						so.setParentId(mCityObject.getCity_id());
						so.setParentType(0);
						mCityObject.sceneList.add(so);
					}
				}
			}
			//初始化其他一些数据
			mCityObject.initSpotData();
		
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(isr!=null)
			{
				try {
					isr.close();
					isr=null;
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		 // Each call appends, with no check here for an entry of the same city, so loading one
		 // city twice leaves two entries.
		 MyApp.getInstance().cityList.add(mCityObject);
		}else{
			mCityObject = null;
		}
		return mCityObject;
	}

	/**
	 * 加载场景信息
	 */
	public static SceneObject loadSceneObject(int scene_id) {

		SceneObject mSceneObject = new SceneObject();
		mSceneObject.setScene_id(scene_id);
		String path = DefinitionAdv.getScenePath(scene_id);
		path += "index.xml";
		File filePath = new File(path);
		if (!filePath.exists()) {
			mSceneObject = null;
		} else {
			// Every scene coordinate is shifted by the app-wide offsets; for example a latitude of
			// 30.5 with moveLat 0.002 is stored as 30.502.
			double moveLat =  MyApp.moveLat;
			double moveLng =  MyApp.moveLng;
			InputStream isr = XMEnDecrypt.XMDecrypt(path);                       // 得到文件流
			DocumentBuilderFactory factory = null;
			DocumentBuilder builder = null;
			Document doc = null;
			try {
				factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
				doc = builder.parse(isr);
				// /////////////////////////////////////基础信息
				mSceneObject.setScene_name(getXmlTag(doc, "name"));
				mSceneObject.setVersion(getXmlTag(doc, "version"));
				mSceneObject.setSearch_key(getXmlTag(doc, "key"));
				mSceneObject.setScene_thumb(getXmlTag(doc, "thumb"));
				mSceneObject.setCity_tts(stringFilter(getXmlTag(doc, "tts")));
				mSceneObject.setScene_tts(stringFilter(getXmlTag(doc, "scene_tts")));
				mSceneObject.setScene_note(stringFilter(getXmlTag(doc, "note")));
				mSceneObject.setScene_traffic(stringFilter(getXmlTag(doc, "traffic")));
				mSceneObject.setScene_tips(stringFilter(getXmlTag(doc, "tips")));
				mSceneObject.setScene_ticket(stringFilter(getXmlTag(doc, "new_ticket")));
				// //////////////////////////////将String类型转为Double类型
				String longitude = getXmlTag(doc, "longitude");
				String latitude = getXmlTag(doc, "latitude");
				String radius = getXmlTag(doc, "radius");
				String level = getXmlTag(doc, "level");
				String type = getXmlTag(doc, "type");
				String scroe = getXmlTag(doc, "scroe");
				String audio = getXmlTag(doc, "audio");
				String scene_audio = getXmlTag(doc, "scene_audio");
				String is_play = getXmlTag(doc, "is_play");
				String minLat = getXmlTag(doc, "minLat");
				String maxLat = getXmlTag(doc, "maxLat");
				String minLng = getXmlTag(doc, "minLng");
				String maxLng = getXmlTag(doc, "maxLng");
				String density = getXmlTag(doc, "density");
				String is_hot = getXmlTag(doc, "is_hot");
				// As in the city loader, an empty or non-numeric tag throws here and the catch
				// skips every setter that follows.
				mSceneObject.setSpotNum(Integer.valueOf(getXmlTag(doc, "spotNum")));
				mSceneObject.setScene_densitys(Integer.valueOf(density));
				mSceneObject.setIs_hot(Integer.valueOf(is_hot));
				mSceneObject.setMinLat(Double.valueOf(minLat)+moveLat);
				mSceneObject.setMaxLat(Double.valueOf(maxLat)+moveLat);
				mSceneObject.setMinLng(Double.valueOf(minLng)+moveLng);
				mSceneObject.setMaxLng(Double.valueOf(maxLng)+moveLng);
				mSceneObject.setLatitude(Double.valueOf(latitude)+moveLat);
				mSceneObject.setLongitude(Double.valueOf(longitude)+moveLng);
				mSceneObject.setRadius(Integer.valueOf(radius));
				mSceneObject.setScene_level(Integer.valueOf(level));
				mSceneObject.setScene_type(Integer.valueOf(type));
				mSceneObject.setScene_scroe(Integer.valueOf(scroe));
				mSceneObject.setCity_audio(Integer.valueOf(audio));
				mSceneObject.setScene_audio(Integer.valueOf(scene_audio));
				mSceneObject.setIs_play(Integer.valueOf(is_play));
				// ////////////////////////////////获取大图列表
				mSceneObject.setImages(getXmlTagList(doc, "image"));
				List<String> idList = getXmlTagList(doc, "id");
				mSceneObject.setSpotTypeList(readSpotTypeClass(doc, "t"));
				// The scene is registered before its children are resolved; the children are only
				// looked up in the cache and never loaded here, so an id not cached yet hands null
				// to AddSubScene.
				MyApp.getInstance().addSubSceneObject(mSceneObject);
				for (int s = 0; s < idList.size(); s++) {
					DebugTool.getElapseTime(s + " " + idList.get(s));
					int id = Integer.valueOf(idList.get(s));
					SceneObject so = MyApp.getInstance().getSceneObject(id);
					mSceneObject.AddSubScene(so);
				}
				//初始化其他一些数据
				mSceneObject.initSpotData();
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(isr!=null)
				{
					try {
						isr.close();
						isr=null;
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			}
			///////////////////////////////////
			path = DefinitionAdv.getScenePath(scene_id);
			path += "route.txt";
			File f=new File(path);
			if(f.exists())
			{
				List<Route> list=FileHandler.parseRoutesInfoNew(path);
				if(list!=null)
				{
					for(int i=0;i<list.size();i++)
					{
						list.get(i).setId(scene_id);
						list.get(i).setMinZoom(mSceneObject.getMaxZoom());
					}
				mSceneObject.getRouteList().addAll(list);	
				}
			}
			
			// Sent once for every scene whose index.xml exists, whether or not parsing succeeded,
			// carrying the scene name under DataLoadName.
			Intent mIntent = new Intent(DataLoadAction);
			mIntent.putExtra(DataLoadName, mSceneObject.getScene_name());
			MyApp.getInstance().sendBroadcast(mIntent);
		}
		return mSceneObject;
	}
	
	/**
	 * 导入景点信息
	 */
	public static SpotPlace loadSpotPlace(int spot_id) {		
    // Stays null when index.xml is missing or not a regular file, or when parsing throws before
    // the object is created.
    SpotPlace spotPlace = null; 
	String index1 = DefinitionAdv.getSpotPath(spot_id + "")+ "index.xml";   // 获得文件路径
    File file1 = new File(index1);                                          // 创建文件
   
	if (file1.exists() == true && file1.isFile() == true) {
		try {
		InputStream isr1 = XMEnDecrypt.XMDecrypt(index1);                      // 得到文件流
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
	    Document doc = null;
		        doc = builder.parse(isr1);
			String name = getXmlTag(doc, "name");
			String index = getXmlTag(doc, "index");
			
			spotPlace = new SpotPlace();
			
			
			// A missing tag yields "" from getXmlTag, which passes these checks.
			if (name != null) {
				spotPlace.setName(name);
			}
			if (index != null) {
				spotPlace.setSpotThumbName(index);
			}
			// The folder name is the numeric spot id, set even when both tags are absent.
			spotPlace.setFoldername(spot_id);
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
	
	if(spotPlace!=null)
	{
		Log.e("DataLoadTag4", spotPlace.getTourName()+"初始化完毕");
	}
	return spotPlace;
}
	
	
	/**
	 * 加载攻略信息
	 */
	public static List<GuideObject> loadGuide(int id,int type){
		Log.e("DataLoadTag", "loadGuide:"+id+","+type);
		List<GuideObject> guideObjects = new ArrayList<GuideObject>();
		String path = "";
		String fileName = "guide.xml";
		// Type 0 reads from the city folder and type 2 from the scene folder; any other type
		// leaves the path empty, so guide.xml is looked up by its bare name.
		if (type == 0) {
			path = DefinitionAdv.getCityPath(id);
		} else if (type == 2) {
			path = DefinitionAdv.getScenePath(id);
		}
		File file = new File(path + fileName);

		if (file.exists() && file.isFile()) {
			Log.e("DataLoadTag", "file:"+file.toString());
			InputStream inputStream = XMEnDecrypt.XMDecrypt(file.toString());
			String jsonString = "";
			try {
				// If reading fails, jsonString stays "" and new JSONArray("") throws a
				// JSONException, so the method returns an empty list.
				jsonString = ConnectServerObject.readInputStream(inputStream);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			 try {
				JSONArray jsonArray = new JSONArray(jsonString);
				// Each group needs a name and a sub array; getString or getJSONArray throws on a
				// missing key, which ends the loop and keeps only the groups added before it.
				for (int key = 0; key < jsonArray.length(); key++) {
					JSONObject jsonObject = jsonArray.getJSONObject(key);
					String title = jsonObject.getString("name");
					JSONArray subArray = jsonObject.getJSONArray("sub");

					List<Map<String, String>> subMapList = new ArrayList<Map<String, String>>();
					if (title != null && subArray != null) {
						for (int subKey = 0; subKey < subArray.length(); subKey++) {
							Map<String, String> map = new HashMap<String, String>();
							JSONObject subJsonObject = subArray.getJSONObject(subKey);
							String TitleName = subJsonObject.getString("title");
							String Description = subJsonObject.getString("desc");
							if (TitleName != null && Description != null) {
								map.put("title", TitleName);
								map.put("desc", Description);
								subMapList.add(map);
							}
						}
					}
					// A group whose sub array yields no title and desc pairs is dropped.
					if (title != null && subMapList.size() > 0) {
						GuideObject guideObject = new GuideObject(title,subMapList);
						guideObjects.add(guideObject);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return guideObjects;
	}
	/**
	 * 将分隔符替换为换行，修剪后追加换行
	 */
	public static String stringFilter(String str) {
		// For example "a#*#b*=*c " becomes "a\r\nb\r\nc" after both replacements and the trim,
		// then "a\r\nb\r\nc\r\n"; an empty string becomes "\r\n" alone.
		String strTmp = str.replace("#*#", "\r\n");
		strTmp = strTmp.replace("*=*", "\r\n");
		return strTmp.trim()+"\r\n"; 
	}
	// ////////////////////////////////////////数据加载结束//////////////////////////////////////////

	// //////////////////////////////////////DOM节点解析开始//////////////////////////////////////////

	public static List<String> getXmlTagList(Document doc,String tag) {
		List<String> list = new ArrayList<String>(); 
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag); 
			for (int i = 0; i < nodeList.getLength(); i++) {
				// An element with no child node throws a NullPointerException here, which reaches
				// the caller; loadCityObject and loadSceneObject catch it and stop parsing.
				String strValue = nodeList.item(i).getFirstChild().getNodeValue();
				list.add(strValue); 
			}

		}
		return list;
	}

	public static List<SpotTypeClass> readSpotTypeClass(Document doc,
			String tag) {
		List<SpotTypeClass> list = new ArrayList<SpotTypeClass>(); 
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag); 
			for (int i = 0; i < nodeList.getLength(); i++) {
				SpotTypeClass mSpotTypeClass = new SpotTypeClass();
				try {
					// Each element's text is the spot count and its id attribute the spot type; an
					// element missing either, or not numeric, is logged and skipped.
					mSpotTypeClass.setSpotNumber(Integer
							.valueOf(nodeList.item(i).getFirstChild()
									.getNodeValue()));
					mSpotTypeClass.setSpotType(Integer.valueOf(nodeList.item(i).getAttributes().getNamedItem("id").getNodeValue()));
					list.add(mSpotTypeClass); 
				} catch (Exception mE) {
					mE.printStackTrace();
				}
			}
		}
		Collections.sort(list); 
		
		// 类型107移到列表末尾
		for (int i = 0; i < list.size(); i++) {
			// Only the first entry of type 107 moves to the end because of the break; for example
			// sorted types 101, 107, 103 become 101, 103, 107.
			if (list.get(i).getSpotType() == 107) {
				SpotTypeClass mSpotTypeClass = list.get(i); 
				list.remove(i); 
				list.add(mSpotTypeClass); 
				break;
			}

		}
		return list; 

	}

	public static String getXmlTag(Document doc, String tag) {
		String info = ""; 
		if (doc != null) {
			NodeList nodeList = doc.getElementsByTagName(tag);
			if (nodeList.getLength() > 0) {
				// Only the first match is read; with no match or a null document the result is "",
				// and a matching element with no child throws a NullPointerException.
				info = nodeList.item(0).getFirstChild().getNodeValue();        
				
			}
		}
		return info;                                                         //  返回得到的属性
	}

	// //////////////////////////////////////DOM节点解析结束//////////////////////////////////////////

}
