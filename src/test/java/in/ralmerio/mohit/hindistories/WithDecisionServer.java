package in.ralmerio.mohit.hindistories;

import com.sun.net.httpserver.HttpsServer;

import app.telemetry.LocalTls;
import standin.server.DecisionServer;
import standin.server.LocalHttps;

/**
 * The app as started with the stand-in decision server up (sdk.example resolves to this machine
 * through the hosts file that surefire names); the server stops when the run ends the app.
 */
public class WithDecisionServer extends HostApplication {
    static DecisionServer server;
    private HttpsServer https;

    @Override
    public void onCreate() {
        try {
            https = LocalHttps.start(LocalTls.trustedContext());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server = new DecisionServer(https);
        server.setConfig("{\"noStart\":0,\"products\":{\"ads\":{\"passive\":0}},\"sample\":{},"
                         + "\"sampleDefault\":1,\"decisionUrl\":\"https://sdk.example/dc?ct=\"}");
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        https.stop(0);
        super.onTerminate();
    }
}
