// Stand-in for the InMobi SDK's AdMetaInfo, handed to banner listeners with a filled ad.
package com.inmobi.ads;

public final class AdMetaInfo {
}
