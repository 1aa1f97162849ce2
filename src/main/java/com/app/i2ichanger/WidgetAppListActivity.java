/*
 * Serves as the entry point for creating a home-screen shortcut. onCreate starts an animated
 * title. It either fetches an app-open ad, passing this activity as the manager's close listener,
 * or calls onAdClosed after one second. onAdClosed opens AppListActivity for result with
 * isFromShortCut set. onActivityResult turns the chosen app into a shortcut result that launches
 * WidgetRedirectActivity with its package name. It returns that result to the caller, broadcasts
 * the same data and logs the outcome.
 */
package com.app.i2ichanger;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;

import com.app.i2ichanger.AdsModule.AdsModule;
import com.app.i2ichanger.AdsModule.AppOpenManager;
import com.app.i2ichanger.ApiCommunications.ApiManager;
import com.app.i2ichanger.Managers.EventManager;
import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Model.IModel;
import com.app.i2ichanger.Util.Common;
import com.app.i2ichanger.Util.Logger;
import com.app.i2ichanger.Util.TextAnimation.htextview.HTextView;
import com.app.i2ichanger.Util.TextAnimation.htextview.HTextViewType;
import com.app.i2ichanger.interfaces.ApiCallListner;

import java.util.Calendar;

public class WidgetAppListActivity extends BaseActivity implements AppOpenManager.InterStitialAdCloseListner{

