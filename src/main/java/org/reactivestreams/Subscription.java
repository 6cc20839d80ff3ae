/*
 * Declares how a subscriber requests n more items or cancels.
 */
package org.reactivestreams;

public interface Subscription {
   void cancel();

   void request(long n);
}
