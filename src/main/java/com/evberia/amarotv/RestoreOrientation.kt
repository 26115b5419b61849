/*
 * Reapplies a saved requested screen orientation when the effect is disposed. A missing activity
 * or saved value leaves the orientation unchanged.
 */
package com.evberia.amarotv

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult

class RestoreOrientation(
    private val activity: Activity?,
    private val oldOrientation: Int?
) : DisposableEffectResult {
    override fun dispose() {
        if (activity != null && oldOrientation != null) activity.requestedOrientation = oldOrientation
    }
}
