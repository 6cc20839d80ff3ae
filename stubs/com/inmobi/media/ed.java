// Stand-in for the InMobi SDK's GIF view (com.inmobi.media.ed): draws a GIF drawable, running its
// animation while it is set.
package com.inmobi.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ed extends View {
    private Drawable gif;

    public ed(Context context) {
        super(context);
    }

    /** Stops and drops the current GIF, then shows and starts the given one (null shows none). */
    public void setGifImpl(Drawable gif) {
        if (this.gif != null) {
            if (this.gif instanceof Animatable) {
                ((Animatable) this.gif).stop();
            }
            this.gif.setCallback(null);
        }
        this.gif = gif;
        if (gif != null) {
            gif.setCallback(this);
            if (gif instanceof Animatable) {
                ((Animatable) gif).start();
            }
        }
        invalidate();
    }

    public Drawable getGifImpl() {
        return gif;
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == gif || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gif != null) {
            gif.setBounds(0, 0, getWidth(), getHeight());
            gif.draw(canvas);
        }
    }
}
