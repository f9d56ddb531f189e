/*
 * Robolectric tests of the main screen: speed dial actions, drawer and back order, the beep button
 * with its interstitial every fifth release, the reward gate, saving, the ad SDK following the
 * activity, and the apps list. Most tests store PERSONALIZED first, so ads are set up before the
 * action under test. Helpers tap speed dial fabs, send raw touches and read the last started
 * Intent.
 */
package censor.beep.bleep.sound.button

import ads.consent.AdsSettings
import ads.consent.AppsCallback
import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import censor.beep.bleep.sound.button.Host.click
import censor.beep.bleep.sound.button.Host.dialog
import censor.beep.bleep.sound.button.Host.idle
import censor.beep.bleep.sound.button.Host.start
import com.google.gson.Gson
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.m0
import com.karumi.dexter.DexterActivity
import com.leinardi.android.speeddial.FabWithLabelView
import com.leinardi.android.speeddial.SpeedDialView
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.ShadowToast
import retrofit2.Response
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The raw effect's bytes, read fresh on each use, which shared and saved copies must equal.
     */
    private val effect get() = Host.app.resources.openRawResource(R.raw.effect).readBytes()

    @Before
    fun fresh() = Host.fresh()

    /**
     * Clicks the inner fab of a speed dial entry, as a user would, then idles so the dialog or
     * Intent it leads to is in place.
     */
    private fun MainActivity.tap(actionId: Int) {
        findViewById<FabWithLabelView>(actionId).fab.performClick()
        idle()
    }

    /**
     * A one-event touch at (10, 10) with both times 0; ButtonTouchListener reads only its action.
     */
    private fun Button.touch(action: Int) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, 10f, 0))

    /**
     * nextStartedActivity removes the Intent it returns, so a second call gives the next one or
     * null.
     */
    private fun MainActivity.started(): Intent? = shadowOf(this).nextStartedActivity

    /**
     * The started Intent carries the actual send in EXTRA_INTENT, as a chooser does.
     */
    private fun Intent.inner(): Intent = getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun startShowsTheScreen() {
        val activity = start("PERSONALIZED")
        val speedDial = activity.findViewById<SpeedDialView>(R.id.speedDial)
        assertEquals(listOf("SHARE THE APP", "SHARE THE SOUND", "DOWNLAOD SOUND", "OPEN LIBRARIES"),
            speedDial.actionItems.map { it.getLabel(activity) })
        assertTrue(activity.findViewById<View>(R.id.gif).isShown)
        assertEquals("BEEP", activity.findViewById<Button>(R.id.buttons).text)
        assertEquals(State.PREPARED, shadowOf(activity.mediaPlayer).state)
    }

    @Test
    fun menuOpensTheDrawerAndBackClosesItThenTheSpeedDialThenLeaves() {
        val activity = start("PERSONALIZED")
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer slides as it is drawn, frame by frame
        fun slide() = repeat(50) {
            idle(10)
            drawer.computeScroll()
        }
        activity.abrirMenuDesplegable(drawer)
        slide()
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        // Back closes an open drawer first, then an open speed dial, and only after both does the
        // activity finish.
        activity.onBackPressed()
        slide()
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        val speedDial = activity.findViewById<SpeedDialView>(R.id.speedDial)
        speedDial.open()
        activity.onBackPressed()
        assertFalse(speedDial.isOpen)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun shareTheAppSendsTheStoreLink() {
        val activity = start("PERSONALIZED")
        activity.tap(R.id.fab_shared)
        val send = activity.started()!!.inner()
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=censor.beep.bleep.sound.button"))
    }

    @Test
    fun openLibrariesShowsTheList() {
        val activity = start("PERSONALIZED")
        activity.tap(R.id.fab_readme)
        val text = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).view as TextView
        assertTrue(text.text.toString().contains("Retrofit"))
    }

    @Test
    fun holdingTheButtonBeepsAndEveryFifthReleaseShowsAnInterstitial() {
        val activity = start("PERSONALIZED")
        val button = activity.findViewById<Button>(R.id.buttons)
        button.touch(MotionEvent.ACTION_DOWN)
        val player = activity.mediaPlayer
        val gif = activity.gifDrawable
        assertTrue(player.isPlaying && gif.isRunning)
        button.touch(MotionEvent.ACTION_UP)
        assertFalse(gif.isRunning)
        // The release replaces the player: a new instance is built and prepared again.
        assertNotSame(player, activity.mediaPlayer)
        assertEquals(State.PREPARED, shadowOf(activity.mediaPlayer).state)
        // With the first press, four more bring counter to 5, so the fifth release opens the
        // loading dialog instead of preparing media.
        repeat(4) {
            button.touch(MotionEvent.ACTION_DOWN)
            button.touch(MotionEvent.ACTION_UP)
        }
        val loading = dialog()
        val stopped = activity.mediaPlayer
        assertTrue(loading.isShowing)
        assertEquals(0, m0.c.a.interstitialsShown)
        // Nothing is shown yet. 1700 ms of main-thread clock lets the loading dialog's delayed
        // steps reach showInterstitial, which m0 counts, then close the dialog and replace the
        // player.
        idle(1700)
        assertEquals(1, m0.c.a.interstitialsShown)
        assertFalse(loading.isShowing)
        assertNotSame(stopped, activity.mediaPlayer)
    }

    @Test
    fun leavingWhileTheLoadingDialogShowsEndsItsSequence() {
        AdsSettings(Host.app).setConsentStatus("PERSONALIZED")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val button = controller.get().findViewById<Button>(R.id.buttons)
        repeat(5) {
            button.touch(MotionEvent.ACTION_DOWN)
            button.touch(MotionEvent.ACTION_UP)
        }
        assertTrue(dialog().isShowing)
        // Destroying the activity before the 1700 ms pass keeps the delayed show from ever
        // running, so the count stays 0.
        controller.pause().stop().destroy()
        idle(1700)
        assertEquals(0, m0.c.a.interstitialsShown)
    }

    @Test
    fun beforeAdsTheRewardGateRunsNothing() {
        // With no stored answer and a failed lookup, initAds never runs, so ContextProvider.a
        // stays null and m0 has no session and reports no video.
        val activity = start()
        assertNull(ContextProvider.getInstance().a)
        activity.tap(R.id.fab_share_sound)
        assertEquals("Free Feature", dialog().findViewById<TextView>(R.id.title).text)
        // Continue reaches showRewardedVideo, which toasts instead of running the stored feature,
        // so nothing is started.
        dialog().click(R.id.positiveBtn)
        assertEquals("No video available, try again later", ShadowToast.getTextOfLatestToast())
        assertNull(activity.started())
    }

    @Test
    fun afterAdsContinueSharesTheSound() {
        val activity = start("PERSONALIZED")
        activity.tap(R.id.fab_share_sound)
        // m0 rewards at once, so the stored share has run before the test reads its Intent.
        dialog().click(R.id.positiveBtn)
        val send = activity.started()!!.inner()
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The sound is copied to the cache file beep_pad and offered under the app's own content
        // authority.
        assertEquals("censor.beep.bleep.sound.button.provide", uri.authority)
        assertArrayEquals(effect, File(activity.cacheDir, "beep_pad").readBytes())
        assertEquals(State.PREPARED, shadowOf(activity.mediaPlayer).state)
    }

    @Test
    fun cancelRunsNothingAndPreparesMediaAgain() {
        val activity = start("PERSONALIZED")
        val player = activity.mediaPlayer
        activity.tap(R.id.fab_share_sound)
        // Cancel skips the feature and builds a fresh, prepared player.
        dialog().click(R.id.negativeBtn)
        assertFalse(dialog().isShowing)
        assertNull(activity.started())
        assertNotSame(player, activity.mediaPlayer)
        assertEquals(State.PREPARED, shadowOf(activity.mediaPlayer).state)
    }

    /**
     * A getter, so the Downloads path is resolved on each read.
     */
    private val saved get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "beep_pad.mp3")

    @Test
    fun savingWithPermissionWritesTheSoundToDownloads() {
        // Granted before the start, so the save writes at once without the permission request
        // screen.
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = start("PERSONALIZED")
        activity.tap(R.id.fab_save)
        dialog().click(R.id.positiveBtn)
        assertArrayEquals(effect, saved.readBytes())
        assertEquals("Sound saved to $saved", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savingWithoutPermissionWritesNothing() {
        val activity = start("PERSONALIZED")
        activity.tap(R.id.fab_save)
        dialog().click(R.id.positiveBtn)
        // Without the grant the save opens Dexter's request activity; it is built from the started
        // Intent and sent a denial.
        val request = Robolectric.buildActivity(DexterActivity::class.java, activity.started()).setup().get()
        request.onRequestPermissionsResult(42, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast())
        assertFalse(saved.exists())
    }

    @Test
    fun theAdSdkFollowsTheActivity() {
        AdsSettings(Host.app).setConsentStatus("PERSONALIZED")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        controller.pause()
        // k_3 is a boxed Boolean, so comparing it with false also fails when it was never set and
        // is null.
        assertEquals(false, m0.c.a.e.k_3)
        controller.stop()
        assertEquals(State.STOPPED, shadowOf(activity.mediaPlayer).state)
        // Kept to show that restart builds a new alert manager instead of reusing this one.
        val consent = activity.alertManager
        controller.restart().resume()
        assertEquals(true, m0.c.a.e.k_3)
        // Resume records the activity in m0.r and ContextProvider.a, the fields fresh clears.
        assertEquals(activity, m0.c.a.r)
        assertEquals(activity, ContextProvider.getInstance().a)
        assertNotSame(consent, activity.alertManager)
        assertEquals(State.PREPARED, shadowOf(activity.mediaPlayer).state)
    }

    @Test
    fun theDrawerListsTheServersAppsAndOpensTheirLinks() {
        val activity = start("PERSONALIZED")
        val list = activity.findViewById<ListView>(R.id.apps)
        // The callback's methods need a Call; this test never runs it.
        val call = activity.rest.getApps()
        AppsCallback(activity).onFailure(call, IOException("offline"))
        // Response.error has a null body, so onResponse returns before touching the list.
        AppsCallback(activity).onResponse(call, Response.error(500, ResponseBody.create(null, "")))
        assertNull(list.adapter)
        val body = Gson().fromJson("""{"ey":[{"name":"Horn Board","link":"https://api.example/apps/horn"},
            {"name":"Rain Sounds","link":"https://api.example/apps/rain"}]}""", AppJSONResponse::class.java)
        AppsCallback(activity).onResponse(call, Response.success(body))
        assertEquals(listOf("Horn Board", "Rain Sounds"), List(list.adapter.count) { list.adapter.getItem(it) })
        list.performItemClick(null, 1, 1)
        val view = activity.started()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://api.example/apps/rain", view.dataString)
    }
}
