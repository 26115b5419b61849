/*
 * Pairs a menu entry's text label with its vector icon.
 */
package com.evberia.amarotv

import androidx.compose.ui.graphics.vector.ImageVector

data class MenuItem(val label: String, val icon: ImageVector)
