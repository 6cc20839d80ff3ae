package com.inmobi.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeViewBindersTest {

    @Test
    public void imageAndGifViewsAreMadeBoundAndRecycled() {
        Context context = RuntimeEnvironment.getApplication();
        eq factory = new eq();
        ColorDrawable picture = new ColorDrawable(0xFF336699);
        ColorDrawable animation = new ColorDrawable(0xFF993366);

        View image = factory.makeView(context, new bf(picture, false, 40, 30), new ev(context));
        assertTrue(image instanceof ImageView);
        assertSame(picture, ((ImageView) image).getDrawable());
        View gif = factory.makeView(context, new bf(animation, true, 40, 30), new ev(context));
        assertTrue(gif instanceof ed);
        assertSame(animation, ((ed) gif).getGifImpl());

        new FrameLayout(context).addView(image);
        assertTrue(factory.recycleView(image));
        assertNull(image.getParent());
        assertNull(((ImageView) image).getDrawable());
        assertTrue(factory.recycleView(gif));
        assertNull(((ed) gif).getGifImpl());
        assertSame(image, factory.makeView(context, new bf(picture, false, 40, 30), new ev(context)));
        assertSame(gif, factory.makeView(context, new bf(animation, true, 40, 30), new ev(context)));

        // a binder refuses a view of another kind
        assertFalse(new eq$8(factory).a(gif));
        assertFalse(new eq$9(factory).a(image));
    }
}
