/*
 * Holds the speed dial entry model and a dp-to-pixel conversion by display density that drops the
 * fraction: 10 dp at density 2.625 gives 26.25, so 26 px.
 */
package ads.consent

import android.content.Context
import android.util.TypedValue

object UiUtils {
    /**
     * One speed dial entry. Features with requiresReward run only after a rewarded video.
     */
    class MenuItem(
        @JvmField val label: String,
        @JvmField val icon: Int,
        @JvmField val id: Int,
        @JvmField val requiresReward: Boolean,
        @JvmField val action: () -> Unit
    )

    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}
