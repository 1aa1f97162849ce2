/*
 * Holds a user record returned by the server and mapped by Gson. It covers sign-up status, account
 * identity, profile details, pro and test flags, country and disabled categories. Only the in-app
 * test flag has a setter; every other field is read-only after parsing. The defaults in the field
 * initializers apply when a key is missing, provided Gson builds the object through the
 * no-argument constructor.
 */
package com.app.i2ichanger.Model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserInfo implements Serializable, IModel
{

    /**
     * Starts as true, so a reply without isNewUser is treated as coming from a new user.
     */
    @SerializedName("isNewUser")
    @Expose
    private Boolean isNewUser = true;

    @SerializedName("result")
    @Expose
    private Boolean result;

    @SerializedName("error_msg")
    @Expose
    private String errorMsg;

    /**
     * Typed as Object, so Gson fills it with whatever JSON shape arrives, such as a map, a list, a
     * string or a number.
     */
    @SerializedName("extra")
    @Expose
    private Object extra;

    @SerializedName("u_id")
    @Expose
    private String uId;

    @SerializedName("fav_ids")
    @Expose
    private String favIds;
    @SerializedName("redirect_link")
    @Expose
    private String redirectLink;
    @SerializedName("user_name")
    @Expose
    private String user_name;
    /**
     * Integer flag that is 0 when absent; unlike the other fields, it can be changed after parsing
     * through its setter.
     */
    @SerializedName("is_inapp_active_test")
    @Expose
    private int is_inapp_active_test = 0;

    @SerializedName("email_id")
    @Expose
    private String email_id;
    @SerializedName("g_id")
    @Expose
    private String g_id;
    @SerializedName("profile_pic")
    @Expose
    private String profile_pic;

    /**
     * Integer flag that is 0 when the reply leaves it out; getIs_pro returns it unchanged.
     */
    @SerializedName("is_pro")
    @Expose
    private int is_pro = 0;

    @SerializedName("is_from_fmr")
    @Expose
    private int is_from_fmr = 0;

    /**
     * The two country fields and deactivated_cat_ids default to empty strings rather than null
     * when missing.
     */
    @SerializedName("country_code")
    @Expose
    private String country_code = "";

    @SerializedName("country_id")
    @Expose
    private String country_id = "";

    @SerializedName("deactivated_cat_ids")
    @Expose
    private String deactivated_cat_ids = "";

    public int getIs_pro() {
        return is_pro;
    }


    public int getIs_inapp_active_test() {
        return is_inapp_active_test;
    }

    public void setIs_inapp_active_test(int is_inapp_active_test) {
        this.is_inapp_active_test = is_inapp_active_test;
    }

    public String getUId() {
        return uId;
    }

    public Boolean getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public Object getExtra() {
        return extra;
    }

    public String getFavIds() {
        return favIds;
    }

    public String getRedirectLink() {
        return redirectLink;
    }




    public Boolean getIsNewUser() {
        return isNewUser;
    }

    public String getUser_name() {
        return user_name;
    }


    public String getEmail_id() {
        return email_id;
    }

    public String getG_id() {
        return g_id;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public String getCountry_id() {
        return country_id;
    }

    public String getCountry_code() {
        return country_code;
    }

    /**
     * Returns the same uId field as getUId.
     */
    public String getuId() {
        return uId;
    }

    public String getDeactivated_cat_ids() {
        return deactivated_cat_ids;
    }


}
