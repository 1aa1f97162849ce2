/*
 * Requests the icon pack list through APIcall on a path relative to the stored domain. It caches
 * the raw reply when the reply reports success and forwards callbacks to an optional
 * ApiCallListner.
 */
package com.app.i2ichanger.ApiCommunications.WebServices;

import android.content.Context;

import com.app.i2ichanger.ApiCommunications.APIcall;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.IModel;
import com.app.i2ichanger.Model.IconPckInfo;
import com.app.i2ichanger.interfaces.ApiCallListner;
import com.app.i2ichanger.interfaces.ApiParseListner;
import com.google.gson.Gson;

import java.util.HashMap;

public class GetIconPacksOperation implements ApiParseListner {

    private ApiCallListner apiCallListner;
    Context moContext;

    public GetIconPacksOperation(Context context, ApiCallListner apiCallListner) {
        moContext = context;
        this.apiCallListner = apiCallListner;
    }

    public void execute(HashMap<String, String> paramHash) {
        APIcall apiCall = new APIcall(moContext, this);  // pass interface
        // This path has no "http", so APIcall prefixes it with Common.getDomainName.
        String url = "APIs/v1/get_icon_packs.php";
        apiCall.setPostValues(paramHash);
        apiCall.execute(url, APIcall.OPERATION_ID_GET_DATA, this);  // execute webservice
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
            // After a non-200 reply the response is null and Gson returns null for it, so null
            // goes back and APIcall calls onFail.
            Gson gson = new Gson();
            IconPckInfo returnObj = gson.fromJson(response, IconPckInfo.class);
            iModel = returnObj;
            // The raw JSON string is cached under ICON_PACKS_LIST_RESPONSE, not the parsed object,
            // and only when result is true. A reply whose result is false or missing is still
            // returned and reported through onSuccess, but it leaves the cache unchanged.
            if(returnObj!=null && returnObj.getResult()!=null && returnObj.getResult()){
                SharedPreferenceSettings.getInstance(moContext).setInSharedPreference(SharedPreferenceSettings.ICON_PACKS_LIST_RESPONSE,response);
            }
        }catch (Exception e){
        }
        // A JSON parse error leaves iModel null, and the empty catch does not log it.
        return iModel;
    }

    @Override
    public void onSuccess(int operation_id, IModel response) {
        // Forwards only when a listener was given. Nothing is written here, because caching
        // already happened in parseResponse.
        if (apiCallListner != null) {
            apiCallListner.onSuccess(operation_id, response);
        }
    }

    @Override
    public void onFail(int operation_id, IModel response) {
        if (apiCallListner != null) {
            apiCallListner.onFail(operation_id, response);
        }
    }
}
