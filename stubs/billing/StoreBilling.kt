// Stand-in for the app store's billing service, which cannot be had here. It answers that
// nothing is purchased; nothing in the app unlocks on it.
package billing

import android.app.Activity

object StoreBilling {
    /**
     * Asks the store to buy productId and tells onResult whether it is purchased: never, here.
     */
    fun launchPurchase(activity: Activity, productId: String, onResult: (purchased: Boolean) -> Unit) {
        activity.runOnUiThread { onResult(false) }
    }
}
