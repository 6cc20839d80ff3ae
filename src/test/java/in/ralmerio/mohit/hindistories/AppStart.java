package in.ralmerio.mohit.hindistories;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;

import app.telemetry.Sdk;
import app.telemetry.SdkResult;
import in.ralmerio.mohit.hindistories.services.QueuedWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would (README: mvn test -Dtest=AppStart): the decision server
 * stand-in, the manifest's permissions and providers and MainApplication (WithDecisionServer), then
 * the activity of the launcher intent, then the work queued for StoryLoadingService. Prints the
 * toolbar title and what the screen lists, saves the window as target/app-start.png, and prints
 * the decision SDK's availability.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WithDecisionServer.class)
public class AppStart {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class comes from the launcher intent rather than being fixed, so a change of
        // launcher is followed.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work queued for StoryLoadingService so the lists are filled before they are
        // printed.
        QueuedWork.runAll();

        System.out.println("Toolbar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
        View window = activity.getWindow().getDecorView();
        printLists(window);
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            // PNG is lossless; the quality argument is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/app-start.png");

        // the SDK initialises on its own thread: wait while it is uninitialised or initialising
        SdkResult sdk = Sdk.AdsProduct.checkAvailability();
        // Codes 1 and 2 are the waiting states; any other code is printed at once, and the wait
        // lasts at most 500 × 20 ms = 10 s.
        for (int i = 0; i < 500 && (sdk.getCode() == 1 || sdk.getCode() == 2); i++) {
            Thread.sleep(20);
            sdk = Sdk.AdsProduct.checkAvailability();
        }
        System.out.println("Decision SDK availability: " + sdk.getCode() + " " + sdk.getMessage());
    }

    private static void printLists(View view) {
        // Hidden views and plain views hold no list to print.
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        // A list prints one line per child and is not searched further.
        if (group instanceof RecyclerView || group instanceof AdapterView) {
            // Each list printed needs an id, since getResourceEntryName has no name for a view
            // without one.
            System.out.println("List " + view.getResources().getResourceEntryName(view.getId()) + ":");
            for (int i = 0; i < group.getChildCount(); i++) {
                System.out.println("  " + texts(group.getChildAt(i)));
            }
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            printLists(group.getChildAt(i));
        }
    }

    private static String texts(View view) {
        // A hidden view gives an empty string, which the caller skips.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    // Texts are joined with " | ", with no separator before the first: "A | B".
                    out.append(out.length() == 0 ? "" : " | ").append(text);
                }
            }
        }
        return out.toString();
    }
}
