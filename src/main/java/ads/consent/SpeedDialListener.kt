/*
 * Handles taps on the speed-dial actions of MainActivity. It finds the tapped item in
 * speedDialItems by id, stores its action as featureFunction and stops playback. Items that do not
 * need a reward run at once, followed by initMedia. Reward items instead show a dialog whose
 * CONTINUE and CANCEL buttons pass codes 0 and 1 to ButtonAction.
 */
package ads.consent

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import censor.beep.bleep.sound.button.MainActivity
import censor.beep.bleep.sound.button.R
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView

class SpeedDialListener(private val mainActivity: MainActivity) : SpeedDialView.OnActionSelectedListener {
    override fun onActionSelected(actionItem: SpeedDialActionItem): Boolean {
        // Starting from item 0 means an unmatched id falls back to the first item, and with
        // duplicate ids the last match wins because forEach never stops early; an empty list
        // throws here.
        var actionItemLocal = mainActivity.speedDialItems[0]

        mainActivity.speedDialItems.forEach{
            if(it.id == actionItem.id)
                actionItemLocal = it
        }

        // Stored before branching, so both the reward path and the direct path see the chosen
        // action.
        mainActivity.featureFunction = actionItemLocal.action

        mainActivity.stopPlayback()

        // Reward-gated features ask to watch a video first
        if (actionItemLocal.requiresReward) {
            val alertManager = mainActivity.getAlertManager()
            // The dialog is attached to the alert manager's activity, not to mainActivity
            // directly.
            val dialog = Dialog(alertManager.activity, R.style.PopTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.dialoglayout)
            val title = dialog.findViewById<TextView>(R.id.title)
            val message = dialog.findViewById<TextView>(R.id.message)
            val image = dialog.findViewById<ImageView>(R.id.icon)
            val negativeButton = dialog.findViewById<Button>(R.id.negativeBtn)
            val positiveButton = dialog.findViewById<Button>(R.id.positiveBtn)
            image.setImageResource(R.drawable.reward_icons)
            title.text = "Free Feature"
            message.text =
                "Watching a reward video is needed for using\u00A0this functionality free"
            negativeButton.text = "CANCEL"
            positiveButton.text = "CONTINUE"


            positiveButton.setOnClickListener(ButtonAction(0, alertManager, dialog))
            negativeButton.setOnClickListener(ButtonAction(1, alertManager, dialog))


            dialog.show()

        } else {
            // Runs the function returned by getFeatureFunction, then initMedia.
            mainActivity.getFeatureFunction()()
            mainActivity.initMedia()
        }


        // Returning false lets the speed dial close after a selection; true would keep it open.
        return false
    }
}
