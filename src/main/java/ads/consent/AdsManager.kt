/*
 * Calls the ad SDK singleton m0.c.a for MainActivity. initAds passes it the stored consent and age
 * answers, and each show method asks the SDK first. When no video is available, showRewardedVideo
 * toasts an error; when no interstitial is ready, it is skipped silently.
 */
package ads.consent

import censor.beep.bleep.sound.button.MainActivity
import com.ironsource.mediationsdk.m0

/**
 * Sets up the ad SDK and shows its ads. activity stays null until initAds, so the activity's
 * pause and resume reach the SDK only once ads are set up.
 */
class AdsManager(private val mainActivity: MainActivity) {
    @JvmField
    var activity: MainActivity? = null

    fun initAds() {
        activity = mainActivity
        val settings = mainActivity.data
        // Only the exact "PERSONALIZED" status asks for personalized ads, so "UNKNOWN" and
        // "NON_PERSONALIZED" both give false. A missing under_age answer counts as not under age.
        m0.c.a.init(
            mainActivity,
            settings.consentStatus == "PERSONALIZED",
            settings.prefs.getBoolean(settings.prefKey, false)
        )
    }

    fun showInterstitial() {
        if (m0.c.a.isInterstitialReady()) m0.c.a.showInterstitial()
    }

    /**
     * The feature stored in MainActivity.featureFunction runs once the video has rewarded, and the
     * media is prepared again when it closes.
     */
    fun showRewardedVideo() {
        if (!m0.c.a.isRewardedVideoAvailable()) {
            mainActivity.getAlertManager().showErrorToast("No video available, try again later")
            return
        }
        m0.c.a.showRewardedVideo({ mainActivity.getFeatureFunction()() }, { mainActivity.initMedia() })
    }
}
