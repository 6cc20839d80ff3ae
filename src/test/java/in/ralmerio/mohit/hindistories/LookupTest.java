package in.ralmerio.mohit.hindistories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpsServer;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.activities.MainActivity;
import in.ralmerio.mohit.hindistories.e.AppPreferences;
import in.ralmerio.mohit.hindistories.services.QueuedWork;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Word lookup from the app's start: chapter list, story list, first story, a word of its first
 * paragraph tapped (as LinkMovementMethod does, through the word's ClickableSpan).
 */
@RunWith(RobolectricTestRunner.class)
public class LookupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the first story of the first chapter; waits for its first paragraph's word links. */
    static Spanned openStory(MainActivity activity) throws InterruptedException {
        ScreensTest.tap(activity.findViewById(R.id.chaptersList), 0);
        // Loads the chapter's stories before the story list is tapped.
        QueuedWork.runAll();
        ScreensTest.tap(activity.findViewById(R.id.storyList), 0);
        // Child 0 is the first paragraph; its word links arrive later, so they are polled.
        TextView paragraph = (TextView) ((RecyclerView) activity.findViewById(R.id.story_text_recycler_view)).getChildAt(0);
        // For up to 20 s, the main looper is idled every 10 ms so that posted link results are
        // applied.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            Spanned text = (Spanned) paragraph.getText();
            if (text.getSpans(0, text.length(), ClickableSpan.class).length > 0) {
                return text;
            }
        }
        throw new AssertionError("no word links");
    }

    private static List<String> links(Spanned text) {
        List<String> words = new ArrayList<String>();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        return words;
    }

    private static void tap(Spanned text, String word) {
        // Taps the first link with this word; a word with no link gives index -1, and the array
        // access throws.
        text.getSpans(0, text.length(), ClickableSpan.class)[links(text).indexOf(word)].onClick(null);
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(instrumentedPackages = "sandbox.lookup.job")
    public void tappedWordShowsItsMeaning() throws Exception {
        // Started before the story opens; stopped in finally, so a failed assertion still stops
        // them.
        HttpsServer https = LookupRulesTest.startServers();
        try {
            Spanned paragraph = openStory(ScreensTest.start());
            // Every word, split at non-word characters, has exactly one link, in order.
            assertEquals(Arrays.asList(paragraph.toString().split("\\W+")), links(paragraph));

            tap(paragraph, "lantern");
            assertEquals(app.getString(R.string.fetching_definition), ShadowToast.getTextOfLatestToast());
            TextView sheet = null;
            for (long end = System.currentTimeMillis() + 20000; sheet == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
                ShadowLooper.idleMainLooper();
                Dialog dialog = ShadowDialog.getLatestDialog();
                sheet = dialog == null ? null : dialog.findViewById(R.id.translation_textview);
            }
            System.out.println("Tapped \"lantern\"; the sheet shows: " + sheet.getText());
            assertEquals("lantern\n\nलालटेन", sheet.getText().toString());
            // One tapped word counts one tap.
            assertEquals(1, new AppPreferences(app).getTapCount());
        } finally {
            https.stop(0);
        }
    }

    @Test
    @Config(instrumentedPackages = "sandbox.lookup.limit")
    public void pastTheFreeTapsTheUpgradeSheetShowsOnce() throws Exception {
        // Threshold 0: the first tap already shows the upgrade sheet.
        FirebaseRemoteConfig.setTestValue("feedback_threshold", "0");
        Spanned paragraph = openStory(ScreensTest.start());
        int toasts = ShadowToast.shownToastCount();

        tap(paragraph, "lantern");
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.upgrade_button));
        tap(paragraph, "lantern");
        // The second tap shows no second sheet and no toast.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
