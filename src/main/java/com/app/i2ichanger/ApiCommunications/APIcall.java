/*
 * Sends one form-encoded POST per request on a background AsyncTask and reports the outcome to an
 * ApiParseListner. execute resolves the URL, calls onStartLoading and starts CallApiExecute.
 * doInBackground builds the form from the caller's post values, stored preferences, package and
 * device data and a time-based signature, then posts it with OkHttp. The reply body goes to the
 * listener's parseResponse on the worker thread. onPostExecute then calls onSuccess when a model
 * came back and onFail otherwise. Call setPostValues before execute, because the task reads the
 * postValues field when it runs.
 */
package com.app.i2ichanger.ApiCommunications;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.IModel;
import com.app.i2ichanger.SplashActivity;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.app.i2ichanger.interfaces.ApiParseListner;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class APIcall {
    public static int OPERATION_ID_GET_DATA = 100000;
    public static int OPERATION_ID_SUBMIT_TOKEN = 100001;
    public static int OPERATION_ID_CHECK_USER = 100000;
    public static int OPERATION_ID_GET_DOMAIN_NAME = 99999;

    Context moContext;
    /**
     * Extra form fields for the next request. The field starts as an empty map, and setPostValues
     * may replace it or set it to null, in which case only the standard fields are sent.
     */
    HashMap<String, String> postValues = new HashMap<String, String>();
    private ApiParseListner apiParseListner;
    private CallApiExecute callApiExecute;
    private int operationCode;
    private String url;

    public APIcall(Context context, ApiParseListner apiCallListner) {
        moContext = context;
        apiParseListner = apiCallListner;
    }

    public void setPostValues(HashMap<String, String> hashMap) {
        this.postValues = hashMap;
    }

    /**
     * str is either a full URL or a path relative to the stored domain. The listener passed here
     * replaces the one given to the constructor and receives every callback for this request.
     */
    public void execute(String str, int operation_id, ApiParseListner apiCallListner) {
        operationCode = operation_id;
        // relative paths are resolved against the stored domain
        if (!str.contains("http")) {
            // For example "APIs/v1/check_user.php" has no "http", so it is appended to
            // Common.getDomainName with no separator added. Any string containing "http" anywhere
            // is used unchanged.
            url = Common.getDomainName(moContext) + str;
        } else
            url = str;
        apiParseListner = apiCallListner;
        apiParseListner.onStartLoading(operationCode);
        callApiExecute = new CallApiExecute();
        // Before Honeycomb, plain execute already ran tasks in parallel. Later versions serialize
        // it, so the thread pool executor is named to let several requests run at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            callApiExecute.execute();
        else
            callApiExecute.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class CallApiExecute extends AsyncTask<String, String, IModel> {

        String errorMsg = "Offers not found";

        @Override
        protected void onPreExecute() {
        }

        /**
         * Getting Response From URL
         */
        protected IModel doInBackground(String... str) {
            IModel iModelObj = null;

            SharedPreferenceSettings sharedPreferenceSettings = SharedPreferenceSettings.getInstance(moContext);

            String userAgent = System.getProperty("http.agent");
            Logger.i("userAgent", "userAgent:::" + userAgent);

            // SilentLoginOperation.onSuccess writes u_id, so requests made before the first
            // successful check go out without user_id.
            String u_id = sharedPreferenceSettings.getFromSharedPreference("u_id");

            FormBody.Builder formBody = new FormBody.Builder();
            formBody.add("pkg_name", moContext.getPackageName());
            if (!Common.isEmpty(u_id)) {
                formBody.add("user_id", u_id);
            }

            // APIcall passes each key and value through Common.isEmpty, and only entries that
            // check accepts are added.
            if (postValues != null) {
                Iterator<String> postparams = postValues.keySet().iterator();

                while (postparams.hasNext()) {
                    String key = postparams.next();
                    if (!Common.isEmpty(key)) {
                        // A failure on one entry is logged, and the loop moves on to the remaining
                        // keys.
                        try {
                            String value = postValues.get(key);
                            if (!Common.isEmpty(value)) {
                                formBody.add(key, value);
                            }
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                        }
                    }
                }
            }
            // SilentLoginOperation.onSuccess stores these three preferences, and each is sent only
            // when set. The stored deactivate_category_id goes out under the name
            // deactivate_cat_ids.
            String deactivate_category_id = sharedPreferenceSettings.getFromSharedPreference("deactivate_category_id");
            if (!TextUtils.isEmpty(deactivate_category_id)) {
                formBody.add("deactivate_cat_ids", deactivate_category_id);
            }

            String country_id = sharedPreferenceSettings.getFromSharedPreference("country_id");
            if (!TextUtils.isEmpty(country_id)) {
                formBody.add("country_id", country_id);
            }

            String country_code = sharedPreferenceSettings.getFromSharedPreference("country_code");
            if (!TextUtils.isEmpty(country_code)) {
                formBody.add("country_code", country_code);
            }

            try {
                formBody.add("pkg_name", moContext.getPackageName());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If the package lookup throws, appVersion is simply left out of the form.
                PackageInfo packageInfo = moContext.getPackageManager().getPackageInfo(moContext.getPackageName(), 0);
                String appVersion = packageInfo.versionName;
                formBody.add("appVersion", appVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String deviceId = Common.getDeviceId(moContext);
            formBody.add("user_device_serial_no", deviceId);

            Calendar calendar = Calendar.getInstance();
            long timeInMillis = calendar.getTimeInMillis();
            formBody.add("time_in_millis", "" + timeInMillis);
            // The signature is the MD5 of the millisecond timestamp, the device id and
            // Common.getHashKey, joined in that order with no separators. The timestamp and device
            // id are also sent as plain fields.
            String s1 =  timeInMillis + deviceId+Common.getHashKey(moContext);
            formBody.add("app_secret_key", Common.md5(s1));

            FormBody body = formBody.build();
            Logger.i("CallApiExecute", "API Url:" + url);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connect and read each time out after 60 seconds. A new client is built for every
            // request.
            builder.connectTimeout(60000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(60000L, TimeUnit.MILLISECONDS);
            OkHttpClient client = builder.build();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = null;
            try {
                // This is a blocking call, which is why it runs only inside doInBackground.
                response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                String responseString = response.body().string();
                // Any status other than 200 raises the shared SplashActivity flag and passes null
                // to parseResponse. The operations in this package turn that null into a null
                // model, which ends in onFail.
                if (response.code() != 200) {
                    SplashActivity.unknown_host_error = true;
                    responseString = null;
                }
                Logger.i("CallApiExecute", "CallApiExecute Response " + responseString);
                // parseResponse runs here on the worker thread, so its preference writes happen
                // off the main thread.
                iModelObj = apiParseListner.parseResponse(operationCode, responseString);
            } catch (Exception e) {
                if (e instanceof UnknownHostException) {
                    SplashActivity.unknown_host_error = true;
                }
                Logger.i("CallApiExecute", "Exception Message:" + e.getMessage());
                e.printStackTrace();
            }
            return iModelObj;
        }

        /**
         * After completing background task
         * report the result to the listener
         **/
        protected void onPostExecute(IModel result) {
            // A null result covers non-200 replies, exceptions and parse failures alike, and
            // onFail always receives a null model.
            if (result != null) {
                apiParseListner.onSuccess(operationCode, result);
            } else {
                apiParseListner.onFail(operationCode, null);
            }
        }

        /***
         * Forward progress percentage to the listener
         */
        @Override
        protected void onProgressUpdate(String... values) {
            // values[0] must parse as an integer, or Integer.parseInt throws
            // NumberFormatException.
            if (apiParseListner != null)
                apiParseListner.onProgress(operationCode, Integer.parseInt(values[0]));
            super.onProgressUpdate(values);
        }

    }
}
