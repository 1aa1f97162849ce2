/*
 * Holds two settings actions: a switch that saves the watcher-service preference and starts or
 * stops that service to match, and a row that opens the About screen. The switch takes its
 * starting state from the stored preference, so on opening it shows the last saved choice. Every
 * change is written to preferences before the service is told.
 */
package com.app.i2ichanger;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;

/**
 * Settings: the new-app-installed alert switch and the way to the About screen. The static
 * Instance is set in onCreate and cleared in onDestroy.
 */
public class SettingActivity extends AppCompatActivity {
    public static SettingActivity Instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Instance = this;
        Common.changeNavigationBarColor(this);

        final SharedPreferenceSettings sharedPref = SharedPreferenceSettings.getInstance(this);
        Switch swAppAlert = findViewById(R.id.swAppAlert);
        // The checked state is restored before the listener is attached, so restoring it does not
        // fire onCheckedChanged and start or stop the service on every screen open.
        swAppAlert.setChecked(sharedPref.needToStartService());
        swAppAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new value is saved first, then the service is started or stopped. The saved
                // value is what this switch shows the next time the screen opens.
                sharedPref.setStartServiceValue(isChecked);
                if (isChecked)
                    Common.startWatcherService(SettingActivity.this);
                else
                    Common.stopWatcherService(SettingActivity.this);
            }
        });

        findViewById(R.id.llAboutUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
            }
        });
        findViewById(R.id.ivback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
