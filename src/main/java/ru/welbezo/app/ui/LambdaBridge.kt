@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package ru.welbezo.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

// Java-callable forms of the composables the restart lambdas replay whose JVM names carry an
// inline-class suffix: colours come as packed longs, dp sizes as floats, alignments as ints; and
// the haptic pulse of the connect click.
object LambdaBridge {
    @JvmStatic
    @Composable
    @NonRestartableComposable
    fun acornSevenSegmentClock(time: String, color: Long, modifier: Modifier = Modifier, height: Float = 100f) {
        AcornSevenSegmentClock(time, Color(color.toULong()), modifier, height.dp)
    }

    @JvmStatic
    @Composable
    @NonRestartableComposable
    fun homeFitStatusText(text: String, color: Long, maxFontSp: Float, modifier: Modifier = Modifier) {
        HomeFitStatusText(text, Color(color.toULong()), maxFontSp, modifier)
    }

    @JvmStatic
    @Composable
    @NonRestartableComposable
    fun dashboardFitText(text: String, maxSp: Float, color: Long, modifier: Modifier, maxLines: Int = 1, bold: Boolean = false) {
        DashboardFitText(text, maxSp, Color(color.toULong()), modifier, maxLines, bold)
    }

    @JvmStatic
    @Composable
    @NonRestartableComposable
    fun speedField(value: String, template: String, maxSp: Float, color: Long, modifier: Modifier, align: Int, bold: Boolean = false) {
        SpeedField(value, template, maxSp, Color(color.toULong()), modifier, TextAlign(align), bold)
    }

    @JvmStatic
    fun longPress(haptic: HapticFeedback) {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
