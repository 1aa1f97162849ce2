/*
 * Describes one icon pack from a Gson-mapped reply: its folder name, its preview image and the
 * list of icon entries.
 */
package com.app.i2ichanger.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IconPckList implements Serializable,IModel
{

    /**
     * Stays null when the reply has no icns key, so callers must check for null before iterating.
     */
    @SerializedName("icns")
    @Expose
    private List<String> icns = null;

    @SerializedName("folder_name")
    @Expose
    private String folderName;

    @SerializedName("preview_img")
    @Expose
    private String previewImg;

    public List<String> getIcns()
    {
        return icns;
    }

    public void setIcns(List<String> icns)
    {
        this.icns = icns;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getPreviewImg() {
        return previewImg;
    }

    public void setPreviewImg(String previewImg) {
        this.previewImg = previewImg;
    }

}
