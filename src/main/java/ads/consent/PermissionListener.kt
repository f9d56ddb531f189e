/*
 * Adapts both Dexter listener interfaces to one (Boolean) -> Unit callback. requestPermissions
 * uses the multi-permission side, while the secondary constructor builds a callback for
 * MainActivity's save action. When granted, that callback copies the raw effect resource into the
 * public Downloads folder and reports the outcome through the alert manager's toasts.
 */
package ads.consent

import android.os.Environment
import censor.beep.bleep.sound.button.MainActivity
import censor.beep.bleep.sound.button.R
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import java.io.File
import java.io.IOException
import com.karumi.dexter.listener.single.PermissionListener as SinglePermissionListener

/**
 * For several permissions the callback always gets true, whatever the user granted or denied. For
 * one permission it gets whether it was granted.
 */
class PermissionListener(private val callback: (Boolean) -> Unit) : MultiplePermissionsListener, SinglePermissionListener {

    /**
     * The storage permission of MainActivity.saveSound: granted, the sound is saved to Downloads.
     */
    constructor(mainActivity: MainActivity) : this({ granted ->
        val alertManager = mainActivity.getAlertManager()
        if (granted) {
            try {
                // Spaces become underscores and the text is lowercased without locale rules, so
                // "Beep Sound" becomes beep_sound.mp3.
                val name = mainActivity.getString(R.string.app_name).replace(" ", "_").lowercase()
                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                // The mkdirs result is ignored; an existing folder is fine, and a failed one
                // surfaces as an IOException from outputStream, which is caught below. An existing
                // file of the same name is overwritten.
                dir.mkdirs()
                val file = File(dir, "$name.mp3")
                // use closes both streams even if the copy throws partway.
                mainActivity.resources.openRawResource(R.raw.effect).use { input ->
                    file.outputStream().use { input.copyTo(it) }
                }
                alertManager.showSuccessToast("Sound saved to ${file.path}")
            } catch (e: IOException) {
                alertManager.showErrorToast("The sound could not be saved")
            }
        } else {
            alertManager.showErrorToast("Storage permission denied")
        }
    })

    // The callback runs whatever the user granted
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        callback(true)
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken?) {
        // The rationale is never shown; the request simply continues, and a null token throws.
        token!!.continuePermissionRequest()
    }

    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        callback(true)
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        callback(false)
    }

    /**
     * The single-permission variant behaves like the multi-permission one above.
     */
    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
        token!!.continuePermissionRequest()
    }
}
