/*
 * Records one playback decision: the tour item just entered, the one before it, when the record
 * was made and how long it counts as recent. isInTimeWindow lets a caller compare a new record
 * with an earlier one to skip duplicates, and getSpeakText chooses what to say by classifying the
 * current item as city, scene or spot and by whether this is a first entry or a move from the
 * previous item.
 */
package com.alnora.scqcs.data;

import com.alnora.scqcs.MyApp;
import com.alnora.scqcs.service.GlobalParam;
import com.alnora.scqcs.trace.TracePointFilter;

public class PlayObject {

    private ITourData iTData = null;
    private ITourData iTDataLast = null;
    /**
     * Ids are copied at construction and stay -1 when the matching item is null.
     */
    private int iTourId=-1;
    private int iTourIdLast=-1;
    private long lPlayTime=-1;
    private long lPlayLimit=-1;

    private final int ISCITY=0;
    private final int ISSCENEWITHCHILD=1;
    private final int ISSCENEWITHOUTCHILD=2;
    private final int ISSPOT=3;

    public PlayObject(ITourData iTData, ITourData iTDataLast,long lPlayLimit){
        this.iTData=iTData;
        this.iTDataLast=iTDataLast;
        if (iTData!=null)
            this.iTourId=iTData.getTourId();
        if (iTDataLast!=null)
            iTourIdLast=iTDataLast.getTourId();
        this.lPlayLimit=lPlayLimit;
        // The time window starts when the object is created.
        lPlayTime=System.currentTimeMillis();
    }

    public boolean isInTimeWindow(PlayObject po){
        // True only when both current and previous ids match and fewer than this object's
        // lPlayLimit milliseconds have passed since this object was made; the other object's time
        // is not used.
        if ((po.iTourId==this.iTourId)&& (po.iTourIdLast==this.iTourIdLast)&& (timePassed()<lPlayLimit)) {
            return true;
        }
        return false;
    }

    private long timePassed(){
        long lCurrTime=System.currentTimeMillis();
        return lCurrTime-lPlayTime;
    }

    public boolean isSame(PlayObject po){
        // Compares only the current ids; the previous item and the time are ignored.
        if (po.iTourId==this.iTourId) {
            return true;
        }
        return false;
    }

    public String print(){
        // Times are shown in whole seconds.
        return  iTourId+" "+iTourIdLast+" "+timePassed()/1000+" "+lPlayLimit/1000;
    }

    public String getSpeakText(float fAppAutoMdePlayDist){
        String strText="";
        int iObjectType=getType(iTData);
        if (iTDataLast==null){
            switch (iObjectType){
                case ISCITY:
                    // The play distance is multiplied by 1000 before use, for example 1.5 becomes
                    // 1500.
                    strText= TracePointFilter.getInfoInCity(iTData,fAppAutoMdePlayDist*1000);
                    MyApp.saveLog("第一次进入了 ISCITY", "radiusnew.log");
                    break;
                case ISSCENEWITHCHILD:
                    strText= TracePointFilter.getInfoEnterScene(iTData);
                    MyApp.saveLog("第一次进入了  ISSCENEWITHCHILD", "radiusnew.log");
                    break;
                case ISSCENEWITHOUTCHILD:
                    MyApp.saveLog("第一次进入了  ISSCENEWITHOUTCHILD", "radiusnew.log");
                    break;
                case ISSPOT:
                    strText= TracePointFilter.getInfoEnterSpot(iTData);
                    MyApp.saveLog("第一次进入了  ISSPOT", "radiusnew.log");
                    break;
                default:
                    break;
            }
        }else{
            // Staying in the same item yields no text.
            if (iTData.getTourId()==iTDataLast.getTourId()){
                strText="";
            }else{
                MyApp.saveLog("切换了景点或者景区 "+iTData.getTourName(),"radiusnew.log");
                switch (iObjectType){
                    case ISCITY:
                        MyApp.saveLog("进入了 ISCITY","radiusnew.log");
                        // Entering a city speaks only when leaving a SceneObject, and the text is
                        // built from the scene being left, not from the city.
                        if (iTDataLast instanceof SceneObject){
                            strText= TracePointFilter.getInfoEnterCity(iTDataLast,fAppAutoMdePlayDist*1000);
                        }
                        break;
                    case ISSCENEWITHCHILD:

                        MyApp.saveLog("进入了  ISSCENEWITHCHILD","radiusnew.log");
                        strText= TracePointFilter.getInfoEnterScene(iTData);
                        break;
                    case ISSCENEWITHOUTCHILD:
                        MyApp.saveLog("进入了  ISSCENEWITHOUTCHILD","radiusnew.log");
                        break;
                    case ISSPOT:
                        strText= TracePointFilter.getInfoEnterSpot(iTData);
                        MyApp.saveLog("进入了  ISSPOT","radiusnew.log");
                        break;
                    default:
                        break;
                }
            }
        }
        return strText;
    }

    private int getType(ITourData iTData){
        // Anything that is neither a SceneObject nor a CityObject, null included, counts as a
        // spot.
        int iType=ISSPOT;
        if (iTData instanceof SceneObject){
            SceneObject so=(SceneObject) iTData;
            if (so.getScene_id()==GlobalParam.getInstance().getAppMainSceneId()){//主景区按城市处理
                iType=ISCITY;
            }else
                iType=ISSCENEWITHCHILD;
        }
        else if (iTData instanceof CityObject){
            iType=ISCITY;
        }
        return iType;
    }

    public ITourData getITourData(){
        return iTData;
    }

    public ITourData getITourDataLast(){
        return iTDataLast;
    }
}
