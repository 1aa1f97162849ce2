/*
 * Builds the parameter maps for the three web service calls and starts the matching operation,
 * which routes results back to the caller's ApiCallListner. getInstance creates one shared
 * instance lazily and keeps the Context from its first call. Later calls return that instance and
 * ignore their argument.
 */
package com.app.i2ichanger.ApiCommunications;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.app.i2ichanger.ApiCommunications.WebServices.GetDomainNameOperation;
import com.app.i2ichanger.ApiCommunications.WebServices.GetIconPacksOperation;
import com.app.i2ichanger.ApiCommunications.WebServices.SilentLoginOperation;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.interfaces.ApiCallListner;

import java.util.HashMap;

public class ApiManager {

    private static ApiManager apiManager;
    Context moContext;
    public ApiManager(Context context){
        moContext = context;
    }

    public static ApiManager getInstance(Context context){
        if(apiManager==null){
            apiManager = new ApiManager(context);
        }
        return apiManager;
    }

    /**
     * Collects device and install details for the silent login. The referrer and advertising id
     * fall back to "" when they are not stored.
     */
    public void checkUser(ApiCallListner apiCallListner){
        SharedPreferenceSettings sharedPreferenceSettings = SharedPreferenceSettings.getInstance(moContext);
        String referral = sharedPreferenceSettings.getFromSharedPreference(SharedPreferenceSettings.REFFERER_VALUE);
        if(Common.isEmpty(referral)){
            referral = "";
        }
        String google_add_id = sharedPreferenceSettings.getFromSharedPreference("google_aid");
        if(Common.isEmpty(google_add_id)){
            google_add_id = "";
        }

        // If the package lookup fails, versionCode stays 0 and "0" is sent.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = moContext.getPackageManager().getPackageInfo(moContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        }catch (Exception e){
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("user_device_id", Common.getDeviceId(moContext));
        String serial = Common.getSerialNumber();
        hashMap.put("user_serial_no", serial);
        // APIcall adds the stored country_code preference on its own when it is set. Whether this
        // "" entry, like the "" fallbacks below, reaches the server depends on APIcall's
        // Common.isEmpty check.
        hashMap.put("country_code", "");
        hashMap.put("version_code", "" + versionCode);
        hashMap.put("device_os", Build.VERSION.RELEASE);
        hashMap.put("device_model", Build.MODEL);
        hashMap.put("referrer", referral);
        hashMap.put("google_aid", google_add_id);

        SilentLoginOperation silentLoginOperation = new SilentLoginOperation(moContext,apiCallListner);
        silentLoginOperation.execute(hashMap);
    }

    /**
     * Sends an empty map, so only the fields APIcall adds itself go out.
     */
    public void getIconPacksList(ApiCallListner apiCallListner){
        HashMap<String, String> hashMap = new HashMap<>();
        GetIconPacksOperation getIconPacksOperation = new GetIconPacksOperation(moContext,apiCallListner);
        getIconPacksOperation.execute(hashMap);
    }

    /**
     * Only the device OS and model are added. The operation posts to a fixed absolute URL, so it
     * does not depend on a stored domain.
     */
    public void getDomainName(ApiCallListner apiCallListner){
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("device_os", Build.VERSION.RELEASE);
        hashMap.put("device_model", Build.MODEL);
        GetDomainNameOperation getDomainNameOperation = new GetDomainNameOperation(moContext,apiCallListner);
        getDomainNameOperation.execute(hashMap);
    }
}
