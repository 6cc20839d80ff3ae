package in.ralmerio.mohit.hindistories;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app as Android starts it: the manifest's providers are created before the application's
 * onCreate (Robolectric creates none by itself). Named in robolectric.properties.
 */
public class HostApplication extends MainApplication {

    @Override
    public void onCreate() {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        super.onCreate();
    }
}
