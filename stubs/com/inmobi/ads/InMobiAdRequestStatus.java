// Stand-in for the InMobi SDK's InMobiAdRequestStatus: handed to listeners when a request fails;
// no caller reads why, so it holds nothing.
package com.inmobi.ads;

public final class InMobiAdRequestStatus {
}
