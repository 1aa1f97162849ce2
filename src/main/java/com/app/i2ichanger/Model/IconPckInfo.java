/*
 * Wraps a Gson-mapped reply that holds a success flag and the list of icon packs.
 */
package com.app.i2ichanger.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IconPckInfo implements Serializable, IModel {

    @SerializedName("result")
    @Expose
    private Boolean result;

    @SerializedName("list")
    @Expose
    private List<IconPckList> list = null;


    /**
     * A missing flag is replaced by false and stored, so this getter never returns null.
     */
    public Boolean getResult() {
        if (result == null) result = false;
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    public List<IconPckList> getList() {
        return list;
    }

    public void setList(List<IconPckList> list) {
        this.list = list;
    }


}
