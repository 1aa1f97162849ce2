/*
 * Lists the animation styles that HTextView checks in onDraw; LINE is the only one.
 */
package com.app.i2ichanger.Util.TextAnimation.htextview;

/**
 * Animation styles of HTextView.
 */
public enum HTextViewType {
    LINE
}
