/*
 * Handles the Fuel IP lookup. Without a stored age answer, either outcome opens the age gate. With
 * one, an EU answer or a failure opens the consent dialog, and a non-EU answer opens the
 * permission request.
 */
package ads.consent

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import org.json.JSONObject

/**
 * Answer of the IP lookup (R.string.web_ip): the region picks the age gate or the consent dialog.
 */
class ConsentInitListener(private val consentManager: ConsentManager) : Handler<String> {
    override fun success(value: String) {
        val inEu = JSONObject(value).getBoolean("in_eu")
        if (consentManager.adsSettings.needsAgeGate()) {
            // Inside the EU the gate asks for 16+, outside it for 13+
            consentManager.showAgeGate(if (inEu) 1 else 0)
        } else if (inEu) {
            consentManager.showConsentDialog()
        } else {
            consentManager.requestPermissions(ConsentFlow(0, consentManager))
        }
    }

    // Region unknown: the same local fallback as a lookup that throws in ConsentManager.start
    override fun failure(error: FuelError) {
        if (consentManager.adsSettings.needsAgeGate()) {
            // Level 2 asks for 13+ like level 0, but a yes then opens the consent dialog instead
            // of starting ads, as ConsentManagerTest shows.
            consentManager.showAgeGate(2)
        } else {
            consentManager.showConsentDialog()
        }
    }
}
