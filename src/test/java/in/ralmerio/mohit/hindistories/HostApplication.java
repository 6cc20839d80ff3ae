package in.ralmerio.mohit.hindistories;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import app.telemetry.LocalTls;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The app as Android installs and starts it: signed (Robolectric's package manager gives it no
 * signature), granted the manifest's permissions as Android grants normal ones at install (the
 * manifest asks for normal ones only; Robolectric grants none), and the manifest's providers
 * created before the application's onCreate (Robolectric creates none by itself). The stand-in
 * servers' certificate is trusted before the app starts, as a device trusts its CAs before any
 * connection. Named in robolectric.properties.
 */
public class HostApplication extends MainApplication {

    @Override
    public void onCreate() {
        PackageInfo info = shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName());
        info.signatures = new Signature[] {new Signature("3082")};
        // The permissions come from the same package info, so they are exactly the manifest's
        // list.
        shadowOf(this).grantPermissions(info.requestedPermissions);
        // Created before super.onCreate(), as Android creates providers before the application's
        // onCreate.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        try {
            // Done before super.onCreate(), since the app's start already opens connections.
            LocalTls.trustedContext();
        } catch (Exception e) {
            // A failure here stops the start, rather than letting every later connection fail.
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
