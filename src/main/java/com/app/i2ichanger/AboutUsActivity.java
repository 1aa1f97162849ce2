/*
 * Shows the About screen: onCreate inflates the layout, publishes this instance, tints the
 * navigation bar, asks the package manager for the installed version name, writes it into the
 * version label and wires the back arrow.
 */
package com.app.i2ichanger;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.i2ichanger.Util.Common;

/**
 * About screen: the app's name and version name. The static Instance is set in onCreate and
 * cleared in onDestroy.
 */
public class AboutUsActivity extends AppCompatActivity {
    public static AboutUsActivity Instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Instance = this;
        Common.changeNavigationBarColor(this);

        // Starts empty, so a failed package lookup still yields the label "Version " followed by
        // nothing instead of a crash.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tvVersion)).setText("Version " + versionName);
        findViewById(R.id.ivback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow behaves exactly like the system back key, so it finishes this screen.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        Instance = null;
        super.onDestroy();
    }
}