    private Handler handler=new Handler();
    /**
     * Created only when open ads are enabled and an ad id is stored; otherwise it stays null.
     */
    private AppOpenManager appOpenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so earlier screens are dealt with before this one sets up
        // its layout.
        Common.finishAllActivities(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_app_screen);
        IconChangerApplication.resetRatingValue();
        AdsModule.clearObjects();
        final HTextView hTextView=findViewById(R.id.text);
        // Loads the asset font and starts the line animation after 500 ms. Failures, such as a
        // missing font file, are swallowed so the shortcut flow goes on.
        hTextView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Typeface myTypeFace = Typeface.createFromAsset(getAssets(), "fonts/LCALLIG.TTF");//font is in assets folder
                    hTextView.setTypeface(myTypeFace, Typeface.BOLD_ITALIC);
                    hTextView.setAnimateType(HTextViewType.LINE);
                    hTextView.animateText(getResources().getString(R.string.app_name)); // animate
                }catch (Error er){

                }catch (Exception er){

                }
            }
        }, 500);
        SharedPreferenceSettings sharedPreferenceSettings=SharedPreferenceSettings.getInstance(this);
        String openAdsEnable=sharedPreferenceSettings.getFromSharedPreference("admob_open_ads_enable");

        boolean isAdmobOpenAdsEnable=false;
        // Only the exact string "1" enables open ads; any other stored value leaves them off.
        if(!Common.isEmpty(openAdsEnable) && openAdsEnable.equals("1")){
            isAdmobOpenAdsEnable=true;
        }

        String openAdsId=sharedPreferenceSettings.getFromSharedPreference("admob_open_ads_id");
        // Both the flag and a non-empty ad id are needed. In the other branch the list screen
        // opens after a fixed one-second delay without any ad.
        if(isAdmobOpenAdsEnable && !Common.isEmpty(openAdsId)){
            appOpenManager=new AppOpenManager((IconChangerApplication)getApplication(),WidgetAppListActivity.this);
            appOpenManager.fetchAd();
        }else {
            // No open ad: continue to the app list after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onAdClosed();
                }
            },1000);
        }
        // Runs on both ad paths; its callbacks only log, so the result never changes this screen's
        // flow.
        checkUser();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 is the request code used in onAdClosed when the app list is opened.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                //Getting the results from the AppListActivity
                Bundle bundle = data.getExtras();
                String app_name="";
                Bitmap bmp = null;
                String pkg_name="";
                // The icon comes from the "icon" extra first, then from the application's icon
                // field. With neither, the screen finishes without setting a result, so the caller
                // gets RESULT_CANCELED.
                if(bundle!=null && bundle.containsKey("icon")) {
                    bmp = (Bitmap) bundle.get("icon");
                }else if(IconChangerApplication.getApplication()!=null && IconChangerApplication.getApplication().icon!=null){
                    bmp=IconChangerApplication.getApplication().icon;
                }else {
                    finish();
                    return;
                }
                // A missing name or package becomes an empty string rather than null.
                if(bundle!=null) {
                    app_name = bundle.getString("app_name", "");
                    pkg_name = bundle.getString("pkg_name", "");
                }

                // The bitmap is scaled to the platform's app icon size, without filtering, before
                // it is stored as the shortcut icon.
                int imgSize=(int)getResources().getDimension(android.R.dimen.app_icon_size);

                Intent shortcutIntent=new Intent(getApplicationContext(),WidgetRedirectActivity.class);
                // The action set next joins pkg_name with the current time in milliseconds. Two
                // shortcuts for the same package therefore carry intents with different actions
                // and are not treated as equal.
                shortcutIntent.putExtra("pkg_name",pkg_name);
                // Unique action per shortcut intent
                shortcutIntent.setAction(pkg_name+"_"+ Calendar.getInstance().getTimeInMillis());

                // Then, set up the container intent (the response to the caller)
                Intent intent = new Intent();
                // Uses the EXTRA_SHORTCUT_* extras of the shortcut-creation result that is
                // returned to the launcher.
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
                        .putExtra(Intent.EXTRA_SHORTCUT_NAME, app_name)
                        .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(bmp,imgSize,imgSize,false));

                // The result must be set before finish for the caller to receive it; the code
                // after finish still runs in this call.
                setResult(RESULT_OK, intent);
                finish();

                // Also send broadcast event to receivers for shortcut create operation done!
                Intent receivedShortcutIntent = new Intent(IconChangerApplication.ACTION_SHORTCUT_ADDED_CALLBACK);
                // A recycled bitmap is left out of the broadcast, while the name and package are
                // always sent.
                if(bmp!=null && !bmp.isRecycled()) {
                    receivedShortcutIntent.putExtra("icon", bmp);
                }
                receivedShortcutIntent.putExtra("app_name", app_name);
                receivedShortcutIntent.putExtra("pkg_name", pkg_name);
                sendBroadcast(receivedShortcutIntent);
                EventManager.sendEvent(EventManager.LBL_WIDGET_PAGE, EventManager.ATR_KEY_RESULT, "Success");
            }else{
                // Any result other than RESULT_OK is logged as a user return, and the screen
                // closes with no result set.
                EventManager.sendEvent(EventManager.LBL_WIDGET_PAGE, EventManager.ATR_KEY_RESULT, "UserReturn");
                finish();
            }
        }
    }
    @Override
    public void onAdClosed() {
        try {
            Intent appListIntent = new Intent(this, AppListActivity.class);
            appListIntent.putExtra("isFromShortCut",true);
            startActivityForResult(appListIntent, 1111);
        }catch (Error er){

        }catch (Exception e){

        }
    }

    private void checkUser(){
        ApiManager.getInstance(IconChangerApplication.getApplication()).checkUser(new ApiCallListner() {
            @Override
            public void onStartLoading(int requestId) {
                Logger.i("checkUser","WidgetAppList checkUser ::: onStartLoading");
            }

            @Override
            public void onSuccess(int requestId, IModel response) {
                Logger.i("checkUser","WidgetAppList checkUser ::: onSuccess");
            }

            @Override
            public void onProgress(int requestId, int progress) {

            }

            @Override
            public void onFail(int requestId, IModel fail) {
                Logger.i("checkUser","WidgetAppList checkUser ::: onFail");
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back is ignored, so the user cannot leave while the flow is pending.
        return;
    }

}
