package okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SegmentedByteStringTest {

    @Test
    public void snapshotOfMultiSegmentBufferReadsComparesAndCopies() throws Exception {
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + i / 7);
        }
        Buffer buffer = new Buffer().write(bytes);
        buffer.skip(100); // the head segment now starts inside its array
        ByteString flat = ByteString.of(bytes, 100, bytes.length - 100);

        ByteString snapshot = buffer.snapshot();
        assertTrue(snapshot instanceof SegmentedByteString);
        assertEquals(flat.size(), snapshot.size());
        for (int i = 8000; i < 8300; i++) { // across the first segment border
            assertEquals(flat.getByte(i), snapshot.getByte(i));
        }
        assertEquals(flat.substring(8000, 8300), snapshot.substring(8000, 8300));
        assertEquals(flat, snapshot);
        assertEquals(snapshot, flat);
        assertEquals(flat.hashCode(), snapshot.hashCode());
        assertTrue(snapshot.rangeEquals(8000, flat, 8000, 9000));
        assertTrue(snapshot.rangeEquals(8000, flat.toByteArray(), 8000, 9000));
        assertFalse(snapshot.rangeEquals(8000, flat, 8001, 9000));
        assertEquals(flat.sha256(), snapshot.sha256());
        assertEquals(flat.hex(), snapshot.hex());

        Buffer copy = new Buffer().write(snapshot);
        assertEquals(flat.size(), copy.size());
        assertEquals(flat, copy.readByteString());
        assertEquals(flat.size(), buffer.size()); // the source buffer is untouched
    }
}
