/*
 * Reads and writes the consent answers in the private ads_settings preferences file. Writes go
 * through apply, so they show in memory at once and reach disk later.
 */
package ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The consent and age-gate answers, kept in SharedPreferences so that a new instance reads them
 * again.
 */
public class AdsSettings {
    public final SharedPreferences prefs;

    /**
     * Key of the age-gate answer: true when the user answered "under age".
     */
    public final String prefKey = "under_age";

    public AdsSettings(Context context) {
        // Every instance opens the same named file, so a second AdsSettings built on the same
        // context sees what another stored.
        prefs = context.getSharedPreferences("ads_settings", Context.MODE_PRIVATE);
    }

    /**
     * "UNKNOWN" until chosen, then "PERSONALIZED" or "NON_PERSONALIZED".
     */
    public String getConsentStatus() {
        return prefs.getString("consent_status", "UNKNOWN");
    }

    public void setConsentStatus(String status) {
        prefs.edit().putString("consent_status", status).apply();
    }

    public void setAgeGateLevel(int level) {
        prefs.edit().putInt("age_gate_level", level).apply();
    }

    public void setAgeConfirmed(boolean confirmed) {
        prefs.edit().putBoolean("age_confirmed", confirmed).apply();
    }

    public boolean needsAgeGate() {
        // Only the key's presence counts, so a stored false (not under age) ends the gate just as
        // true does.
        return !prefs.contains(prefKey);
    }
}
