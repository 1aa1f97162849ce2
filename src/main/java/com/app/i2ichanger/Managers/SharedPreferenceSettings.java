/*
 * Wraps one preferences file named by FILE_NAME and offers typed get and set helpers for string,
 * boolean, int and long values. It also has fixed-key accessors for view, like and download
 * counters, live-wallpaper paths, a service flag and a custom icon switch. The public key
 * constants name the entries that callers read and write through the generic helpers. getInstance
 * builds one shared instance on first use, and every write goes through commit, so a setter
 * returns only after the write finishes. The generic helpers check for a missing preferences
 * object and fall back to null, false or 0, but the fixed-key accessors do not.
 */
package com.app.i2ichanger.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.i2ichanger.Util.Common;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Set;

public class SharedPreferenceSettings {

    /**
     * These counter keys are private, so callers reach them through the dedicated methods further
     * down rather than through a public constant.
     */
    private String PRE_VIEW_COUNT = "IS_VIEW_COUNT";
    private String PRE_CAT_VIEW_COUNT = "IS_CAT_VIEW_COUNT";
    private String PRE_LIKE_COUNT = "IS_LIKE_COUNT";
    private String PRE_UNLIKE_COUNT = "IS_UNLIKE_COUNT";
    private String PRE_DOWNLOAD_COUNT = "IS_DOWNLOAD_COUNT";
    /**
     * Unlike the other public keys this one is an instance field; needToStartService reads it with
     * a default of true.
     */
    public String NEED_TO_START_SERVICE = "NEED_TO_START_SERVICE";
    /**
     * Set by the first getInstance call and reused afterwards.
     */
    public static SharedPreferenceSettings sharedPref = null;
    public SharedPreferences moSharedPreferences;
    Context moContext;

