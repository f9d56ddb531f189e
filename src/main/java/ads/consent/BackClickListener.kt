/*
 * Dismisses the confirmation before reopening the consent dialog, so the confirmation does not
 * linger beneath it.
 */
package ads.consent

import android.app.Dialog
import android.view.View

/**
 * "Back" on the less relevant ads confirmation: the consent dialog again.
 */
class BackClickListener(private val consentManager: ConsentManager, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        consentManager.showConsentDialog()
    }
}
