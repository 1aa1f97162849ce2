/*
 * Runs the check_user request through APIcall. On success it saves the returned user details to
 * preferences and then notifies an optional ApiCallListner. APIcall reads back the saved u_id,
 * country_code, country_id and deactivate_category_id and attaches them to every later request, so
 * this call shapes what other requests send. Both parseResponse overloads parse into UserInfo, and
 * the one-argument form reaches the same preference writes in onSuccess.
 */
package com.app.i2ichanger.ApiCommunications.WebServices;

import android.content.Context;

import com.app.i2ichanger.ApiCommunications.APIcall;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.IModel;
import com.app.i2ichanger.Model.UserInfo;
import com.app.i2ichanger.interfaces.ApiCallListner;
import com.app.i2ichanger.interfaces.ApiParseListner;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Calendar;
import java.util.HashMap;

public class SilentLoginOperation implements ApiParseListner {

    private ApiCallListner apiCallListner;
    Context moContext;

    public SilentLoginOperation(Context context, ApiCallListner apiCallListner) {
        moContext = context;
        this.apiCallListner = apiCallListner;
    }

    public void execute(HashMap<String, String> paramHash) {
        APIcall apiCall = new APIcall(moContext, this);  // pass interface
        // This path has no "http", so APIcall prefixes it with Common.getDomainName.
        String url = "APIs/v1/check_user.php";
        apiCall.setPostValues(paramHash);
        apiCall.execute(url, APIcall.OPERATION_ID_CHECK_USER, this);  // execute webservice
    }

    @Override
    public void onStartLoading(int operation_id) {
        if (apiCallListner != null) {
            apiCallListner.onStartLoading(operation_id);
        }
    }

    @Override
    public void onProgress(final int operation_id, int progress) {
        if (apiCallListner != null) {
            apiCallListner.onProgress(operation_id, progress);
        }
    }

    @Override
    public IModel parseResponse(int operation_id, String response) {
        IModel iModel = null;
        try {
            Gson gson = new Gson();
            // A null body gives a null model and therefore onFail. Parse errors are swallowed, and
            // iModel stays null.
            UserInfo returnObj = gson.fromJson(response, UserInfo.class);
            iModel = returnObj;
        }catch (Exception e){
        }
        return iModel;
    }

    /**
     * Applies a response string directly through onSuccess on the caller's thread, writing the
     * same preferences. An exception from parsing or onSuccess gives null.
     */
    public IModel parseResponse(String response) {
        IModel iModel = null;
        try {
            Gson gson = new Gson();
            UserInfo returnObj = gson.fromJson(response, UserInfo.class);
            iModel = returnObj;
            // If onSuccess throws after some writes, those writes remain even though null is
            // returned.
            onSuccess(APIcall.OPERATION_ID_CHECK_USER,iModel);
        }catch (Exception e){
            iModel = null;
        }
        return iModel;
    }

    @Override
    public void onSuccess(int operation_id, IModel response) {
        // The cast expects a UserInfo, which APIcall supplies because it passes the object
        // parseResponse returned.
        UserInfo userInfo = (UserInfo) response;
        SharedPreferenceSettings sharedPreferenceSettings = SharedPreferenceSettings.getInstance(moContext);
        // The cast requires getExtra to return a LinkedTreeMap at runtime, or a ClassCastException
        // is thrown before any other value is stored.
        sharedPreferenceSettings.setValuesInPreference((LinkedTreeMap) userInfo.getExtra());
        sharedPreferenceSettings.setInSharedPreference("u_id",userInfo.getUId());
        // Records the time of this successful check in epoch milliseconds.
        sharedPreferenceSettings.setInSharedPreferenceLong("last_check_user_api_call",Calendar.getInstance().getTimeInMillis());

        // APIcall later sends these three values as country_code, country_id and
        // deactivate_cat_ids.
        sharedPreferenceSettings.setInSharedPreference("country_code",userInfo.getCountry_code());
        sharedPreferenceSettings.setInSharedPreference("country_id",userInfo.getCountry_id());
        sharedPreferenceSettings.setInSharedPreference("deactivate_category_id",userInfo.getDeactivated_cat_ids());

        // The outer listener is notified only after every preference write, so it can read the new
        // values.
        if (apiCallListner != null) {
            apiCallListner.onSuccess(operation_id, response);
        }
    }

    @Override
    public void onFail(int operation_id, IModel response) {
        // A failure writes no preferences, so values from the last successful check stay in use.
        if (apiCallListner != null) {
            apiCallListner.onFail(operation_id, response);
        }
    }
}
