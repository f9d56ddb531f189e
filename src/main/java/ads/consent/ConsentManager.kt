/*
 * Runs the ad consent flow for MainActivity as soon as it is constructed. A stored PERSONALIZED
 * status starts ads at once. Otherwise, when online, it starts a web lookup whose response goes to
 * ConsentInitListener, and when offline it hands off to ConsentFlow. The age gate and the consent
 * dialogs share the consentlayout layout, write the chosen status into adsSettings, and then go
 * through requestPermissions before adsManager.initAds runs. The only state kept between calls is
 * the loading dialog and its coroutine job, and showing a new loading dialog depends on
 * loadingDialog being null.
 */
package ads.consent

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Button
import androidx.core.content.ContextCompat
import censor.beep.bleep.sound.button.MainActivity
import censor.beep.bleep.sound.button.R
import com.github.kittinunf.fuel.Fuel
import com.karumi.dexter.Dexter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The activity is cast to MainActivity here, so any other Activity throws ClassCastException;
 * since init runs the flow immediately, adsSettings and mainActivity.adsManager must be ready
 * before construction.
 */
class ConsentManager(@JvmField val context: Activity, var adsSettings: AdsSettings) {
    var activity: Activity = context
    var mainActivity: MainActivity = context as MainActivity
    /**
     * Read once at construction, so a later replacement of mainActivity.adsManager is not seen
     * here.
     */
    var adsManager: AdsManager = mainActivity.adsManager
    /**
     * Holds at most one scheduled interstitial-and-dismiss sequence; showLoadingDialog cancels the
     * previous one before launching another.
     */
    var job: Job? = null
    /**
     * Non-null while a loading dialog is on screen; the delayed dismiss sets it back to null,
     * which allows the next one.
     */
    var loadingDialog: AlertDialog? = null

    init {
        start()
    }

    private fun start() {

        // Consent already given: ads can start right away
        if (adsSettings.consentStatus == "PERSONALIZED") {
            adsManager.initAds()
            return
        }
        try {
            val connectivityManager = mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when there is no active network, which takes the offline
            // branch to ConsentFlow(1, this).
            val networkInfo = connectivityManager.activeNetworkInfo
            val callback = if (networkInfo != null && networkInfo.isConnected) {
                try {
                    // The result is delivered to ConsentInitListener rather than handled here, and
                    // the return skips requestPermissions below.
                    Fuel.get(activity.getString(R.string.web_ip), null)
                        .responseString(ConsentInitListener(this))
                    return
                } catch (e: Exception) {
                    // Lookup failed: fall back to the local age gate / consent flow
                    adsSettings.setAgeGateLevel(0)
                    adsSettings.setAgeConfirmed(true)
                    if (adsSettings.needsAgeGate()) {
                        showAgeGate(2)
                        return
                    }
                    // PERSONALIZED already returned at the top, so UNKNOWN and NON_PERSONALIZED
                    // get the dialog and any other stored value goes to ConsentFlow(0, this).
                    if (adsSettings.consentStatus == "UNKNOWN" || adsSettings.consentStatus == "NON_PERSONALIZED") {
                        showConsentDialog()
                        return
                    } else {
                        ConsentFlow(0, this)
                    }
                }
            } else {
                ConsentFlow(1, this)
            }
            // Reached only after ConsentFlow(1) on the offline path or ConsentFlow(0) in the
            // fallback; every other branch returns first.
            requestPermissions(callback)
        } catch (e: Exception) {}
    }

    /**
     * A call while loadingDialog is set builds a view and builder that are never shown, then
     * returns.
     */
    fun showLoadingDialog() {
        var viewImage = ImageView(mainActivity).apply {
            setImageResource(R.drawable.load)
        }


        val builder: AlertDialog.Builder = AlertDialog.Builder(mainActivity)
            .setView(viewImage)


        if (loadingDialog == null) {

            // The image only gets layoutParams once the dialog has shown and attached it, so
            // params is read after show().
            loadingDialog = builder.show()
            loadingDialog!!.setCancelable(false)
            loadingDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            var params = viewImage.layoutParams
            val displayMetrics = DisplayMetrics()
            mainActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)

            // 200 dp converted to pixels with the display density, e.g. 200 × 2.75 = 550 px on a
            // density-2.75 screen.
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200f, displayMetrics).toInt()

