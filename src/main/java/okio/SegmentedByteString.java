/*
 * Presents the first bytes of a Buffer's segment chain as an immutable ByteString without copying
 * them, keeping each segment's array and marking the segments shared. A directory maps a logical
 * position to a segment and an offset inside its array by binary search. Byte reads, range
 * comparisons, equality, hashing and writing back to a Buffer walk the segments in place. Digests,
 * encodings, substring and toString first flatten everything into a contiguous ByteString.
 */
package okio;

import java.util.Arrays;

final class SegmentedByteString extends ByteString {
   final transient byte[][] segments;
   // First half: cumulative byte offset at the end of each segment; second half: each segment's start position.
   final transient int[] directory;

   /**
    * super(null) leaves the parent's array unset, so reads go through segments. byteCount must fit
    * within buffer.size. A first pass counts the segments that cover the bytes, and a second fills
    * the arrays. For segments of 5, 8 and 4 bytes with byteCount 10, two segments are used and
    * their ends are 5 and 10, the second end clamped from 13.
    */
   SegmentedByteString(Buffer buffer, int byteCount) {
      super(null);
      Util.checkOffsetAndCount(buffer.size, 0L, byteCount);
      int offset = 0;
      Segment segment = buffer.head;

      int segmentCount;
      for(segmentCount = 0; offset < byteCount; ++segmentCount) {
         if (segment.limit == segment.pos) {
            // An empty segment would break the count, so it is treated as an internal error.
            throw new AssertionError("s.limit == s.pos");
         }

         offset += segment.limit - segment.pos;
         segment = segment.next;
      }

      this.segments = new byte[segmentCount][];
      this.directory = new int[segmentCount * 2];
      offset = 0;
      Segment current = buffer.head;

      for(int index = 0; offset < byteCount; ++index) {
         this.segments[index] = current.data;
         offset += current.limit - current.pos;
         if (offset > byteCount) {
            offset = byteCount;
         }

         this.directory[index] = offset;
         this.directory[this.segments.length + index] = current.pos;
         // Marked shared so these bytes are not written in place while this string refers to them.
         current.shared = true;
         current = current.next;
      }

   }

   /**
    * Searches the cumulative ends for pos + 1; on a miss, ~result gives the insertion point. With
    * ends 5 and 10, pos 4 finds 5 at index 0, and pos 5 searches for 6, misses, and gets index 1.
    */
   private int segment(int pos) {
      int result = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
      return result >= 0 ? result : ~result;
   }

   private ByteString toByteString() {
      return new ByteString(this.toByteArray());
   }

   /**
    * After checking pos against the size, the array index is pos minus the segment's starting
    * offset plus its start position. With ends 5 and 10, pos 7 is the third byte of the second
    * segment.
    */
   public byte getByte(int pos) {
      Util.checkOffsetAndCount(this.directory[this.segments.length - 1], pos, 1L);
      int segmentIndex = this.segment(pos);
      int segmentOffset;
      if (segmentIndex == 0) {
         segmentOffset = 0;
      } else {
         segmentOffset = this.directory[segmentIndex - 1];
      }

      int segmentPos = this.directory[this.segments.length + segmentIndex];
      return this.segments[segmentIndex][pos - segmentOffset + segmentPos];
   }

   public String base64() {
      return this.toByteString().base64();
   }

   public ByteString md5() {
      return this.toByteString().md5();
   }

