/*
 * A single callback telling a caller that an interstitial flow has ended.
 */
package com.app.i2ichanger.AdsModule;

public interface InterStitialAdCloseListner {
    void onAdClosed();
}
