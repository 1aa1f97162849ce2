/* Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt): every load answers "no fill". */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    /**
     * The size is ignored here.
     */
    public void setAdSize(AdSize adSize) {
    }
}
