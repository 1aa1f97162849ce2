/*
 * Carries an advertisement's title, image, redirect target and video address, and chooses where
 * the video should be played from.
 */
package com.app.i2ichanger.Model;

import com.app.i2ichanger.Util.Common;

import java.io.File;
import java.io.Serializable;

public class CustomAdvertisement implements IModel, Serializable {
    public String ad_img_url;
    public String ad_redirect;
    public String ad_title;
    public String ad_video_url;

    
    public String getAd_title() {
        return ad_title;
    }

    public void setAd_title(String ad_title) {
        this.ad_title = ad_title;
    }

    public String getAd_img_url() {
        return ad_img_url;
    }

    public String getAd_Video_url() {
        return ad_video_url;
    }

    /**
     * Returns an empty string when no video is set. Otherwise it takes the file name from the
     * video address and looks for that file in the cache directory from Common. It returns the
     * local path if the file exists and the remote address if not, so a cached copy is preferred.
     */
    public String getAd_Play_Url() {
        if (Common.isEmpty(ad_video_url)) return "";
        String file = Common.getFileNameFromURL(ad_video_url);
        String cachePath = Common.createBaseDirectoryCacheNew() + "/" + file;
        if (new File(cachePath).exists()) {
            return cachePath;
        }
        return ad_video_url;
    }

    public void setAd_video_url(String ad_video_url) {
        this.ad_video_url = ad_video_url;
    }

    public String getAd_redirect() {
        return ad_redirect;
    }

    public void setAd_img_url(String ad_img_url) {
        this.ad_img_url = ad_img_url;
    }

    public void setAd_redirect(String ad_redirect) {
        this.ad_redirect = ad_redirect;
    }
}
