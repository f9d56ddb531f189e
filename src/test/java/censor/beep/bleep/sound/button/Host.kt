/*
 * Shared setup for the Robolectric tests and Launcher. fresh must run before start, since building
 * the activity sends the lookup and reads the ad SDK's state that fresh resets. The Dialog helpers
 * act on whichever dialog opened last.
 */
package censor.beep.bleep.sound.button

import ads.consent.AdsSettings
import android.Manifest
import android.app.Dialog
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import com.github.kittinunf.fuel.core.Client
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.DefaultBody
import com.google.common.util.concurrent.MoreExecutors
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.m0
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.IOException
import java.time.Duration

/**
 * The host's part for the tests and the start: the device decodes the app's media and its user
 * grants the permissions that ConsentManager asks for; tests also answer the IP lookup.
 */
object Host {
    val app get() = RuntimeEnvironment.getApplication()

    fun device() {
        // Each source reports a 600 ms duration and no preparation delay, so a MediaPlayer reaches
        // PREPARED without the clock moving.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(600, 0) }
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.VIBRATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH, Manifest.permission.READ_PHONE_STATE
        )
    }

    /** The answer of the IP lookup (R.string.web_ip) in tests; null: the lookup fails. */
    var lookup: String? = null

    /** A test's fresh start: the ad SDK not set up, the lookup answered at once from [lookup]. */
    fun fresh() {
        device()
        // These singletons outlive a test, so the previous session, activity and show count are
        // cleared; otherwise isInterstitialReady would already be true.
        m0.c.a.e = null
        m0.c.a.r = null
        m0.c.a.interstitialsShown = 0
        ContextProvider.getInstance().a = null
        lookup = null
        // A direct executor runs each request on the calling thread instead of a background pool.
        FuelManager.instance.executorService = MoreExecutors.newDirectExecutorService()
        FuelManager.instance.client = object : Client {
            override fun executeRequest(request: Request): Response {
                // With lookup null the client throws IOException, which Fuel hands to the
                // handler's failure as a FuelError.
                val answer = (lookup ?: throw IOException("offline")).toByteArray()
                return Response(request.url, 200, body = DefaultBody.from({ answer.inputStream() }, { answer.size.toLong() }))
            }
        }
    }

    fun start(consent: String = "UNKNOWN"): MainActivity {
        // Stored before the activity is built, so its start sees this status.
        AdsSettings(app).setConsentStatus(consent)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Runs the main thread for that long, in steps of 10 ms as its clock would go. */
    fun idle(millis: Long = 0) {
        // Runs what is already due, then each 10 ms step runs what falls due by then. idle(25)
        // makes two steps, leaving 5 ms unrun.
        shadowOf(Looper.getMainLooper()).idle()
        repeat((millis / 10).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
    }

    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    fun Dialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Dialog.click(id: Int) {
        // Idling after the click lets posted work, such as a newly shown dialog, run before the
        // test looks.
        findViewById<Button>(id).performClick()
        idle()
    }
}
