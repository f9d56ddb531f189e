package ads.consent

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

/**
 * The callback always gets true, whatever the user granted or denied.
 */
class PermissionListener(private val callback: (Boolean) -> Unit) : MultiplePermissionsListener {

    // The callback runs whatever the user granted
    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
        callback(true)
    }

    override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken?) {
        // The request goes on without a rationale screen. A null token throws here.
        token!!.continuePermissionRequest()
    }
}
