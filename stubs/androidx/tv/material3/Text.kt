// Stand-in for androidx.tv:tv-material's Text, which no registry here serves: only the parameters
// that the app calls, handed on to Compose Material 3's Text.
package androidx.tv.material3

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * Unset colour and style come from Material 3's theme locals here, not from tv-material's own
 * LocalContentColor and LocalTextStyle.
 */
@Composable
fun Text(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    maxLines: Int = Int.MAX_VALUE
) = androidx.compose.material3.Text(text, modifier, color, fontSize, fontWeight = fontWeight, maxLines = maxLines)
