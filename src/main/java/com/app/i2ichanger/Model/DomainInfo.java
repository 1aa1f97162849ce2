/*
 * Holds a server reply mapped by Gson, with a result flag, a domain name and a package name; with
 * no setters, it is filled only by deserialization.
 */
package com.app.i2ichanger.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DomainInfo implements Serializable,IModel
{

    /**
     * A primitive boolean, so it reads false when the reply omits the key.
     */
    @SerializedName("result")
    @Expose
    private boolean result;
    @SerializedName("domain_name")
    @Expose
    private String domainName;

    @SerializedName("pkg_name")
    @Expose
    private String pkg_name;

    public boolean isResult() {
        return result;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getPkg_name() {
        return pkg_name;
    }
}
