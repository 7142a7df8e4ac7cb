package com.miui.euicc.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the maker's OneTrack analytics wrapper (an analytics service, not rebuilt): logs
 * each event.
 */
public final class OneTrackGlobalStat {
    private static final String TAG = "OneTrackGlobalStat";
    private static final OneTrackGlobalStat INSTANCE = new OneTrackGlobalStat();
    public static final Companion Companion = new Companion();

    private OneTrackGlobalStat() {
    }

    public void trackEvent(String eventName, Bundle params) {
        Log.i(TAG, "event " + eventName + " " + params);
    }

    /**
     * Access to the shared instance.
     */
    public static final class Companion {
        private Companion() {
        }

        public OneTrackGlobalStat getInstanceLazy() {
            return INSTANCE;
        }
    }
}
