/*
 * Holds a city's id, name, coordinates, play status and spoken introduction behind the ITourData
 * interface, with most other interface methods returning fixed values such as 0, "", null or
 * false. getTtsBrief builds and caches a default introduction from the name when none has been
 * set.
 */
package com.alnora.scqcs.data;

import com.alnora.scqcs.service.GeoCoordinate;

/*
 * 城市信息对象
 */
public class CityTipObject implements  ITourData
{
	/**
	 * Codes for playStatus, stored through setPlayStatus, which accepts any int without checking
	 * it against them.
	 */
	public static final int Wait_Play = 100;
	public static final int Already_Play = 101;
	
	private int playStatus = Already_Play;
	
	
	
	
	public int getPlayStatus() {
		return playStatus;
	}

	public void setPlayStatus(int playStatus) {
		this.playStatus = playStatus;
	}

 private int id =-1;
 private String name ="";
 private String strTtsBrief="";
 /**
  * 999 lies outside every valid latitude and longitude, so reading back 999 means the setter was
  * never called.
  */
 private double latitude = 999;
 private double longitude = 999;
 /**
  * Neither parent field has a setter, so getParentId and getParentType return -1 for every
  * instance.
  */
 private int parentSceneId = -1;
 private int parentSceneType = -1;
 
 
 
 @Override
  public int getTourId() {
	return this.id;
}
 @Override
 public String getTourName() {
		return this.name;
	}
 @Override
 public double getTourLat() {
	 
		return this.latitude;
	}
 @Override
 public double getTourLng() {
     return this.longitude;
	}
  @Override
	public String getThumbPath() {
		return "";
	}
 
  @Override
	public String getThumbName() {
		return "";
	}
  @Override
	public double getTourScore() {
	return 0;
	}
  
  @Override
	public int getTourType() {
		return 0;
	}
  @Override
	public int getTourDataType() {
		  return 0;
		}

  
  @Override
	public boolean isAudio() {
		return false;
	}
  @Override
	public String getAudioPath() {
		 return null;
	 }

  @Override
	public String getTtsBrief() {
		 // The generated text is stored in strTtsBrief, so it keeps the name from the first call
		 // even if setName runs later; only resetting the brief to "" makes it rebuild.
		 if(strTtsBrief.equals(""))
		 {
			 strTtsBrief="欢迎使用"+getTourName()+"导游系统，您目前不在"+getTourName()+"，自动导游会在您到达后开启";
		 }
		 return strTtsBrief;
	 }
  @Override
	public int getMinZoom() {
		 return 0;
	 }
 @Override
	public int getMaxZoom() {
		 return 0;
	   }
 
 @Override
	public int getLabelZoom() {
		 return 0;
	}
 
 @Override
	public int getToSelfDistance() {
		 return 0;
	}
 
 @Override
	public double getTourRadius() {
	 return 0;
	}
 
 @Override
	public void setTourRadius(double value) {
	}
 
 
 
 /**
  * 设置语音文字介绍
  * @param str 文字内容
  */
 public void setTtsBried(String str)
 {
	 // An empty string makes the next getTtsBrief call generate the default text again.
	 this.strTtsBrief=str;
 }
 
 
 @Override
 public int getId() {
	return id;
}
 
 public void setId(int id) {
	this.id = id;
}
 
 public String getName() {
	return name;
}
 
 public void setName(String name) {
	this.name = name;
}
 
 public double getLatitude() {
	return latitude;
}
 
 public void setLatitude(double latitude) {
	this.latitude = latitude;
}
 
 public double getLongitude() {
	return longitude;
}
 
 public void setLongitude(double longitude) {
	this.longitude = longitude;
}

 @Override
	public int getParentType() {
		return parentSceneType;
	}
  
  // 对应父景点或者城市ID
	@Override
	public int getParentId() {
		return parentSceneId;
	}
	
	@Override
	public boolean isPlay() {
		return false;
	}
	@Override
	public boolean isTrueAudio() {
		return false;
	}
@Override
public GeoCoordinate getGeoCoordinate() {
	return null;
}
@Override
public String getLabelPath() {
	return "";
}
@Override
public String getIconPath() {
	return null;
}
@Override
public String getSelectIconPath() {
	return null;
}
}