   /**
    * Compares in chunks that never cross a segment end: each step is the smaller of the bytes left
    * and the distance from offset to the current segment's end. An out-of-range offset or
    * byteCount returns false, and byteCount 0 returns true.
    */
   public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
      if (offset >= 0 && offset <= this.size() - byteCount) {
         int segmentIndex = this.segment(offset);

         for(; byteCount > 0; ++segmentIndex) {
            int segmentOffset;
            if (segmentIndex == 0) {
               segmentOffset = 0;
            } else {
               segmentOffset = this.directory[segmentIndex - 1];
            }

            // The segmentOffset terms cancel, leaving directory[segmentIndex] - offset.
            int stepSize = Math.min(byteCount, segmentOffset + (this.directory[segmentIndex] - segmentOffset) - offset);
            int segmentPos = this.directory[this.segments.length + segmentIndex];
            if (!other.rangeEquals(otherOffset, this.segments[segmentIndex], offset - segmentOffset + segmentPos, stepSize)) {
               return false;
            }

            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * The same chunked walk against a byte array, which also checks that otherOffset and byteCount
    * fit in other.
    */
   public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
      if (offset >= 0 && offset <= this.size() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
         int segmentIndex = this.segment(offset);

         for(; byteCount > 0; ++segmentIndex) {
            int segmentOffset;
            if (segmentIndex == 0) {
               segmentOffset = 0;
            } else {
               segmentOffset = this.directory[segmentIndex - 1];
            }

            int stepSize = Math.min(byteCount, segmentOffset + (this.directory[segmentIndex] - segmentOffset) - offset);
            int segmentPos = this.directory[this.segments.length + segmentIndex];
            if (!Util.arrayRangeEquals(this.segments[segmentIndex], offset - segmentOffset + segmentPos, other, otherOffset, stepSize)) {
               return false;
            }

            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
         }

         return true;
      } else {
         return false;
      }
   }

   public ByteString sha1() {
      return this.toByteString().sha1();
   }

   public ByteString sha256() {
      return this.toByteString().sha256();
   }

   /**
    * The last cumulative end is the total length.
    */
   public int size() {
      return this.directory[this.segments.length - 1];
   }

   public ByteString substring(int beginIndex, int endIndex) {
      return this.toByteString().substring(beginIndex, endIndex);
   }

   public ByteString toAsciiLowercase() {
      return this.toByteString().toAsciiLowercase();
   }

   /**
    * Copies each segment's slice in order; a slice's length is its end minus the previous end.
    */
   public byte[] toByteArray() {
      byte[] result = new byte[this.directory[this.segments.length - 1]];
      int segmentCount = this.segments.length;
      int s = 0;

      for(int pos = 0; s < segmentCount; ++s) {
         int segmentPos = this.directory[segmentCount + s];
         int nextSegmentOffset = this.directory[s];
         System.arraycopy(this.segments[s], segmentPos, result, pos, nextSegmentOffset - pos);
         pos = nextSegmentOffset;
      }

      return result;
   }

   public String hex() {
      return this.toByteString().hex();
   }

   /**
    * Appends one new segment per part to the buffer's circular list, sharing the same arrays,
    * flagged shared and not owner. An empty buffer gets a self-linked head, and the buffer's size
    * grows by the total length.
    */
   void write(Buffer buffer) {
      int segmentCount = this.segments.length;
      int s = 0;
      int pos = 0;

      while(s < segmentCount) {
         int segmentPos = this.directory[segmentCount + s];
         int nextSegmentOffset = this.directory[s];
         Segment segment = new Segment(this.segments[s], segmentPos, segmentPos + nextSegmentOffset - pos, true, false);
         Segment head = buffer.head;
         if (head == null) {
            segment.prev = segment;
            segment.next = segment;
            buffer.head = segment;
         } else {
            Segment tail = head.prev;
            tail.push(segment);
         }

         ++s;
         pos = nextSegmentOffset;
      }

      buffer.size += pos;
   }

   public String utf8() {
      return this.toByteString().utf8();
   }

   /**
    * Equal to any ByteString with the same size and bytes, whatever its storage.
    */
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (o instanceof ByteString) {
         ByteString other = (ByteString)o;
         if (other.size() == this.size() && this.rangeEquals(0, other, 0, this.size())) {
            return true;
         }
      }

      return false;
   }

   /**
    * Cached in the inherited field, with 0 meaning not yet computed, so a hash that really is 0 is
    * recomputed on each call. It starts at 1 and multiplies by 31 per byte in order, the same as
    * Arrays.hashCode on the flattened bytes.
    */
   public int hashCode() {
      int cached = this.hashCode;
      if (cached != 0) {
         return cached;
      } else {
         int segmentCount = this.segments.length;
         int s = 0;
         int pos = 0;
         int result = 1;

         while(s < segmentCount) {
            byte[] segment = this.segments[s];
            int segmentPos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            int limit = nextSegmentOffset - pos + segmentPos;

            for(int i = segmentPos; i < limit; ++i) {
               result = result * 31 + segment[i];
            }

            ++s;
            pos = nextSegmentOffset;
         }

         this.hashCode = result;
         return result;
      }
   }

   public String toString() {
      return this.toByteString().toString();
   }
}
