/*
 * Declares a byte source that reads up to byteCount bytes into a Buffer, with close and a timeout.
 */
package okio;

import java.io.Closeable;
import java.io.IOException;

public interface Source extends Closeable {
   void close() throws IOException;

   long read(Buffer sink, long byteCount) throws IOException;

   Timeout timeout();
}
