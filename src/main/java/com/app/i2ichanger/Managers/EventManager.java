/*
 * Replaces spaces with underscores in an event's label and key, writes the event to the log, and
 * sends it to the application's analytics object. When a key is given, the event also goes to
 * Flurry as a one-entry map. Any exception thrown while sending is caught and its stack trace
 * printed, so callers never see a failure.
 */
package com.app.i2ichanger.Managers;

import android.os.Bundle;
import android.text.TextUtils;

import com.app.i2ichanger.IconChangerApplication;
import com.app.i2ichanger.Util.Logger;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class EventManager {

    public static   String ATR_KEY_OPEN_ACTIVITY = "Open_Screen";
    public static   String ATR_KEY_GENERATE_ICON = "Generate_Icon";
    public static   String ATR_KEY_ICON_SELECTION = "Icon_Selection";
    public static   String ATR_KEY_SHAPE_SELECTION = "Shape_Selection";
    public static   String ATR_KEY_MAIN_BANNER = "main_banner";
    public static   String ATR_KEY_DETAILS_FB_ADS = "Ads_On_Generate";
    public static   String ATR_KEY_RESULT = "OnActivityResult";


    public static   String LBL_Advertise = "Advertise";
    public static   String LBL_DETAIL_PAGE = "Detail_Page";
    public static   String LBL_WIDGET_PAGE = "Widget_Page";


    /**
     * With a null or empty key, the label is sent with an empty bundle and nothing goes to Flurry.
     * For example, sendEvent("Detail Page", "Icon Selection", "Red") sends label Detail_Page with
     * Icon_Selection=Red to both services.
     */
    public static void sendEvent(String pLable, String pKey, String pValue){
        if(!TextUtils.isEmpty(pKey)){
            pKey = pKey.replaceAll(" ","_");
        }
        if(!TextUtils.isEmpty(pLable)){
            pLable = pLable.replaceAll(" ","_");
        }
        Logger.e("EventManager","sendEvent Lable:"+pLable+ " :: Key:"+pKey+ " :: Value:"+pValue);
        try{
            // The empty-key test runs after normalisation, but a key made only of spaces is
            // already non-empty, so it takes the keyed path as underscores.
            if(TextUtils.isEmpty(pKey)){
                Bundle bundleevent = new Bundle();
                IconChangerApplication.getApplication().getFirebaseAnalytics().logEvent(pLable, bundleevent);
            }else {
                // This check guards only the bundle call; the Flurry call below runs whether or
                // not the application is null.
                if(IconChangerApplication.getApplication() != null){
                    Bundle bundleevent = new Bundle();
                    bundleevent.putString(pKey,pValue);
                    IconChangerApplication.getApplication().getFirebaseAnalytics().logEvent(pLable, bundleevent);
                }

                Map<String, String> eventMap = new HashMap<>();
                eventMap.put(pKey, pValue);
                FlurryAgent.logEvent(pLable,eventMap);



            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

}
