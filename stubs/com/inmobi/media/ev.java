// Stand-in for the InMobi SDK's native-ad render context (com.inmobi.media.ev): turns an asset's
// size in dp into layout parameters in pixels of the screen the ad is drawn on.
package com.inmobi.media;

import android.content.Context;
import android.view.ViewGroup;

public final class ev {
    private final float density;

    public ev(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    ViewGroup.LayoutParams a(bf asset) {
        return new ViewGroup.LayoutParams(Math.round(asset.widthDp * density),
                Math.round(asset.heightDp * density));
    }
}
