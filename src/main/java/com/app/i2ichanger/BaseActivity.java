/*
 * Shows and hides one custom progress dialog per activity, on top of the ad handling it inherits.
 * onCreate stores a weak reference to the activity, and both dialog methods check it first, so
 * they must not be called before onCreate has run. showProgressDialog always closes the previous
 * dialog through hideProgressDialog before it builds a new one.
 */
package com.app.i2ichanger;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.i2ichanger.Util.Common;

import java.lang.ref.WeakReference;

public class BaseActivity extends BaseAdsActivity {

    protected ProgressDialog progressDialog;

    private WeakReference<BaseActivity> activityWeakRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The weak reference lets the dialog methods check whether the activity is still reachable
        // without this field holding it alive.
        activityWeakRef = new WeakReference<BaseActivity>(BaseActivity.this);
    }

    public void showProgressDialog(boolean flgCancel, String strMessage) {

        // A dialog is never shown for an activity that is gone or finishing, because showing a
        // window there can fail.
        if (activityWeakRef.get() == null || activityWeakRef.get().isFinishing())
            return;

        try {
            // Only one dialog is kept, so one still showing is closed before it is replaced.
            hideProgressDialog();
            progressDialog = new ProgressDialog(activityWeakRef.get());

            // The first show() comes before the window and layout are set up, and any failure
            // there is swallowed so setup still runs; show() is called again at the end.
            try {
                progressDialog.show();
            } catch (Exception e) {
            }

            progressDialog.setCancelable(flgCancel);
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.custom_progressdialog);

            TextView txt_msg = progressDialog.findViewById(R.id.txt_msg);

            // An empty message, as Common.isEmpty judges it, hides the text view entirely instead
            // of showing blank text.
            if (!Common.isEmpty(strMessage)) {
                txt_msg.setVisibility(View.VISIBLE);
                txt_msg.setText(strMessage);
            } else
                txt_msg.setVisibility(View.GONE);

            progressDialog.show();
        } catch (Exception ignored) {
            // Any failure during setup is printed and dropped, so the caller never sees it and
            // progressDialog may hold a dialog that is not showing.
            ignored.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        // Dismissed also while finishing, so its window doesn't outlive the activity. The dialog is
        // dismissed only if it is currently visible.
        if (activityWeakRef.get() == null)
            return;

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
