/*
 * Restores the saved system UI visibility flags on the decor view at disposal, and does nothing
 * when there is no decor view.
 */
package com.evberia.amarotv

import android.view.View
import androidx.compose.runtime.DisposableEffectResult

class RestoreSystemUi(
    private val decor: View?,
    private val oldFlags: Int
) : DisposableEffectResult {
    override fun dispose() {
        decor?.systemUiVisibility = oldFlags
    }
}
