/*
 * Draws one continue-watching tile as a composable function value, so an instance can be passed as
 * a Card's content lambda, with item, ratio and purple fixed at construction. Children stack in
 * order inside one Box: the poster lies beneath the gradient, and the title and progress bar sit
 * on top.
 */
package com.evberia.amarotv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import coil.compose.AsyncImage

/**
 * Card body for a continue-watching tile, called with the ColumnScope of its Card.
 */
class ContinueWatchingCard(private val item: StreamItem, private val ratio: Float, private val purple: Color) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // With a blank icon no image loads, and the gradient draws over the card's own
            // background.
            if (item.icon.isNotBlank()) AsyncImage(model = item.icon, contentDescription = item.name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // Fades from clear at the top to near-opaque dark at the bottom, so the white title
            // stays readable over bright posters.
            Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color(0xDD05060A)))))
            Text(item.name, modifier = Modifier.align(Alignment.BottomStart).padding(10.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, maxLines = 2)
            // Watch progress bar along the bottom edge
            Box(
                modifier = Modifier.align(Alignment.BottomStart).fillMaxWidth().height(4.dp).background(Color(0x665F6470)),
            ) {
                // Fills ratio of the track's width; for example, 0.25 colours a quarter of it. The
                // ratio is expected to lie within 0 to 1.
                Box(modifier = Modifier.fillMaxWidth(ratio).fillMaxHeight().background(purple))
            }
        }
    }
}
