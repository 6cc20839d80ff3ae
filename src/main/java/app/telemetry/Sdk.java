package app.telemetry;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import app.telemetry.sdk.util.HashUtil;
import app.telemetry.sdk.util.PayloadEncryptor;

@SuppressWarnings("unused")
public final class Sdk {

    // Sdk version
    static final     String  version      = "1.2.2";
    // Protocol version
    static final     String  protoVersion = "1";
    // Current platform build sdk version
    private static final int sdkInt       = Build.VERSION.SDK_INT;
    private static   String  clientId     = null;

    // Cached urls
    private static String cachedGsUrl = null;
    private static String cachedPcUrl = null;

    // Main thread control
    private static       SdkState      state            = SdkState.INACTIVE;
    /**
     * The single worker thread runs all config and session requests. Once quit by kill() it cannot
     * be started again.
     */
    private static final HandlerThread workerThread     = new HandlerThread("sdkMainThread");
    private static       Handler       handler          = null;
    /**
     * Only one decision may run at a time. Requests made meanwhile are refused and counted.
     */
    private static final AtomicBoolean decisionInProgress = new AtomicBoolean(false);
    private static final AtomicInteger decisionCounter    = new AtomicInteger();

    // Class names of the contexts visited while registering the context
    static ArrayList contextClassNames = new ArrayList();

    // Contexts captured by registerContext
    private static Context     currentContext     = null;
    private static Context     applicationContext = null;
    private static Context     initContext        = null;
    private static DecisionCallback callback           = null;

    /**
     * Not instantiable.
     */
    private Sdk() {
        throw new AssertionError();
    }

    /**
     * Sends the collected decision data and reports the result to the current listener.
     */
    static void sendDecision() {
        // Listener and payload are read first because clearDecisionState() nulls them in
        // RemoteConfig.
        BaseListener listener = RemoteConfig.getCallback();
        JSONObject   payload  = RemoteConfig.getPayload();

        try {
            String requestPayload = buildRequestPayload();

            if ((RemoteConfig.getMode() == DecisionMode.active) && (listener != null)) {
                // Layout is "001" + session id + decimal length of the data token + "|" + token +
                // encrypted payload. For example, token "abc" gives "...3|abc...". The length lets
                // a reader split the token from the payload.
                String header = "001" + RemoteConfig.getSessionId() + RemoteConfig.getDataToken().length() + "|"
                                + RemoteConfig.getDataToken() + requestPayload;

                // Picks the callback depending on which class declares onActiveDecision
                if (listener.getClass().getMethod("onActiveDecision", String.class, JSONObject.class).getDeclaringClass()
                            .getName().equals(Sdk.class.getPackage().getName() + ".ActiveDecisionListener")) {
                    ((ExtendedListener) listener).onDecisionPayload(header, payload);
                } else {
                    ((ExtendedListener) listener).onDecision(RemoteConfig.getSessionId(), RemoteConfig.getDataToken(), requestPayload, payload);
                }
            }

            String  content   = payload != null ? HashUtil.encode(HashUtil.serialize(payload)) : "";
            Product product   = RemoteConfig.getLastProduct();
            // ads and app go out as "avt" and "acc". Any other product is sent by its enum name.
            String  pdParam   = "&pd=" + (product == Product.ads ? "avt" : product == Product.app ? "acc" : product.name());
            String  modeParam = RemoteConfig.getMode() == DecisionMode.active ? "&mo=2" : "&mo=0";

            boolean sent = HttpClient.getInstance().send(RemoteConfig.getDecisionUrl() + content + pdParam + modeParam,
                                                         HttpClient.Method.POST,
                                                         requestPayload
            );

            // State is cleared before the listener runs, so a callback can start a new decision
            // right away.
            clearDecisionState();

            if (listener != null) {
                if (sent) {
                    listener.onSent(payload);
                } else {
                    listener.onError(new SdkResult(9, "Unable to send data"), payload);
                }
            }
        } catch (JSONException | NoSuchMethodException e) {
            clearDecisionState();
            if (listener != null) {
                listener.onError(new SdkResult(11, "Data Error"), payload);
            }
        }
    }

