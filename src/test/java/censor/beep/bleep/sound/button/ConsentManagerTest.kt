/*
 * Robolectric tests of the consent path at start-up. Each test seeds the stored consent, the age
 * answer and the lookup answer, starts MainActivity through Host, then checks the latest dialog,
 * the stored AdsSettings and the flags m0.init recorded. Ads count as started once
 * AdsManager.activity points at the activity, which initAds sets.
 */
package censor.beep.bleep.sound.button

import ads.consent.AdsSettings
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import censor.beep.bleep.sound.button.Host.click
import censor.beep.bleep.sound.button.Host.dialog
import censor.beep.bleep.sound.button.Host.start
import censor.beep.bleep.sound.button.Host.text
import com.ironsource.mediationsdk.m0
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ConsentManagerTest {
    /**
     * A new AdsSettings on every read, over the same preferences file the activity writes.
     */
    private val settings get() = AdsSettings(Host.app)

    /**
     * Host.fresh clears the ad SDK's recorded session and the lookup answer left by the previous
     * test.
     */
    @Before
    fun fresh() = Host.fresh()

    private fun MainActivity.adsStarted() = adsManager.activity == this

    private fun assertConsentDialog() {
        assertTrue(dialog().isShowing)
        assertTrue(dialog().text(R.id.message).startsWith("CONSENT NOTICE"))
    }

    @Test
    fun storedPersonalizedStartsAdsWithoutADialog() {
        val activity = start("PERSONALIZED")
        assertTrue(activity.adsStarted())
        assertTrue(m0.c.a.personalized)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aFirstRunInTheEuAsksFor16() {
        Host.lookup = """{"ip":"192.0.2.1","in_eu":true}"""
        start()
        assertEquals("Are you 16+ ?", dialog().text(R.id.title))
    }

    @Test
    fun aFirstRunOutsideTheEuAsksFor13AndYesStartsPersonalizedAds() {
        Host.lookup = """{"ip":"198.51.100.1","in_eu":false}"""
        val activity = start()
        assertEquals("Are you 13+ ?", dialog().text(R.id.title))
        // Yes at level 0 stores PERSONALIZED and an age answer, so the gate is done and
        // personalized ads start.
        dialog().click(R.id.positiveBtn)
        assertEquals("PERSONALIZED", settings.consentStatus)
        assertFalse(settings.needsAgeGate())
        assertTrue(activity.adsStarted())
        assertTrue(m0.c.a.personalized)
    }

    @Test
    fun underAgeStartsLessRelevantAds() {
        Host.lookup = """{"in_eu":false}"""
        val activity = start()
        dialog().click(R.id.negativeBtn)
        assertEquals("NON_PERSONALIZED", settings.consentStatus)
        assertTrue(activity.adsStarted())
        assertFalse(m0.c.a.personalized)
        assertTrue(m0.c.a.underAge)
    }

    @Test
    fun answeredOutsideTheEuStartsAdsWithoutADialog() {
        // commit writes synchronously before the start. A stored false still counts as answered,
        // since needsAgeGate tests only that the key exists.
        settings.prefs.edit().putBoolean(settings.prefKey, false).commit()
        Host.lookup = """{"in_eu":false}"""
        val activity = start("NON_PERSONALIZED")
        assertTrue(activity.adsStarted())
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aFailedLookupAsksFor13AndYesOpensTheConsentDialog() {
        // lookup stays null from fresh, so Host's client throws and the failure handler asks at
        // level 2.
        val activity = start()
        assertEquals("Are you 13+ ?", dialog().text(R.id.title))
        dialog().click(R.id.positiveBtn)
        assertConsentDialog()
        assertFalse(activity.adsStarted())
    }

    @Test
    fun consentNoThenBackThenAgreeStoresLessRelevantAds() {
        settings.prefs.edit().putBoolean(settings.prefKey, false).commit()
        Host.lookup = """{"in_eu":true}"""
        val activity = start()
        assertConsentDialog()
        dialog().click(R.id.negativeBtn)
        assertEquals("Agree", dialog().text(R.id.positiveBtn))
        assertEquals(View.GONE, dialog().findViewById<View>(R.id.title).visibility)
        // On the confirmation the negative button acts as Back and reopens the consent dialog.
        dialog().click(R.id.negativeBtn)
        assertConsentDialog()
        dialog().click(R.id.negativeBtn)
        // No again, then Agree stores NON_PERSONALIZED and starts ads.
        dialog().click(R.id.positiveBtn)
        assertEquals("NON_PERSONALIZED", settings.consentStatus)
        assertTrue(activity.adsStarted())
    }

    @Test
    fun withoutNetworkPermissionsThenAsksFor16() {
        val connectivity = Host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without a network the question is 16+, against 13+ for a failed lookup, which matches
        // ConsentFlow's code 1 path asking at level 1.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        start()
        assertEquals("Are you 16+ ?", dialog().text(R.id.title))
    }

    @Test
    fun theMenuEntryOpensTheConsentDialog() {
        val activity = start("PERSONALIZED")
        // Called straight with null; a stored PERSONALIZED answer does not keep the consent dialog
        // from opening.
        activity.consentTocoOus(null)
        assertConsentDialog()
    }
}
