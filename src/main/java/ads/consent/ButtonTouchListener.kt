/*
 * Counts every press and, while the beep button is held, loops the sound from its start and runs
 * the gif. Release or cancel stops both through MainActivity, then either prepares media or opens
 * the loading dialog.
 */
package ads.consent

import android.view.MotionEvent
import android.view.View
import censor.beep.bleep.sound.button.MainActivity

/**
 * The beep sounds and the gif moves while the button is held.
 */
class ButtonTouchListener(private val mainActivity: MainActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                mainActivity.counter++
                mainActivity.mediaPlayer?.apply {
                    isLooping = true
                    // Each press restarts the sound from the beginning.
                    seekTo(0)
                    start()
                }
                mainActivity.gifDrawable.start()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mainActivity.stopPlayback()
                // Every fifth press ends with the loading dialog and an interstitial, which
                // prepares the media again itself
                if (mainActivity.counter % 5 == 0) {
                    mainActivity.getAlertManager().showLoadingDialog()
                } else {
                    mainActivity.initMedia()
                }
            }
        }
        // Returning false leaves the event to the button as well, so its own touch handling still
        // runs.
        return false
    }
}
