package com.ironsource.mediationsdk.logger;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger (see com.ironsource.mediationsdk.m0): writes to the log under
 * the tag's name.
 */
public final class IronSourceLoggerManager extends IronSourceLogger {
    public void log(IronSourceTag tag, String message, int level) {
        Log.d(tag.name(), message);
    }

    public void logException(IronSourceTag tag, String message, Throwable thrown) {
        Log.e(tag.name(), message, thrown);
    }
}
