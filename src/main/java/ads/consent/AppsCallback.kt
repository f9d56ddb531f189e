/*
 * Retrofit callback for the apps request. A successful body's ey list fills the drawer ListView
 * with the app names, and a tap opens the matching link in an ACTION_VIEW Intent.
 */
package ads.consent

import android.content.Intent
import android.net.Uri
import android.widget.ArrayAdapter
import android.widget.ListView
import censor.beep.bleep.sound.button.AppJSONResponse
import censor.beep.bleep.sound.button.MainActivity
import censor.beep.bleep.sound.button.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fills the drawer's list with the server's apps; a tap opens the app's link.
 */
class AppsCallback(private val mainActivity: MainActivity) : Callback<AppJSONResponse> {
    override fun onResponse(call: Call<AppJSONResponse>, response: Response<AppJSONResponse>) {
        // An error response has no body and a body without ey gives null; either way this returns
        // with the list left as it was.
        val apps = response.body()?.ey ?: return
        // The views are touched on the main thread, whichever thread Retrofit calls back on
        mainActivity.runOnUiThread {
            val list = mainActivity.findCachedViewById(R.id.apps) as ListView
            list.adapter = ArrayAdapter(mainActivity, android.R.layout.simple_list_item_1, apps.map { it.name })
            // The click reads the same apps list the adapter was built from, so one position
            // indexes both alike.
            list.setOnItemClickListener { _, _, position, _ ->
                mainActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(apps[position].link)))
            }
        }
    }

    // Without an answer the list stays empty
    override fun onFailure(call: Call<AppJSONResponse>, t: Throwable) {
    }
}
