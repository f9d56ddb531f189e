/*
 * Constructor-set final Toast holder.
 */
package k.g.a.a.a;

import android.widget.Toast;

/**
 * Stand-in (see a): holds the toast that a builds.
 */
public final class c {
    public static final class a {
        public final Toast a;

        public a(Toast toast) {
            this.a = toast;
        }
    }
}
