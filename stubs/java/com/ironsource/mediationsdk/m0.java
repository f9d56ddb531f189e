package com.ironsource.mediationsdk;

import android.app.Activity;

import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;

/**
 * Stand-in for the ad SDK (an ad service, not rebuilt here), under the names the app calls. Its
 * ads draw nothing and report back at once; nothing is available before init.
 */
public final class m0 {
    public static final class c {
        public static final m0 a = new m0();
    }

    /** The ad session, null until init. */
    public m_2 e;
    public final IronSourceLoggerManager f = new IronSourceLoggerManager();
    public Activity r;
    public boolean personalized;
    public boolean underAge;
    public int interstitialsShown;

    public void init(Activity activity, boolean personalized, boolean underAge) {
        r = activity;
        this.personalized = personalized;
        this.underAge = underAge;
        e = new m_2();
    }

    public boolean isInterstitialReady() {
        return e != null;
    }

    /** The interstitial is closed at once. */
    public void showInterstitial() {
        interstitialsShown++;
    }

    public boolean isRewardedVideoAvailable() {
        return e != null;
    }

    /** The video rewards, then closes. */
    public void showRewardedVideo(Runnable onRewarded, Runnable onClosed) {
        onRewarded.run();
        onClosed.run();
    }
}
