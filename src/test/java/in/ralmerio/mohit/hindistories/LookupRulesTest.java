package in.ralmerio.mohit.hindistories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import app.telemetry.LocalTls;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sun.net.httpserver.HttpsServer;

import in.ralmerio.mohit.bhagwadgita.english.R;
import in.ralmerio.mohit.hindistories.adapters.StoryParagraphAdapter;
import in.ralmerio.mohit.hindistories.helpers.translation.TranslationCallback;
import in.ralmerio.mohit.hindistories.helpers.translation.Translator;
import in.ralmerio.mohit.hindistories.util.AppFlags;
import in.ralmerio.mohit.hindistories.util.translate.models.TranslationResponse;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import standin.server.DictionaryServer;
import standin.server.LocalHttps;
import standin.server.TranslateServer;

/**
 * The rules word lookup rests on, against the dictionary and translate stand-ins. The class has a
 * sandbox of its own; each test undoes the static state (remote config values, flags) it sets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "sandbox.lookup.rules")
public class LookupRulesTest {

    /**
     * What a miss gives: the "failed: " prefix added by lookUp, then the generic message.
     */
    private static final String GENERIC = "failed: Something went wrong. Please try again.";

    /**
     * The callbacks may come from another thread; a blocking queue hands each result to the test
     * thread.
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private HttpsServer https;

    /** The dictionary and translate stand-ins up, and the app given their keys. */
    static HttpsServer startServers() throws Exception {
        HttpsServer https = LocalHttps.start(LocalTls.trustedContext());
        // Each server accepts only the key it is given here.
        new DictionaryServer(https, "dictionary-key");
        new TranslateServer(https, "translate-key");
        // The app reads its keys from remote config, so these values point it at the servers
        // above.
        FirebaseRemoteConfig.setTestValue("atk_key", "dictionary-key");
        FirebaseRemoteConfig.setTestValue("gak_key", "translate-key");
        return https;
    }

    @Before
    public void setUp() throws Exception {
        https = startServers();
    }

    @After
    public void tearDown() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        https.stop(0);
        // Static state outlives the test, so every value set here is removed again.
        FirebaseRemoteConfig.setTestValue("atk_key", null);
        FirebaseRemoteConfig.setTestValue("gak_key", null);
        FirebaseRemoteConfig.setTestValue("feedback_threshold", null);
        AppFlags.setPremium(false);
        AppFlags.setRewardUnlocked(false);
    }

    private String lookUp(String word, boolean fallback) throws InterruptedException {
        Translator.translateWithMicrosoft(word, "hi", new TranslationCallback() {
            @Override
            public void onSuccess(String translation) {
                results.add(translation);
            }

            @Override
            public void onFailure(String errorMessage) {
                results.add("failed: " + errorMessage);
            }
        }, fallback);
        // Null if no callback came within 20 s, which fails the comparison in the test.
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void fallbackOrder() throws Exception {
        // the dictionary first; the translate service when the dictionary refuses the key or has none
        assertEquals("old\n\nपुराना, बूढ़ा", lookUp("old", true));
        FirebaseRemoteConfig.setTestValue("atk_key", "other-key");
        assertEquals("old\n\nपुराना", lookUp("old", true));
        // Without fallback, a refused dictionary key gives the generic message, with no second
        // try.
        assertEquals(GENERIC, lookUp("old", false));
        FirebaseRemoteConfig.setTestValue("atk_key", "");
        assertEquals("old\n\nपुराना", lookUp("old", true));
        // both fail: the translate service refuses its key, or has none
        FirebaseRemoteConfig.setTestValue("gak_key", "other-key");
        assertEquals(GENERIC, lookUp("old", true));
        FirebaseRemoteConfig.setTestValue("gak_key", "");
        assertEquals(GENERIC, lookUp("old", true));
    }

    @Test
    public void emptyLookupIsAMiss() throws Exception {
        // With fallback the word itself comes back as its meaning; without fallback, an answer
        // with nothing found is a miss.
        assertEquals("Meera\n\nMeera", lookUp("Meera", true));
        assertEquals(GENERIC, lookUp("Meera", false));
    }

    @Test
    public void offlineGivesTheNetworkMessage() throws Exception {
        // With no active network the failure carries the network message rather than the generic
        // one.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
            .setActiveNetworkInfo(null);
        assertEquals("failed: " + RuntimeEnvironment.getApplication().getString(R.string.network_error_message),
                     lookUp("old", true));
    }

    @Test
    public void freeTapsEndAtTheThresholdUnlessPremiumOrRewarded() {
        // Threshold 2: after one tap lookups are still free, after the second they end, unless
        // premium or rewarded.
        FirebaseRemoteConfig.setTestValue("feedback_threshold", "2");
        Translator.syncStories();
        assertTrue(Translator.needsSync());
        Translator.syncStories();
        assertFalse(Translator.needsSync());
        AppFlags.setPremium(true);
        assertTrue(Translator.needsSync());
        AppFlags.setPremium(false);
        AppFlags.setRewardUnlocked(true);
        assertTrue(Translator.needsSync());
    }

    @Test
    public void translationResponseReadsALookupAnswer() {
        TranslationResponse response = TranslationResponse.fromJson("[{\"normalizedSource\":\"light\",\"displaySource\":\"light\","
            + "\"translations\":[{\"normalizedTarget\":\"रोशनी\",\"displayTarget\":\"रोशनी\",\"posTag\":\"NOUN\",\"confidence\":0.61,"
            + "\"prefixWord\":\"\",\"backTranslations\":[{\"normalizedText\":\"light\",\"displayText\":\"light\",\"numExamples\":5,"
            + "\"frequencyCount\":120}]},{\"normalizedTarget\":\"प्रकाश\",\"displayTarget\":\"प्रकाश\",\"posTag\":\"NOUN\","
            + "\"confidence\":0.39,\"prefixWord\":\"\",\"backTranslations\":[]}]}]");
        // The source word, a blank line, then every target joined with ", " in the order given.
        assertEquals("light\n\nरोशनी, प्रकाश", response.getTranslation());
        // an error answer is no list: nothing found
        assertEquals("", TranslationResponse.fromJson("{\"error\":{\"code\":401000,\"message\":\"denied\"}}").getAllTranslations());
    }

    @Test
    public void aRecycledParagraphKeepsItsOwnText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(activity, R.style.AppTheme));
        activity.setContentView(parent);
        StringBuilder longer = new StringBuilder();
        // A long first paragraph, so its links are still being built when the holder is bound to
        // the short one.
        for (int i = 0; i < 50; i++) longer.append("the river ran on ");
        StoryParagraphAdapter adapter = new StoryParagraphAdapter(activity, longer + "\na short line", word -> { });
        StoryParagraphAdapter.ParagraphViewHolder holder = adapter.createViewHolder(parent, 0);
        parent.addView(holder.itemView);

        // the view is bound again while the links of its first, longer paragraph are being built
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // Waits, for up to 20 s, until no thread's stack shows the adapter, that is, until the
        // link building is over.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && Arrays.deepToString(Thread.getAllStackTraces().values().toArray()).contains("StoryParagraphAdapter"); ) {
            Thread.sleep(1);
        }
        // Then the results posted back to the main thread are run.
        ShadowLooper.idleMainLooper();
        // The late result for paragraph 0 must not overwrite the text bound for paragraph 1.
        assertEquals("a short line", holder.textView.getText().toString());
    }
}
