/*
 * Explains the launcher's shortcut tag and offers a preview. The preview button reads the widget
 * preview address from shared preferences at tap time. If a value is stored, it hands that address
 * to whatever app handles ACTION_VIEW; if not, it shows a short toast instead. The back arrow acts
 * as the back key.
 */
package com.app.i2ichanger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.app.i2ichanger.Managers.SharedPreferenceSettings;
import com.app.i2ichanger.Util.Common;

/**
 * Explains the launcher's tag on pinned shortcuts and opens the widget preview link. The static
 * Instance is set in onCreate and cleared in onDestroy.
 */
public class RemoveWatermarkActivity extends AppCompatActivity {
    public static RemoveWatermarkActivity Instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_watermark);
        Instance = this;
        Common.changeNavigationBarColor(this);

        findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every tap rather than once in onCreate, so a value stored after this
                // screen opened is still picked up.
                String url = SharedPreferenceSettings.getInstance(RemoveWatermarkActivity.this).getFromSharedPreference(SharedPreferenceSettings.PREVIEW_WIDGET_URL);
                // Common.isEmpty decides the branch; with no stored address no intent is sent at
                // all, only the toast.
                if (Common.isEmpty(url))
                    Common.displayToastMessageShort(RemoveWatermarkActivity.this, "Preview URL not available", false);
                else
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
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
