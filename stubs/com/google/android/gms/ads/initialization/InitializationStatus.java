// Stand-in for Google AdMob's InitializationStatus: handed to the init listener; nothing in it.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
