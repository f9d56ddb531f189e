/*
 * Serves as the permission callback. The granted flag is never read, so only the code and the
 * stored age answer choose the path.
 */
package ads.consent

/**
 * What runs once the permissions are answered. Code 0 starts the ads; code 1 (no network, region
 * unknown) first asks for 16+ when no age-gate answer is stored.
 */
class ConsentFlow(private val code: Int, private val consentManager: ConsentManager) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (code == 1 && consentManager.adsSettings.needsAgeGate()) {
            consentManager.showAgeGate(1)
        } else {
            consentManager.adsManager.initAds()
        }
    }
}
