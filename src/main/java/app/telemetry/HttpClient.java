package app.telemetry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP(S) requests of the SDK.
 */
final class HttpClient {

    /**
     * Only POST is offered, and send() passes its name as the request method.
     */
    enum Method {
        POST
    }

    private static final HttpClient instance = new HttpClient();

    static HttpClient getInstance() {
        return instance;
    }

    /**
     * @return the body of the answer
     * @throws IOException when the request fails or the server does not answer 200
     */
    String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Asking for the response code sends the request. Any status but 200 fails the call,
            // including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream           in   = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[]                buf  = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on every path, including the status error thrown above.
            connection.disconnect();
        }
    }

    /**
     * @return whether the server accepted the body (answered 200)
     */
    boolean send(String url, Method method, String body) {
        // Every I/O failure, a malformed URL included, reports false. The caller cannot tell a
        // refused body from a network error.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod(method.name());
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
                // Only 200 counts as accepted.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }
}
