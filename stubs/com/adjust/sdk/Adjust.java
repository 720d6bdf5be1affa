// Stand-in for the Adjust attribution SDK: an ad service, not rebuilt. Nothing is sent anywhere;
// the first session after onCreate attributes the install as organic, and the Google
// advertising id (Google Play services' part) is one random id a run.
package com.adjust.sdk;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static final String googleAdId = UUID.randomUUID().toString();
    private static AdjustConfig config;
    private static AdjustAttribution attribution;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        attribution = null;
    }

    public static void onResume() {
        Log.i(TAG, "session start");
        if (config == null || attribution != null) return;
        attribution = new AdjustAttribution();
        attribution.trackerName = "Organic";
        attribution.network = "Organic";
        attribution.adid = UUID.randomUUID().toString();
        if (config.onAttributionChangedListener != null) {
            config.onAttributionChangedListener.onAttributionChanged(attribution);
        }
    }

    public static void onPause() {
        Log.i(TAG, "session pause");
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static String getAdid() {
        return attribution == null ? null : attribution.adid;
    }

    /**
     * Calls back at once on the caller's thread with one random id for the run; the real SDK reads
     * the id from Google Play services and calls back later.
     */
    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdRead) {
        onDeviceIdRead.onGoogleAdIdRead(googleAdId);
    }
}
