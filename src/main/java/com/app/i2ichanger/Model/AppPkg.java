/*
 * Pairs an app's name and package; the transient icon is not serialized.
 */
package com.app.i2ichanger.Model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppPkg implements Serializable {
    public transient Drawable icon;
    public String appName;
    public String appPkg;

}
