package k.e.e.c2;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger (see k.e.e.m0): writes to the log under the tag's name.
 */
public final class d {
    public enum a { API }

    public void a(a tag, String message, int level) {
        Log.d(tag.name(), message);
    }

    public void b(a tag, String message, Throwable thrown) {
        Log.e(tag.name(), message, thrown);
    }
}
