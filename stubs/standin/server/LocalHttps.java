// Stand-in for the public HTTPS hosts that the code calls (sdk.example for app.telemetry, and any
// other stand-in server): one HTTPS server on this machine's loopback address, port 443, which
// those host names reach through a setting (-Djdk.net.hosts.file). The caller hands in the TLS
// context, whose certificate names those hosts, and adds its paths with createContext.
package standin.server;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

public final class LocalHttps {

    private LocalHttps() {
    }

    /**
     * Starts serving HTTPS on the loopback address, port 443; stop it with {@code stop(0)}.
     */
    public static HttpsServer start(SSLContext tls) throws IOException {
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.start();
        return server;
    }
}