    /**
     * The file is opened through the application context. MODE_MULTI_PROCESS is tried first, and
     * if that call throws, the file is opened again with MODE_PRIVATE alone. Either branch assigns
     * moSharedPreferences or lets the exception escape. FILE_NAME is static, so it is already set
     * here even though it is declared below.
     */
    public SharedPreferenceSettings(Context pContext) {
        moContext = pContext;
        try {
            moSharedPreferences = moContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE
                    | Context.MODE_MULTI_PROCESS);
        } catch (Exception e) {
            moSharedPreferences = moContext.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Only the context from the first call is used to build the instance; contexts passed on later
     * calls are ignored. The null test and assignment have no locking around them.
     */
    public static SharedPreferenceSettings getInstance(Context context) {
        if (sharedPref == null) {
            sharedPref = new SharedPreferenceSettings(context);
        }
        return sharedPref;
    }

    /**
     * Read only when the constructor opens the file, so changing this field later has no effect on
     * an instance that already exists.
     */
    public static String FILE_NAME = "AppConfig";
    public static String IS_REFFERER_EVENT_SEND = "IS_REFFERER_EVENT_SEND1";

    public static String REFFERER_VALUE = "REFERRER_VALUE";
    public static String FIRST_INSTALLED_TIME = "FIRST_INSTALLED_TIME";
    public static String IS_FIRST_TIME_INSTALL = "is_first_time_install";
    public static String RATING_DIALOG_OPEN = "RatingDialogOpen";
    public static String NEED_TO_SHOW_TAG = "need_to_show_tag";
    public static String PREVIEW_WIDGET_URL = "preview_widget";

    public static String DISPLAY_PERMISSION_DIALOG_FIRST_TIME = "PermissionDialogFistTime";
    public static String IS_TOKEN_SUBMITTED = "IS_TOKEN_SUBMITTED";


    public static String USER_PROFILE_UPDATED = "user_profile_updated";

    public static String LAST_GENERATED_APP_NAME = "last_generated_app_name";
    public static String LAST_GENERATED_APP_ICON = "last_generated_app_icon";
    public static String LAST_GENERATED_PKG_NAME = "last_generated_pkg_name";


    public static String SESSION_REMOVED_TIME = "SessionRemovedTime";
    public static String REFER_DIALOG_OPEN = "ReferDialogOpen";
    public static String USER_COUNTER = "UsageCounter";

    public static String IS_ENABLE_NEW_STATUS = "IS_ENABLE_NEW_STATUS_NOTI";
    public static String IS_ENABLE_FOR_TIK_TOK = "IS_ENABLE_TIKTOK";
    public static String IS_TERMS_ACCEPTED = "IsTermsAccepted";

    public static String AD_VALUE = "AdValue";
    public static String AD_COUNT = "AdCount";

    public static String DISPLAY_HOW_TO_USE = "DisplayedHowToUse";

    public static String CHAT_WIDTH = "chatWidth";



    public static String IMAGES_FOLDER_PATH = "images_folder";
    public static String VIDEO_FOLDER_PATH = "video_folder";
    public static String STATUS_FOLDER_PATH = "status_folder";

    public static String STATUS_SAVER_FOLDER_PATH = "WhatzApp Status Saver";
    public static String STATUS_SAVER_OLD_FOLDER_PATH = ".StatusSaver";


    public static String B_IMAGES_FOLDER_PATH = "b_images_folder";
    public static String B_VIDEO_FOLDER_PATH = "b_video_folder";
    public static String B_STATUS_FOLDER_PATH = "b_status_folder";
    public static String HINT_NEXT = "ForNext";
    public static String HINT_SELECT_IMAGE = "SelectImage";
    public static String HINT_SAVE_STATUS = "SaveStatus";
    public static String HINT_PERMISSION_ACCESS = "PermissionAccess";
    public static String HINT_INSTANT_STATUS = "ForInstantStatus";
    public static String HINT_SET_STATUS = "SetStatus";
    public static String HINT_SEND_FOR_STATUS = "SendForStatus";
    public static String ICON_PACKS_LIST_RESPONSE = "icon_packs_list_response";

    public static String APP_DATA = "app_data";

    public static String LIVE_WALL_PAPER_PATH = "live_wall_paper_path";
    public static String LIVE_WALL_PAPER_TEMP_PATH = "live_wall_paper_temp_path";

    public static String CUSTOM_XML_ICON_GENERATE = "custom_xml_icon_generate";

    public static final String AD_FLAG = "ad_flag";
    public static final String ADS_NATIVE_ENABLE = "ads_native_enable";
    public static final String OPEN_ADS_ENABLE = "admob_open_ads_enable";
    public static final String ADMOB_NATIVE_ID = "admob_native_id";
    public static final String ADMOB_BANNER_ID = "admob_banner_id";
    public static final String ADMOB_INTERSTITIAL_ID = "admob_interstitial_id";
    public static final String ADMOB_OPEN_ADS_ID = "admob_open_ads_id";
    public static final String FB_NATIVE_ID = "fb_native_id";
    public static final String FB_INTERSTITIAL_ID = "fb_interstitial_id";
    public static final String G_ID = "g_id";
    public static final String GOOGLE_ADVERT_ID = "google_aid";


    public static final String UNDER_MAINTENANCE = "under_maintenance";
    public static final String UPDATE_REDIRECTION_LINK = "update_redirect_link";
    public static final String NEED_TO_FORCE_UPDATE = "needToForceUpdate";
    public static final String IS_UPDATE_AVAILABLE = "is_update_available";
    public static final String NUMBER_OF_ADS_REQUEST = "number_of_ads_request";

    public static final String APP_HELP_VIDEO = "app_help_video";
    public static final String DEACTIVE_CATEGORY_ID = "deactivate_category_id";


    public static final String DOMAIN_NAME = "domain_name";
    public static final String COUNTRY_ID = "country_id";
    public static final String COUNTRY_CODE = "country_code";
    public static final String AD_FREQ_COUNT = "ad_freq_count";
    public static final String AD_FREQ_TIME = "ad_freq_time";
    public static final String AD_DISABLE = "ad_disable";
    public static final String APPLY_PLAYSTORE = "apply_playstore";

    public static final String IS_APP_OPTION_UNLOCK = "is_app_option_unlock";
    public static final String IS_GALLERY_UNLOCK = "is_gallery_unlock";

    public static final String VERSION_CODE = "version_code";
    public static final String VERSION_UPDATE_MSG = "version_update_msg";

    public static final String SHOW_FB_INTERSTITIAL = "show_fb_interstitial";
    public static final String SHARE_TEXT = "share_text";
    public static final String RATE_TEXT = "rate_text";
    public static final String EMAIL_ID = "email_id";
    public static final String PRIVACY_URL = "privacy_url";
    public static final String IS_SHARE_DIALOG_DISPLAYED = "share_dialog_displayed";
    public static final String LAST_CHECK_USER_API_CALL = "last_check_user_api_call";
    public static final String AD_TIME_INTERVAL = "ad_time_interval";
    public static final String AD_CLICK_INTERVAL = "ad_click_interval";
    public static final String IS_USER_PRO = "is_user_pro";
    public static final String TOTAL_AD_COUNT_IN_SESSION = "total_ad_count_in_session";
    public static final String NEED_TO_SHOW_ADS = "need_to_show_ads";
    public static final String NEED_TO_SHOW_REWARD_GALLERY = "need_to_show_reward_gallery";
    public static final String NEED_TO_SHOW_REWARD_APPS = "need_to_show_reward_apps";
    public static final String SHOW_SHORTCUT_PERMISSION = "show_shortcut_permission";
    public static final String CUSTOM_AD_ENABLE = "custom_ad_enable";
    public static final String CUSTOM_AD_TITLE = "custom_ad_title";
    public static final String CUSTOM_AD_IMG_URL = "custom_ad_img_url";
    public static final String CUSTOM_AD_VIDEO_URL = "custom_ad_video_url";
    public static final String CUSTOM_AD_REDIRECT = "custom_ad_redirect";

    public static final String PROFILE_PIC = "profile_pic";
    public static final String U_ID = "u_id";
    public static final String USER_NAME = "user_name";

    public static final String ADX_INTERSTITIAL_ENABLE = "adx_interstitial_enable";
    public static final String ADX_BANNER_ENABLE = "adx_banner_enable";
    public static final String ADX_BANNER_ID = "adx_banner_id";
    public static final String ADX_INTERSTITIAL_ID = "adx_interstitial_id";
    public static final String ADX_REWARDED_ID = "adx_rewarded_id";
    public static final String ADMOB_REWARDED_ID = "admob_rewarded_id";
    public static final String ADX_SPLASH_ID = "adx_splash_id";
    public static final String ADX_SPLASH_ENABLE = "adx_splash_enable";


    public static final String START_ADS_SKIP_TIME = "start_ads_skip_time";
    public static final String SHOW_START_UP_ADS = "ad_splash";
    public static final String CUSTOM_ADS = "custom_ads";
    public static final String IS_INAPP_ACTIVE_TEST = "is_inapp_active_test";
    public static final String HAS_NAVIGATION_BAR = "HasNavigationbar";


    /**
     * A null value is skipped, so this method cannot clear or overwrite an entry with null; the
     * earlier value stays. Nothing is written when the preferences object is null.
     */
    public void setInSharedPreference(String key, String value) {
        if (moSharedPreferences != null) {
            if (value != null) {
                SharedPreferences.Editor editor = moSharedPreferences.edit();
                editor.putString(key, value);
                editor.commit();
            }
        }
    }



    /**
     * Returns null both when the key was never stored and when there is no preferences object, so
     * callers cannot tell those cases apart.
     */
    public String getFromSharedPreference(String key) {
        if (moSharedPreferences != null) {
            return moSharedPreferences.getString(key, null);
        }

        return null;
    }

    /**
     * Writes and commits at once. Several flags set in a row each pay for their own commit.
     */
    public void setInSharedPreferenceBoolean(String key, boolean value) {
        if (moSharedPreferences != null) {
            SharedPreferences.Editor editor = moSharedPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }


    /**
     * The false default means an absent key and a stored false read the same.
     */
    public boolean getFromSharedPreferenceBoolean(String key) {
        if (moSharedPreferences != null) {
            return moSharedPreferences.getBoolean(key, false);
        }

        return false;

    }

    /**
     * Stores the int under the given key and commits right away.
     */
    public void setInSharedPreferenceInt(String key, int value) {
        if (moSharedPreferences != null) {
            SharedPreferences.Editor editor = moSharedPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    /**
     * Returns 0 for an absent key, for a stored 0, and when there is no preferences object.
     */
    public int getFromSharedPreferenceInt(String key) {
        if (moSharedPreferences != null) {
            return moSharedPreferences.getInt(key, 0);
        }
        return 0;
    }


    /**
     * Stores the long under the given key and commits right away.
     */
    public void setInSharedPreferenceLong(String key, long value) {
        if (moSharedPreferences != null) {
            SharedPreferences.Editor editor = moSharedPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }


    /**
     * Returns 0 when the key is absent, just like a stored 0.
     */
    public long getFromSharedPreferenceLong(String key) {
        if (moSharedPreferences != null) {
            return moSharedPreferences.getLong(key, 0);
        }
        return 0;
    }

    /**
     * Puts every entry of the map into one editor and commits once, so the batch is written
     * together. For example, a map {ad_flag: "1", domain_name: "x"} sets both keys in a single
     * commit and replaces their old values. The map must not be null, because keySet is called on
     * it.
     */
    public void setValuesInPreference(LinkedTreeMap<String, String> data){
        if (moSharedPreferences != null)
        {
            SharedPreferences.Editor editor = moSharedPreferences.edit();
            Set<String> keys = data.keySet();
            for(String key : keys){
                editor.putString(key,data.get(key));
            }
            editor.commit();
        }
    }


    /**
     * Reads the temporary live-wallpaper path. In this class the value can be stored only through
     * the generic string setters, with LIVE_WALL_PAPER_TEMP_PATH as the key.
     */
    public String getVideoLiveWallpaperPathTemp(){
        if (moSharedPreferences != null) {
            return moSharedPreferences.getString(LIVE_WALL_PAPER_TEMP_PATH, null);
        }
        return null;
    }

    /**
     * Returns the saved live-wallpaper path, or null when it has not been stored or there is no
     * preferences object.
     */
    public String getVideoLiveWallpaperPath(){
        if (moSharedPreferences != null) {
            return moSharedPreferences.getString(LIVE_WALL_PAPER_PATH, null);
        }
        return null;
    }


    /**
     * The counter accessors skip the null check and use moSharedPreferences directly. They rely on
     * the constructor having assigned it. Counts are kept as strings exactly as the caller passes
     * them.
     */
    public void setViewCount(String pCount) {
        moSharedPreferences.edit().putString(PRE_VIEW_COUNT, pCount).commit();
    }

    /**
     * Returns an empty string rather than null when nothing is stored, unlike
     * getFromSharedPreference.
     */
    public String getViewCount() {
        return moSharedPreferences.getString(PRE_VIEW_COUNT, "");
    }


    /**
     * Category view count, kept as a string under its own private key.
     */
    public void setCatViewCount(String pCount) {
        moSharedPreferences.edit().putString(PRE_CAT_VIEW_COUNT, pCount).commit();
    }

    public String getCatViewCount() {
        return moSharedPreferences.getString(PRE_CAT_VIEW_COUNT, "");
    }


    /**
     * Like count, stored as a string.
     */
    public void setLikeCount(String pCount) {
        moSharedPreferences.edit().putString(PRE_LIKE_COUNT, pCount).commit();
    }

    public String getLikeCount() {
        return moSharedPreferences.getString(PRE_LIKE_COUNT, "");
    }


    /**
     * Unlike count, stored as a string.
     */
    public void setUnLikeCount(String pCount) {
        moSharedPreferences.edit().putString(PRE_UNLIKE_COUNT, pCount).commit();
    }

    public String getUnLikeCount() {
        return moSharedPreferences.getString(PRE_UNLIKE_COUNT, "");
    }

    /**
     * Download count, stored as a string.
     */
    public void setDownloadCount(String pCount) {
        moSharedPreferences.edit().putString(PRE_DOWNLOAD_COUNT, pCount).commit();
    }

    public String getDownloadCount() {
        return moSharedPreferences.getString(PRE_DOWNLOAD_COUNT, "");
    }




    /**
     * Defaults to true, so the answer stays yes until setStartServiceValue(false) is committed.
     */
    public boolean needToStartService(){
       return moSharedPreferences.getBoolean(NEED_TO_START_SERVICE,true);
    }

    /**
     * Commits the flag at once; passing true returns it to the same state as a key that was never
     * written.
     */
    public void setStartServiceValue(boolean enable){
        moSharedPreferences.edit().putBoolean(NEED_TO_START_SERVICE,enable).commit();
    }

    /**
     * A missing entry is read as "0" before Common.isStringValueEnable makes the decision, so the
     * flag depends on what that helper returns for "0".
     */
    public boolean need_custom_xml_icon_generate(){
        return Common.isStringValueEnable(moSharedPreferences.getString(CUSTOM_XML_ICON_GENERATE,"0"));
    }
}
