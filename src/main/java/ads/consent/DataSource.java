/*
 * Adds nothing to AdsSettings and uses the same preferences file.
 */
package ads.consent;

import android.content.Context;

/**
 * The AdsSettings that MainActivity builds and hands to ConsentManager.
 */
public final class DataSource extends AdsSettings {
    public DataSource(Context context) {
        super(context);
    }
}
