/*
 * Builds MainActivity with native graphics and writes the screen, plus any dialog still showing,
 * as PNG files. Host.fresh is not called, so Fuel and the ad SDK keep whatever state they already
 * have.
 */
package censor.beep.bleep.sound.button

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start (stubs/start, not run by mvn test): Robolectric hosts MainActivity against the backend
 * stand-in, and the screen and the dialog on top of it are written to target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun launch() {
        Host.device()
        shadowOf(Host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Fifty rounds of a real 100 ms sleep and a main-thread idle give about five seconds for
        // work on other threads to post results.
        repeat(50) {
            Thread.sleep(100)
            Host.idle()
        }
        val screens = File("target/screens").apply { mkdirs() }
        shoot(activity.window.decorView, File(screens, "activity.png"))
        // takeIf drops a dismissed dialog, so dialog.png is written only for one still on screen.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { shoot(it.window!!.decorView, File(screens, "dialog.png")) }
    }

    private fun shoot(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Quality 100 is ignored for PNG, which is lossless.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: $file")
    }
}
