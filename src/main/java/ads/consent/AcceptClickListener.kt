/*
 * Stores the non-personalized choice and closes the confirmation; the callback handed to
 * requestPermissions then starts ads without reading the granted flag.
 */
package ads.consent

import android.app.Dialog
import android.view.View

/**
 * "Agree" on the less relevant ads confirmation.
 */
class AcceptClickListener(private val consentManager: ConsentManager, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        consentManager.adsSettings.setConsentStatus("NON_PERSONALIZED")
        dialog.dismiss()
        consentManager.requestPermissions {
            consentManager.adsManager.initAds()
        }
    }
}
