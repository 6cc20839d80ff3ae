/*
 * Supplies image views for the enclosing eq: it creates an ImageView, binds an asset after the
 * base binding, and clears its drawable before handing the view back to the base class.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

final class eq$8 extends eq.d_2 {
    final eq binder;

    eq$8(eq binder) {
        binder.super();
        this.binder = binder;
    }

    @Override
    protected final View a(Context context) {
        return new ImageView(context.getApplicationContext());
    }

    @Override
    protected final void a(View view, bf asset, ev context) {
        super.a(view, asset, context);
        eq.access$3100((ImageView) view, asset);
    }

    @Override
    public final boolean a(View view) {
        // Views of any other type are refused with false.
        if (!(view instanceof ImageView)) {
            return false;
        }
        ((ImageView) view).setImageDrawable(null);
        return super.a(view);
    }
}
