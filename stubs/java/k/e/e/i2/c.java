package k.e.e.i2;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's activity tracker (see k.e.e.m0): the current activity and the
 * listeners told of its pause and resume.
 */
public final class c {
    public interface a {
        void onPause(Activity activity);

        void onResume(Activity activity);
    }

    private static final c INSTANCE = new c();

    public Activity a;
    public final Map<String, a> b = new HashMap<>();

    public static c b() {
        return INSTANCE;
    }
}
