/*
 * Closes the Free Feature dialog first. Code 0 hands over to the rewarded video; any other code
 * prepares the media again without running the feature.
 */
package ads.consent

import android.app.Dialog
import android.view.View

/**
 * Buttons of the "Free Feature" dialog: code 0 is CONTINUE, code 1 is CANCEL.
 */
class ButtonAction(private val code: Int, private val consentManager: ConsentManager, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        if (code == 0) {
            consentManager.adsManager.showRewardedVideo()
        } else {
            // SpeedDialListener stopped playback before the dialog opened
            consentManager.mainActivity.initMedia()
        }
    }
}
