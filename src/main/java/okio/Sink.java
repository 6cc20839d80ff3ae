/*
 * Declares a byte destination: write takes byteCount bytes from a Buffer, with flush, close and a
 * timeout.
 */
package okio;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

public interface Sink extends Closeable, Flushable {
   void write(Buffer source, long byteCount) throws IOException;

   void close() throws IOException;

   void flush() throws IOException;

   Timeout timeout();
}
