/*
 * Picks black or white by averaged brightness.
 */
package k.g.a.a.a;

import android.graphics.Color;

/**
 * Stand-in (see a): a tint readable on the given colours, white on dark ones and black on light.
 */
public final class b {
    public static int q(int color, int background) {
        int light = 0;
        for (int c : new int[]{color, background}) {
            light += 299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c);
        }
        return light / 2 > 150_000 ? Color.BLACK : Color.WHITE;
    }
}
