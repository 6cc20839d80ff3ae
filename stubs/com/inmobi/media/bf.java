// Stand-in for an InMobi native-ad asset (com.inmobi.media.bf): an image or GIF drawable and its
// size in dp.
package com.inmobi.media;

import android.graphics.drawable.Drawable;

public final class bf {
    final Drawable drawable;
    final boolean gif;
    final int widthDp;
    final int heightDp;

    public bf(Drawable drawable, boolean gif, int widthDp, int heightDp) {
        this.drawable = drawable;
        this.gif = gif;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
