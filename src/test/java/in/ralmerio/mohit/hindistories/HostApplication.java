package in.ralmerio.mohit.hindistories;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app as Android installs and starts it: signed (Robolectric's package manager gives it no
 * signature), and the manifest's providers created before the application's onCreate (Robolectric
 * creates none by itself). Named in robolectric.properties.
 */
public class HostApplication extends MainApplication {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("3082")};
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        super.onCreate();
    }
}