    /**
     * Walks from the given context towards the Application, at most 10 steps. It records every
     * class name visited and keeps the given context when no Application is found.
     */
    private static void registerContext(Context context) {
        currentContext = context;
        initContext = context;

       int maxIterations = 10;

        while ((context != null) && maxIterations-- > 0) {
            contextClassNames.add(context.getClass().getName());
            if (context instanceof Application) {
                currentContext = applicationContext = context;
                break;
            }

            Context app = context.getApplicationContext();

            // When getApplicationContext returns the context itself, the walk moves to the
            // wrapper's base context instead. If that also fails, it reads the mBase field
            // directly.
            if (context.equals(app)) {

                if (!(context instanceof ContextWrapper)) {
                    break;
                }

                app = ((ContextWrapper) context).getBaseContext();

                if (context.equals(app) || (app == null)) {

                    try {
                        Field field = ContextWrapper.class.getDeclaredField("mBase");
                        field.setAccessible(true);
                        context = (Context) field.get(context);
                    } catch (Exception e) {
                        break;
                    }

                } else {
                    context = app;
                }

            } else {
                context = app;
            }
        }
    }

    static String getCachedClientId() {
        return clientId;
    }

    static boolean hasPermission(String permission) {
        // Requires registerContext to have run first; otherwise the current context is null.
        return Sdk.getCurrentContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns false once the SDK has been killed.
     */
    static boolean isNotKilled() {
        return state != SdkState.KILLED;
    }

    /**
     * Returns the number of refused overlapping requests since the last call and resets it to
     * zero.
     */
    static int takeDecisionCount() {
        return decisionCounter.getAndSet(0);
    }

    static String getClientId() {
        return clientId;
    }

    static Handler getHandler() {
        return handler;
    }

    /**
     * Current SDK Version.
     *
     * @return SDK Version.
     */
    static String getSdkVersion() {
        return version;
    }

    /**
     * Protocol version sent with the config request.
     *
     * @return protocol version
     */
    private static String getProtocolVersion() {
        return protoVersion;
    }

    /**
     * Application context found by registerContext, if any.
     */
    static Context getApplication() {
        return applicationContext;
    }

    /**
     * Context resolved by registerContext.
     */
    static Context getCurrentContext() {
        return currentContext;
    }

    /**
     * Context passed to the last registerContext call.
     */
    static Context getInitContext() {
        return initContext;
    }

    /**
     * Delegate of a host that stands in for the SDK; the app's own runs have none.
     */
    static Object getDelegate() {
        return null;
    }

    private static void fetchDecisionConfig() {
        DeviceServices.lastStackTrace = new Throwable().getStackTrace();

        // Start the worker thread and its handler on first use
        if (workerThread.getState() == Thread.State.NEW) {
            workerThread.start();
        }

        if (handler == null) {
            handler = new Handler(workerThread.getLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                String pcUrl;

                if (cachedPcUrl != null) {
                    pcUrl = cachedPcUrl;
                } else {
                    String currentClientId = getClientId();
                    String encodedClientId;
                    if (currentClientId != null) {
                        try {
                            encodedClientId = URLEncoder.encode(currentClientId, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            encodedClientId = null;
                        }
                    } else {
                        encodedClientId = null;
                    }

                    String pcv = Sdk.getCurrentContext()
                                    .getSharedPreferences("WODraco", Context.MODE_PRIVATE)
                                    .getString("pcv", null);

                    pcUrl = "https://sdk.example/dcf" + '?' +
                            "ci" + '=' + encodedClientId + '&' +
                            "v" + '=' + getSdkVersion() + '&' +
                            "cv" + '=' + getProtocolVersion() + '&' +
                            "os" + '=' + 'a' + '&' + // os: a = android
                            "pcv" + '=' + ((pcv == null || pcv.equals("")) ? "0" : pcv);
                }

                SdkResult result;

                try {
                    RemoteConfig.loadConfig(HttpClient.getInstance().get(pcUrl));

                    result = new SdkResult(0, "Ok");

                } catch (Exception e) {
                    String eMessage = e.getMessage();
                    if (eMessage == null) {
                        // Some exceptions carry no message, so the class name is reported instead.
                        eMessage = e.getClass().getName();
                    }
                    result = new SdkResult(9,
                                           eMessage
                    );
                }

                if (result.getCode() == 0) {

                    // Any non-zero noStart from the config shuts the SDK down permanently instead
                    // of making it READY.
                    int noStart = RemoteConfig.getNoStart();
                    if (noStart == 0) {
                        state = SdkState.READY;

                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    } else {

                        // A non-zero value from the config disables the SDK
                        shutdown();

                        if (callback != null) {
                            callback.onSuccess(new SdkResult(4, "SDK Disabled"));
                        }
                    }

                } else {
                    // Returning to INACTIVE lets initialize() be called again after a failed
                    // config fetch.
                    state = SdkState.INACTIVE;

                    if (callback != null) {
                        callback.onFailure(result);
                    }
                }
            }
        });
    }

    /**
     * Marks the SDK as killed and stops the worker thread.
     */
    private static void kill() {
        state = SdkState.KILLED;
        // After this, isNotKilled() is false and every public entry point returns immediately.
        workerThread.quit();
    }

    private static String buildRequestPayload() throws JSONException {

        JSONObject payloadJson = new JSONObject();
        payloadJson.put("data", ValueStore.flush());
        payloadJson.put("product", RemoteConfig.getLastProduct());

        // Content Field:
        JSONObject payload = RemoteConfig.getPayload();
        if (payload != null) {
            payloadJson.put("ct", payload);
        }

        JSONObject finalJSON = new JSONObject().put(
            "sdk",
            new JSONObject().put("android", payloadJson)
        );

        String payloadStr = finalJSON.toString();

        // The payload is encrypted with a key derived from the session id, so the session must
        // already be started.
        payloadStr = new PayloadEncryptor(RemoteConfig.getSessionId()).encrypt(payloadStr);

        return payloadStr;
    }

    private static String buildContentParam() {
        StringBuilder builder = new StringBuilder();
        // Content param:
        JSONObject    payload = RemoteConfig.getPayload();

        if (payload != null) {
            String jsonContent = payload.toString();
            builder.append("&" + "ct" + '=');
            // One unwrapped Base64 line, with its '+', '/' and '=' escaped for the query.
            builder.append(Uri.encode(Base64.encodeToString(jsonContent.getBytes(), Base64.NO_WRAP)));
        }

        return builder.toString();
    }

    static void resetDecision() {
        clearDecisionState();
    }


    static synchronized void startDecision(final Product product, final DecisionMode mode, JSONObject payload, BaseListener listener) {
        product.name();
        mode.name();

        // A refused request still counts in decisionCounter and reports code 3 to its listener.
        if (decisionInProgress.get()) {
            decisionCounter.incrementAndGet();
            if (listener != null) {
                listener.onError(new SdkResult(3, "Another decision is in progress"), payload);
            }
            return;
        }

        // tryFire decides whether this product/mode may run now. Code 7 is returned when it
        // refuses.
        if (RemoteConfig.tryFire(product, mode)) {
            decisionInProgress.set(true);
            decisionCounter.set(0);
            RemoteConfig.setPayload(payload);
            RemoteConfig.setCallback(listener);

            if (listener != null) {
                listener.onStart(payload);
            }

            // Enqueued process
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String modeParam = (mode == DecisionMode.active) ? "2" : "0";
                    String gsUrl = Sdk.cachedGsUrl != null ? Sdk.cachedGsUrl :
                                   "https://sdk.example/gs" + '?' +
                                   "ci" + '=' + getClientId() + '&' +
                                   "mo" + '=' + modeParam + '&' +
                                   "pd" + '=' + (RemoteConfig.getLastProduct() == Product.ads ? "avt" :
                                                 RemoteConfig.getLastProduct()
                                                    == Product.app ? "acc" : RemoteConfig.getLastProduct().name()) +
                                   buildContentParam();

                    SdkResult startResult = RemoteConfig.startSession(gsUrl);

                    if (startResult.getCode() == 0) {
                        // Session established, start collecting data
                        DeviceInfoCollector.collect();
                    } else {
                        // Session has been declined
                        BaseListener iListener = RemoteConfig.getCallback();
                        JSONObject   iPayload  = RemoteConfig.getPayload();

                        // A declined session frees the decision slot before the listener runs.
                        resetDecision();
                        if (iListener != null) {
                            iListener.onError(startResult,
                                              iPayload
                            );
                        }
                    }
                }
            });

        } else {
            if (listener != null) {
                listener.onError(new SdkResult(7,
                                               "Product not available (" + product.name() + " / " + mode.name() + " protection " + ")"
                ), payload);
            }
        }
    }


    // Internal SDK shutdown method
    static void shutdown() {
        kill();
    }

    /**
     * Initializes the SDK for the given client identifier. The result is reported to the callback.
     *
     * @param initContext SDK valid application context
     * @param clientId    client identifier sent with the requests
     * @param aCallback   receives the initialization result
     */
    public static void initialize(Context initContext, final String clientId, final DecisionCallback aCallback) {

        // Invoking the SDK after it was killed does nothing
        if (!isNotKilled()) {
            // After a kill, the callback is not invoked at all.
            return;
        }

        // refuse if SDK has been previously initialized
        if (state != SdkState.INACTIVE) {

            if ((aCallback != null)) {
                aCallback.onFailure(new SdkResult(6, "SDK has already been initialized"));
            }

            return;
        }

        // API levels below 17 are refused with code 10.
        if (Sdk.sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (aCallback != null) {
                aCallback.onFailure(new SdkResult(10, "Device Api Level (" + Sdk.sdkInt + ") is lower than needed."));
            }
            return;
        }

        // Resolves the context the SDK works with
        registerContext(initContext);

        // The permission check comes after registerContext because hasPermission needs the
        // resolved context.
        if (!hasPermission("android.permission.INTERNET")) {
            if (aCallback != null) {
                aCallback.onFailure(new SdkResult(8, "APP doesn't have Internet access permission. SDK WILL NOT WORK"));
            }
            return;
        }

        // State changes to "INITIALIZING"
        Sdk.state = SdkState.INITIALIZING;
        Sdk.clientId = clientId;
        Sdk.callback = aCallback;

        EncodedStrings.decodeStrings();
        fetchDecisionConfig();
    }

    private static void clearDecisionState() {
        RemoteConfig.setPayload(null);
        RemoteConfig.setCallback(null);
        decisionInProgress.set(false);
    }

    public enum Product {
        ads, mkt, app
    }

    enum DecisionMode {
        active, passive
    }

    enum SdkState {
        INACTIVE, INITIALIZING, READY, KILLED
    }

    public static final class MarketingProduct {
        private final static Product product = Product.mkt;

        /**
         * Same flow as AdsProduct: an availability check, then a passive decision.
         */
        public static void requestDecision(JSONObject customInfo, BaseListener listener) {

            if (!isNotKilled()) {
                return;
            }

            SdkResult status = checkAvailability();

            if (status.getCode() == 0) {
                Sdk.startDecision(product, Sdk.DecisionMode.passive, customInfo, listener);

            } else if (listener != null) {
                listener.onError(status, customInfo);
            }
        }

        /**
         * Checks whether the SDK is ready and the {@link Sdk.MarketingProduct} product is enabled.
         * <p/>
         * To get a description of the related error see {@link SdkResult#getMessage()}.
         *
         * @return SdkResult with code 0 ("Ok") or the corresponding error.
         */
        public static SdkResult checkAvailability() {
            SdkResult result;

            if (state == SdkState.READY) {
                // specific products can be explicitly enabled by the config
                result = RemoteConfig.hasProductConfig(product) ? new SdkResult(0,
                                                                       "Ok"
                ) : new SdkResult(7,
                                  "Product " + product.name() + " is not enabled"
                );
            } else {
                // Codes: 1 means not initialized, 2 means initializing, 4 means killed.
                result = state == SdkState.INACTIVE ? new SdkResult(1,
                                                                "SDK has not been initialized"
                ) : state == SdkState.INITIALIZING ? new SdkResult(2,
                                                                   "SDK is initializing"
                ) : new SdkResult(4, "SDK has been killed");
            }
            return result;
        }
    }

    public static final class AdsProduct {
        private final static Product product = Product.ads;

        public static void requestDecision(JSONObject customInfo, BaseListener listener) {
            // Invoking the SDK after it was killed does nothing

            if (!isNotKilled()) {
                return;
            }

            SdkResult status = checkAvailability();

            if (status.getCode() == 0) {
                Sdk.startDecision(product, Sdk.DecisionMode.passive, customInfo, listener);

            } else if (listener != null) {
                listener.onError(status, customInfo);
            }
        }

        /**
         * Checks whether the SDK is ready and the {@link Sdk.AdsProduct} product is enabled.
         * <p/>
         * To get a description of the related error see {@link SdkResult#getMessage()}.
         *
         * @return SdkResult with code 0 ("Ok") or the corresponding error.
         */
        public static SdkResult checkAvailability() {
            SdkResult result;

            if (state == SdkState.READY) {

                // specific products can be explicitly enabled by the config
                result = RemoteConfig.hasProductConfig(product) ? new SdkResult(0,
                                                                           "Ok"
                ) : new SdkResult(7,
                                  "Product " + product.name() + " is not enabled"
                );

            } else {

                result = state == SdkState.INACTIVE ? new SdkResult(1,
                                                                "SDK has not been initialized"
                ) : state == SdkState.INITIALIZING ? new SdkResult(2,
                                                                   "SDK is initializing"
                ) : new SdkResult(4,
                                  "SDK has been killed"
                );
            }
            return result;
        }
    }
}
