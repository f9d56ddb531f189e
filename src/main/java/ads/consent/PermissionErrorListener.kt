/*
 * Receives Dexter permission-request errors and discards them, so callers get no signal.
 */
package ads.consent

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

object PermissionErrorListener : PermissionRequestErrorListener {
    override fun onError(error: DexterError?) {
    }
}
