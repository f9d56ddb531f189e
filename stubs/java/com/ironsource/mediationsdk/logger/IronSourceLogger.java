package com.ironsource.mediationsdk.logger;

/**
 * Stand-in for the ad SDK's logger base (see IronSourceLoggerManager): the tags it logs under.
 */
public abstract class IronSourceLogger {
    public enum IronSourceTag { API }
}
