/* Stand-in for the Facebook Audience Network mediation adapter (an ad service, not rebuilt). */
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
