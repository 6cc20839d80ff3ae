package app.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;

import com.sun.net.httpserver.HttpsServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.DecisionServer;
import standin.server.LocalHttps;

/**
 * The SDK keeps its state in static fields. Each test that initialises it names a package of no
 * classes in instrumentedPackages: Robolectric keys its sandboxes by that setting, so each gets a
 * sandbox of its own and the SDK starts uninitialised (the sampling rule, which starts nothing,
 * shares one). The plain Application keeps the app's own
 * start-up, which initialises the SDK too, out of these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkTest {

    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
    private HttpsServer    https;
    private DecisionServer server;

    @Before
    public void setUp() throws Exception {
        https = LocalHttps.start(LocalTls.trustedContext());
        server = new DecisionServer(https);
        server.setConfig(config(0, "{}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void tearDown() {
        https.stop(0);
    }

    private static String config(int noStart, String sample) {
        return "{\"noStart\":" + noStart + ",\"products\":{\"ads\":{\"passive\":0}},\"sample\":" + sample
               + ",\"sampleDefault\":1,\"decisionUrl\":\"https://sdk.example/dc?ct=\"}";
    }

    private void initialize() {
        Sdk.initialize(RuntimeEnvironment.getApplication(), "client-1", new DecisionCallback() {
            @Override
            public void onSuccess(SdkResult result) {
                events.add("ready " + result.getCode());
            }

            @Override
            public void onFailure(SdkResult result) {
                events.add("failed " + result.getCode());
            }
        });
    }

    private BaseListener listener() {
        return new BaseListener() {
            @Override
            public void onStart(JSONObject payload) {
                events.add("start");
            }

            @Override
            public void onError(SdkResult result, JSONObject payload) {
                events.add("error " + result.getCode() + (payload != null ? " " + payload : ""));
            }

            @Override
            public void onSent(JSONObject payload) {
                events.add("sent");
            }
        };
    }

    private String next() throws InterruptedException {
        return events.poll(20, TimeUnit.SECONDS);
    }

    @Test
    @Config(instrumentedPackages = "sandbox.job")
    public void decisionIsCollectedAndSent() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "org.example.other";
        ServiceInfo service = new ServiceInfo();
        service.name = "org.example.other.SyncService";
        other.services = new ServiceInfo[] {service};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);

        initialize();
        assertEquals("ready 0", next());
        // a payload of ordinary size: its Base64 spans more than one line
        JSONObject payload = new JSONObject().put("screen", "main").put("story", "Chapter 1 - Kindness_The Lantern at the Bend");
        Sdk.AdsProduct.requestDecision(payload, listener());
        assertEquals("start", next());
        assertEquals("sent", next());

        JSONObject android = server.received().get(0).getJSONObject("sdk").getJSONObject("android");
        assertEquals("ads", android.getString("product"));
        assertEquals(payload.toString(), android.getJSONObject("ct").toString());
        // the services found off the worker thread are among the collected values
        JSONObject services = android.getJSONObject("data").getJSONObject(EncodedStrings.encodedUpperW0)
                                     .getJSONObject("v").getJSONObject("g");
        assertEquals("org.example.other.SyncService", services.getJSONArray("org.example.other").getString(0));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.rules")
    public void refusedRequests() throws Exception {
        Sdk.AdsProduct.requestDecision(null, listener());
        assertEquals("error 1", next());

        server.setConfig(null);
        initialize();
        assertEquals("failed 9", next());
        server.setConfig(config(0, "{}"));
        initialize();
        assertEquals("ready 0", next());

        Sdk.MarketingProduct.requestDecision(null, listener());
        assertEquals("error 7", next());

        // the worker waits until the second request has been refused
        final CountDownLatch hold = new CountDownLatch(1);
        Sdk.getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        Sdk.AdsProduct.requestDecision(null, listener());
        Sdk.AdsProduct.requestDecision(null, listener());
        assertEquals("start", next());
        assertEquals("error 3", next());
        hold.countDown();
        assertEquals("sent", next());

        // a declined session hands the listener the caller's payload
        https.stop(0);
        Sdk.AdsProduct.requestDecision(new JSONObject().put("screen", "main"), listener());
        assertEquals("start", next());
        assertEquals("error 9 {\"screen\":\"main\"}", next());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.killed")
    public void noStartKillsTheSdk() throws Exception {
        server.setConfig(config(1, "{}"));
        initialize();
        assertEquals("ready 4", next());

        initialize();
        Sdk.AdsProduct.requestDecision(null, listener());
        assertNull(events.poll());
        assertEquals(4, Sdk.AdsProduct.checkAvailability().getCode());
    }

    @Test
    @Config(instrumentedPackages = "sandbox.rules")
    public void samplingSkipsOrKeepsAKey() throws Exception {
        RemoteConfig.loadConfig(config(0, "{\"skipped\":0,\"kept\":1}"));
        ValueStore.flush();

        assertTrue(DeviceServices.isSampledOut("skipped"));
        assertFalse(DeviceServices.isSampledOut("kept"));
        JSONObject data = ValueStore.flush();
        assertEquals("disabled", data.getJSONObject("skipped").getString("v"));
        assertEquals(-1, data.getJSONObject("skipped").getInt("s"));
        assertFalse(data.has("kept"));
    }
}
