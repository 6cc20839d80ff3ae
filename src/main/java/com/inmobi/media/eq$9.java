/*
 * Supplies ed views for the enclosing eq: it builds one from the application context, binds an
 * asset after the base binding, and drops its gif before returning the view to the base class.
 */
package com.inmobi.media;

import android.content.Context;
import android.view.View;

final class eq$9 extends eq.d_2 {
    final eq binder;

    eq$9(eq binder) {
        binder.super();
        this.binder = binder;
    }

    @Override
    protected final View a(Context context) {
        return new ed(context.getApplicationContext());
    }

    @Override
    protected final void a(View view, bf asset, ev context) {
        super.a(view, asset, context);
        eq.access$3200((ed) view, asset);
    }

    @Override
    public final boolean a(View view) {
        // Anything that is not an ed is refused.
        if (!(view instanceof ed)) {
            return false;
        }
        ((ed) view).setGifImpl(null);
        return super.a(view);
    }
}