            // The inner launch is the job's child, so cancelling the job (as MainActivity's
            // onDestroy does) also stops a dismiss that is already scheduled.
            job?.cancel()
            // Show the interstitial after a short delay, then close the loading dialog
            job = GlobalScope.launch(Dispatchers.Main) {
                // Both steps run on the main thread: the interstitial is requested 1000 ms after
                // the dialog appears, and the dialog closes about 1700 ms after it appeared.
                delay(1000)
                adsManager.showInterstitial()
                launch {
                    delay(700)
                    // Clearing loadingDialog lets the next call show a new one; initMedia runs
                    // only after this dismissal.
                    loadingDialog!!.dismiss()
                    loadingDialog = null
                    mainActivity.initMedia()
                }
            }

        }
    }

    /**
     * The toast is built from the activity, the text, the error drawable and k.g.a.a.a.a.f in
     * three places, then cast to k.g.a.a.a.c.a, and its a member is shown.
     */
    fun showErrorToast(text: String) {

        val toast = (k.g.a.a.a.a.a(
            activity,
            text,
            ContextCompat.getDrawable(activity, R.drawable.adt_ic_error),
            k.g.a.a.a.b.q(
                k.g.a.a.a.a.f,
                k.g.a.a.a.a.f
            ),
            k.g.a.a.a.a.f, 1
        ) as k.g.a.a.a.c.a).a
        toast.show()
    }

    /**
     * Same construction as showErrorToast except for the success drawable and k.g.a.a.a.a.g
     * instead of f.
     */
    fun showSuccessToast(text: String) {

        val toast = (k.g.a.a.a.a.a(
            activity,
            text,
            ContextCompat.getDrawable(activity, R.drawable.adt_ic_success),
            k.g.a.a.a.b.q(
                k.g.a.a.a.a.g,
                k.g.a.a.a.a.g
            ),
            k.g.a.a.a.a.g, 1
        ) as k.g.a.a.a.c.a).a
        toast.show()
    }

    /**
     * The level is stored first and also decides what Yes does: level 0 goes straight to
     * permissions and ads, and any other level opens the consent dialog. The dialog cannot be
     * cancelled, so one of the two buttons must close it.
     */
    fun showAgeGate(level:Int) {
        adsSettings.setAgeGateLevel(level)

        // Levels 0 and 2 ask for 13+, every other level for 16+
        var age = if(level == 0 || level == 2) 13 else 16

        val dialog = Dialog(activity, R.style.PopTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        dialog.setContentView(R.layout.consentlayout)

        val title = dialog.findViewById<TextView>(R.id.title)
        val message = dialog.findViewById<TextView>(R.id.message)
        val image = dialog.findViewById<ImageView>(R.id.icon)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeBtn)
        val positiveButton = dialog.findViewById<Button>(R.id.positiveBtn)


        image.setImageResource(R.drawable.baseline_info_black_48)
        title.text = "Are you $age+ ?"
        message.text = "Are you at least $age+ years old?"
        negativeButton.text = "No, I'm under $age"
        positiveButton.text = "Yes, I'm over $age"

        // Yes writes false under prefKey and No writes true, so that flag is true only after the
        // under-age answer.
        positiveButton.setOnClickListener {
            adsSettings.prefs!!.edit().apply {
                putBoolean(adsSettings.prefKey, false)
                apply()
            }
            adsSettings.setConsentStatus("PERSONALIZED")

            if(level == 0) {
                requestPermissions {
                    adsManager.initAds()
                }
            } else {
                showConsentDialog()
            }

            dialog.dismiss()
        }

        negativeButton.setOnClickListener {

            adsSettings.prefs!!.edit().apply {
                putBoolean(adsSettings.prefKey, true)
                apply()
            }

            adsSettings.setConsentStatus("NON_PERSONALIZED")

            // Under-age answers skip the consent dialog, and ads start with NON_PERSONALIZED once
            // permissions are handled.
            requestPermissions {
                adsManager.initAds()
            }

            dialog.dismiss()
        }
        dialog.show()
    }




    fun requestPermissions(callback: (Boolean) -> Unit) {
        // Below API 23 there is no runtime request, so callback runs immediately with true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request errors go to PermissionErrorListener, which discards them.
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH
                )
                .withListener(PermissionListener(callback))
                .withErrorListener(PermissionErrorListener)
                .check()
        } else {
            callback(true)
        }
    }



    /**
     * Yes stores PERSONALIZED and then runs permissions and ads. No writes no status itself; it
     * replaces this dialog with a follow-up whose buttons are handled by separate listener
     * classes.
     */
    fun showConsentDialog() {
        val dialog = Dialog(activity, R.style.PopTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)

        dialog.setContentView(R.layout.consentlayout)

        val title = dialog.findViewById<TextView>(R.id.title)
        val message = dialog.findViewById<TextView>(R.id.message)
        val image = dialog.findViewById<ImageView>(R.id.icon)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeBtn)
        val positiveButton = dialog.findViewById<Button>(R.id.positiveBtn)


        image.setImageResource(R.drawable.baseline_info_black_48)
        // LinkMovementMethod lets anchors in the rendered HTML respond to taps.
        message.movementMethod = LinkMovementMethod.getInstance()
        title.visibility = View.GONE
        // The consent_link string is appended as raw HTML to the notice text.
        message.text = Html.fromHtml(
            "<h1>CONSENT NOTICE</h1>\n" +
                    "<h2>Could we keep fetching your data to customize ads for you?</h2>\n" +
                    "We are concerned about your data security and privacy. This app is free because " +
                    "of showing ads.\nDo you give us your consent to tailor ads for you?\n" +
                    "You will be able to switch your selection anytime in the app set. " +
                    "Our associates will gather data using a unique identifier on your device to implement personalized ads. " +
                    "Check how we and our partners collect your data " + activity.getString(R.string.consent_link)
        )
        positiveButton.text = "Yes, continue relevant ads"
        negativeButton.text = "No, continue less relevant ads"

        positiveButton.setOnClickListener {
            adsSettings.setConsentStatus("PERSONALIZED")

            dialog.dismiss()
            requestPermissions {
                adsManager.initAds()
            }
        }

        negativeButton.setOnClickListener {
            dialog.dismiss()

            // Follow-up dialog confirming the less relevant ads choice
            val dialogLocal = Dialog(activity, R.style.PopTheme)
            dialogLocal.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogLocal.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogLocal.setCancelable(false)

            dialogLocal.setContentView(R.layout.consentlayout)

            val title = dialogLocal.findViewById<TextView>(R.id.title)
            val message = dialogLocal.findViewById<TextView>(R.id.message)
            val image = dialogLocal.findViewById<ImageView>(R.id.icon)
            val negativeButton = dialogLocal.findViewById<Button>(R.id.negativeBtn)
            val positiveButton = dialogLocal.findViewById<Button>(R.id.positiveBtn)


            image.setImageResource(R.drawable.baseline_info_black_48)
            message.movementMethod = LinkMovementMethod.getInstance()
            title.visibility = View.GONE
            message.isClickable = true
            message.linksClickable = true
            message.text = Html.fromHtml(
                "We’ll work with IronSource, using a unique identifier on your device to respect your data usage choice. " +
                        "You can modify your decision at any time."
            )
            positiveButton.text = "Agree"
            negativeButton.text = "Back"

            // Both listeners receive this ConsentManager and the follow-up dialog; no status has
            // been written on this path before they run.
            positiveButton.setOnClickListener(AcceptClickListener(this, dialogLocal))

            negativeButton.setOnClickListener(BackClickListener(this, dialogLocal))
            dialogLocal.show()
        }

        dialog.show()
    }

}
