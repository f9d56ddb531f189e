package com.ironsource.environment;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's activity tracker (see com.ironsource.mediationsdk.m0): the current
 * activity and the listeners told of its pause and resume.
 */
public final class ContextProvider {
    public interface a {
        void onPause(Activity activity);

        void onResume(Activity activity);
    }

    private static final ContextProvider INSTANCE = new ContextProvider();

    public Activity a;
    public final Map<String, a> b = new HashMap<>();

    public static ContextProvider getInstance() {
        return INSTANCE;
    }
}
