/*
 * Shows a full-screen splash: a paper-coloured disc with a rotating arc and the brand logo stacked
 * in the centre, then BrandBadges.splash, then a loading label. One rotation State drives
 * drawSpinner. It is an endless 0–360 animation when the system animator scale is above zero, and
 * a fixed angle otherwise. The disc size and the label's top padding are both derived from the
 * BoxWithConstraints bounds.
 */
package ru.welbezo.app.ui

import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.coerceAtMost
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

@Composable
fun SplashScreen() {
    val context = LocalContext.current
    // Reads the global animator duration scale and uses 1 when the setting is absent; a scale of 0
    // means animations are off. Because it is remembered per context, a later change to the
    // setting is not seen until the context changes.
    val motionEnabled = remember(context) {
        Settings.Global.getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) > 0f
    }
    val loadingLabel = stringResource(R.string.splash_loading)
    // Without system animations the arc stays at a fixed angle.
    val rotation: State<Float> = if (motionEnabled) {
        val transition = rememberInfiniteTransition(label = "launch_acorn")
        // Makes one full turn every 1800 ms with linear easing, restarting at 0 each cycle, so the
        // arc moves at a steady 0.2 degrees per millisecond.
        transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 1800, easing = LinearEasing),
            ),
            label = "launch_orbit",
        )
    } else {
        // Wrapping the angle in a remembered State gives drawSpinner the same type from both
        // branches. With 60, the arc runs from -30° to 42°, measured clockwise from three o'clock.
        remember { mutableStateOf(60f) }
    }

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(Acorn.background)
            .systemBarsPadding()
            .padding(0.dp)
            .testTag("acorn_splash"),
        contentAlignment = Alignment.Center,
    ) {
        // The disc takes 36% of the shorter side. For example, 400 × 800 dp bounds give 144 dp.
        val canvasSize = min(maxWidth, maxHeight) * 0.36f
        val labelMaxSize = (maxWidth * 0.065f).coerceAtMost(22.dp)
        Box(modifier = Modifier.fillMaxWidth().fillMaxSize()) {
            Box(
                modifier = Modifier.size(canvasSize).align(Alignment.Center),
                contentAlignment = Alignment.Center,
            ) {
                Box(modifier = Modifier.size(canvasSize).background(Acorn.paper, CircleShape))
                // The Canvas fills the disc's box, so the arc is drawn over the disc at the same
                // size, and the logo is drawn last on top of both.
                Canvas(modifier = Modifier.fillMaxSize()) { drawSpinner(rotation, this) }
                Image(
                    painter = painterResource(R.drawable.ic_brand_acorn),
                    contentDescription = null,
                    modifier = Modifier.size(BrandMetrics.logoSize().dp),
                )
            }
            BrandBadges.splash(currentComposer)
            // The top padding is (maxHeight + 3 × canvasSize) / 4. With an 800 dp height and a 144
            // dp disc, that is (800 + 432) / 4 = 308 dp, while the centred disc spans 328–472 dp.
            DashboardFitText(
                loadingLabel,
                14f,
                Acorn.text,
                Modifier
                    .fillMaxWidth()
                    .align(Alignment.TopCenter)
                    .padding(
                        top = (this@BoxWithConstraints.maxHeight + canvasSize + canvasSize + canvasSize) / 4f,
                        bottom = 80.dp,
                    ),
            )
        }
    }
}

/** The splash arc: a fifth of a circle at [rotation], inset so the round caps stay inside. */
fun drawSpinner(rotation: State<Float>, scope: DrawScope) = with(scope) {
                    // The stroke is 1.5 dp in pixels.
                    val stroke = 1.5.dp.toPx()
                    // An inset of two strokes keeps the outer half of the stroke and the round
                    // caps inside the canvas.
                    val inset = stroke * 2f
                    // Only the width is used because the canvas is square, filling a box of
                    // canvasSize on both sides. For example, a 144 dp canvas with 3 dp insets
                    // leaves a 138 dp circle.
                    val diameter = size.width - inset * 2f
                    // Subtracting 90 from the start moves rotation 0 to twelve o'clock, since
                    // drawArc measures 0° at three o'clock and runs clockwise.
                    drawArc(
                        color = Acorn.primary,
                        startAngle = rotation.value - 90f,
                        sweepAngle = 72f,
                        useCenter = false,
                        topLeft = Offset(inset, inset),
                        size = Size(diameter, diameter),
                        style = Stroke(width = stroke, cap = StrokeCap.Round),
                    )
}
