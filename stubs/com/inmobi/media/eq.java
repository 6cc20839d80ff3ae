// Stand-in for the InMobi SDK's native-ad view factory (com.inmobi.media.eq): makes, binds and
// recycles the views of a native ad's assets, images through the binder eq$8 (ImageView), GIFs
// through eq$9 (ed); each binder reuses the views handed back before making new ones.
package com.inmobi.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayDeque;

public final class eq {
    private final d_2 imageBinder = new eq$8(this);
    private final d_2 gifBinder = new eq$9(this);

    /** A view showing the asset, sized by the render context; a recycled view when one is kept. */
    public View makeView(Context context, bf asset, ev renderContext) {
        return (asset.gif ? gifBinder : imageBinder).obtain(context, asset, renderContext);
    }

    /** Hands a view back to the binder of its kind; false when no binder takes it. */
    public boolean recycleView(View view) {
        return imageBinder.a(view) || gifBinder.a(view);
    }

    static void access$3100(ImageView view, bf asset) {
        view.setImageDrawable(asset.drawable);
    }

    static void access$3200(ed view, bf asset) {
        view.setGifImpl(asset.drawable);
    }

    /** Makes one kind of view, binds an asset to it, and keeps the views handed back. */
    abstract class d_2 {
        private final ArrayDeque<View> recycled = new ArrayDeque<>();

        protected abstract View a(Context context);

        protected void a(View view, bf asset, ev renderContext) {
            view.setLayoutParams(renderContext.a(asset));
        }

        /** Takes the view off its parent and keeps it for reuse. */
        public boolean a(View view) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            recycled.push(view);
            return true;
        }

        final View obtain(Context context, bf asset, ev renderContext) {
            View view = recycled.isEmpty() ? a(context) : recycled.pop();
            a(view, asset, renderContext);
            return view;
        }
    }
}
