/*
 * Provides a RelativeLayout whose minimum height equals the device status bar height, as reported
 * by Common.getStatusBarHeight. It can therefore reserve that space at the top of a screen. Every
 * constructor delegates to the platform constructor and then calls initView, so the height rule
 * holds whether the view is inflated or created in code.
 */
package com.app.i2ichanger.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.app.i2ichanger.Util.Common;

public class StatusBarView extends RelativeLayout {

    public StatusBarView(Context context) {
        super(context);
        initView(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        try {
            // If the height lookup throws, the exception is only printed and the view keeps its
            // default minimum height.
            this.setMinimumHeight(Common.getStatusBarHeight(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
