/*
 * Wraps an AlertDialog.Builder. The setters hand the title, message, button, cancelable flag and
 * custom view straight to the builder. show builds a fresh dialog, applies the outside-touch flag
 * to it and displays it.
 */
package com.app.i2ichanger.Util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert with a title, a message and one positive button, as the splash's retry dialog uses it.
 */
public class CustomAlertDialog {
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    /**
     * Kept here rather than on the builder because it is a property of the built dialog; show
     * applies it to each dialog it creates. Defaults to true.
     */
    private boolean canceledOnTouchOutside = true;

    public CustomAlertDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void setMsg(String msg) {
        builder.setMessage(msg);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setView(View view) {
        builder.setView(view);
    }

    public void show() {
        // Each call creates a new dialog from the builder's current settings; the field keeps only
        // the latest one.
        alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        alertDialog.show();
    }
}
