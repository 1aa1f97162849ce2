/*
 * Fetches the server domain from a fixed absolute URL, stores it when it looks usable, and
 * forwards every callback to an optional ApiCallListner. execute passes this object to APIcall as
 * the parse listener. APIcall then calls parseResponse on its worker thread and onSuccess or
 * onFail afterwards on the main thread.
 */
package com.app.i2ichanger.ApiCommunications.WebServices;

import android.content.Context;

import com.app.i2ichanger.ApiCommunications.APIcall;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.DomainInfo;
import com.app.i2ichanger.Model.IModel;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.interfaces.ApiCallListner;
import com.app.i2ichanger.interfaces.ApiParseListner;
import com.google.gson.Gson;

import java.util.HashMap;

public class GetDomainNameOperation implements ApiParseListner {

    private ApiCallListner apiCallListner;
    Context moContext;

    public GetDomainNameOperation(Context context, ApiCallListner apiCallListner) {
        moContext = context;
        this.apiCallListner = apiCallListner;
    }

    public void execute(HashMap<String, String> paramHash) {
        APIcall apiCall = new APIcall(moContext, this);  // pass interface
        // Because this URL contains "http", it skips APIcall's domain prefix. The package name
        // travels in the query string and also in the form body.
        String url = "https://api-host.example/get_updated_domain.php?pkg_name=" + moContext.getPackageName();
        apiCall.setPostValues(paramHash);
        apiCall.execute(url, APIcall.OPERATION_ID_GET_DOMAIN_NAME, this);  // execute webservice
    }

    @Override
    public void onStartLoading(int operation_id) {
        // The outer listener is optional, and each callback is forwarded only when one was given.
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
            // A null or empty body, as after a non-200 reply, returns null, which makes APIcall
            // call onFail.
            if (!Common.isEmpty(response)) {
                Gson gson = new Gson();
                DomainInfo  returnObj = gson.fromJson(response, DomainInfo.class);
                // iModel is set before the domain checks, so the parsed DomainInfo is returned and
                // reported as success even when no domain is saved.
                iModel = returnObj;
                String domainName = returnObj.getDomainName();
                if(!Common.isEmpty(domainName)){
                    // Only a value containing "http" is stored under domain_name. A bare host name
                    // without a scheme is ignored.
                    if(domainName.contains("http")){
                        SharedPreferenceSettings.getInstance(moContext).setInSharedPreference("domain_name",domainName);
                    }
                }
            }
        }catch (Exception e){
            // Malformed JSON is printed here, and iModel stays null.
            e.printStackTrace();
        }
        return iModel;
    }

    @Override
    public void onSuccess(int operation_id, IModel response) {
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
