/*
 * Serves as the target that created shortcuts launch: it reads pkg_name from the extras, starts
 * that package's launch intent, shows "App isn't found" when there is no such intent or the extra
 * is missing, and always finishes itself.
 */
package com.app.i2ichanger;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.app.i2ichanger.Util.Common;

public class WidgetRedirectActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isAppNotFound=true;
        Common.finishAllActivities(true);
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null && bundle.containsKey("pkg_name")){
            try {
                String packageName = bundle.getString("pkg_name","");
                if (!Common.isEmpty(packageName)) {
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity; the flag then stays true.
                    if(LaunchIntent!=null) {
                        startActivity(LaunchIntent);
                        isAppNotFound = false;
                    }
                }
            }catch (Error er){
            }catch (Exception er){
            }
        }

        if(isAppNotFound){
            Common.displayToastMessageShort(getApplicationContext(),"App isn't found", false);
        }
        finish();
    }
}
