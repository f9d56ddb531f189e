package com.ironsource.mediationsdk;

/**
 * Stand-in for the ad SDK's session (see m0): k_3 tells whether the app is in the foreground.
 */
public final class m_2 {
    public Boolean k_3;
}
