/*
 * Draws a circular connect button whose glow, outline and motion follow the VPN state, and passes
 * taps to onClick after a haptic pulse. Animated values (press scale, light energy and tint
 * colour) are derived from state and read inside a Canvas. A LaunchedEffect drives an
 * elapsed-seconds clock that the Canvas uses for a breathing wave, a spinning arc, inward streaks
 * and a one-shot ripple. The clock runs only while the state is On or Connecting, motion is
 * enabled, and the lifecycle is at least STARTED. Semantics expose the action label and a status
 * string.
 */
package ru.welbezo.app.ui

import android.provider.Settings
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

@Composable
public fun AcornConnectionControl(
    state: VpnUiState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val haptic = LocalHapticFeedback.current
    val inspectionMode = LocalInspectionMode.current
    // Motion is disabled in previews and when system animations are turned off.
    val animateMotion = remember(context, inspectionMode) {
        !inspectionMode && Settings.Global.getFloat(
            context.contentResolver,
            "animator_duration_scale",
            1f,
        ) > 0f
    }
    val pressed by interactionSource.collectIsPressedAsState()

    // While pressed, the button shrinks to 95.5% and springs back on release.
    val pressScale by animateFloatAsState(
        targetValue = if (pressed) 0.955f else 1f,
        animationSpec = spring(dampingRatio = 0.8f, stiffness = 500f),
        label = "connect_press",
    )
    // Written by the effect below and read only inside the Canvas draw block, so each tick causes
    // a redraw.
    var seconds by remember { mutableFloatStateOf(0f) }
    // Base glow strength per state: On 0.62, Connecting 0.7, Error 0.28, and 0.18 otherwise.
    // Changes blend over 450 ms.
    val lightEnergy by animateFloatAsState(
        targetValue = when (state) {
            VpnUiState.On -> 0.62f
            VpnUiState.Connecting -> 0.7f
            VpnUiState.Error -> 0.28f
            else -> 0.18f
        },
        animationSpec = tween(450),
        label = "connect_light",
    )
    val energyColor by animateColorAsState(
        targetValue = if (state == VpnUiState.Error) Acorn.error else Acorn.primary,
        animationSpec = tween(450),
        label = "connect_tone",
    )
    // The effect restarts whenever the state, lifecycle or motion flag changes. Resetting seconds
    // to 0 first means each new state starts its animations from the beginning, and states without
    // a clock keep pulse at 0.
    LaunchedEffect(
        state,
        lifecycle,
        animateMotion,
    ) {
        seconds = 0f
        if (animateMotion && (state == VpnUiState.On || state == VpnUiState.Connecting)) {
            // The loop is cancelled when the screen drops below STARTED and rerun on return with a
            // fresh startedAt, so seconds restarts near 0 after the app comes back.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Elapsed time since the first frame, refreshed roughly every 32 ms.
                val startedAt = withFrameNanos { it }
                while (true) {
                    withFrameNanos { frameTimeNanos ->
                        seconds = (frameTimeNanos - startedAt) / 1_000_000_000f
                    }
                    // Each pass waits for a frame and then 32 ms, which limits how often seconds
                    // changes.
                    delay(32)
                }
            }
        }
    }
    val actionLabel = stringResource(
        if (state == VpnUiState.On) R.string.home_disconnect_action else R.string.home_connect_action,
    )
    // While connecting, a tap cancels the attempt, so the description uses a separate label
    // instead of the connect action.
    val description =
        if (state == VpnUiState.Connecting) UiStrings.t(
            "\u041e\u0442\u043c\u0435\u043d\u0438\u0442\u044c \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435",
        ) else actionLabel
    // This short status becomes the stateDescription, so accessibility services announce it
    // alongside the action.
    val status = stringResource(
        when (state) {
            VpnUiState.On -> R.string.home_status_on
            VpnUiState.Connecting -> R.string.home_status_connecting
            VpnUiState.Error -> R.string.home_error_short
            else -> R.string.home_ready_short
        },
    )
    // graphicsLayer comes first, so the press scale applies to the clip, the Canvas and the icon
    // together.
    Box(
        modifier = modifier
            .graphicsLayer {
                scaleX = pressScale
                scaleY = pressScale
            }
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = true,
                onClickLabel = description,
                role = Role.Button,
            ) {
                // The haptic fires before onClick, so feedback comes even if the callback changes
                // state at once.
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                onClick()
            }
            .semantics {
                contentDescription = description
                stateDescription = status
            },
        contentAlignment = Alignment.Center,
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // The disc uses 0.43 of the smaller side, which leaves room for the halo at 1.14 times
            // the radius. For example, at 200 dp the radius is 86 dp and the halo reaches about 98
            // dp, inside the 100 dp half-size.
            val radius = size.minDimension * 0.43f
            val center = this.center
            val pulse = seconds
            val energy = lightEnergy
            // A slow breathing wave with a 5 s period and an amplitude of 0.035. With the On
            // energy of 0.62, glow swings between 0.585 and 0.655.
            val wave = if (animateMotion && state == VpnUiState.On) {
                sin(2f * pulse * PI.toFloat() / 5f) * 0.035f
            } else {
                0f
            }
            val glow = energy + wave
            val clear = energyColor.copy(alpha = 0f)
            // The halo gradient is clear up to 0.78 of 1.14r (about 0.89r), peaks at 0.88 (about
            // 1.0r, the rim), and fades out by 1.14r. The paper disc drawn next hides the inner
            // part, leaving only a glow outside the edge.
            drawCircle(
                brush = Brush.radialGradient(
                    0f to clear,
                    0.78f to clear,
                    0.88f to energyColor.copy(alpha = glow * 0.22f),
                    1f to clear,
                    center = center,
                    radius = radius * 1.14f,
                ),
                radius = radius * 1.14f,
            )
            drawCircle(Acorn.paper, radius)
            // A faint tint builds toward the inside of the rim, strongest at the edge.
            drawCircle(
                brush = Brush.radialGradient(
                    0f to clear,
                    0.7f to clear,
                    0.94f to energyColor.copy(alpha = glow * 0.13f),
                    1f to energyColor.copy(alpha = glow * 0.3f),
                    center = center,
                    radius = radius,
                ),
                radius = radius,
            )
            drawCircle(
                color = energyColor.copy(alpha = glow),
                radius = radius,
                style = Stroke(1.dp.toPx()),
            )
            if (state == VpnUiState.Connecting) {
                // A 72° arc starts at the top (−90°) and turns 115° per second. For example, at
                // pulse 2 its start is at 140°.
                drawArc(
                    color = Acorn.primaryLight,
                    startAngle = pulse * 115f - 90f,
                    sweepAngle = 72f,
                    useCenter = false,
                    topLeft = center - Offset(radius, radius),
                    size = Size(radius * 2f, radius * 2f),
                    alpha = 1f,
                    style = Stroke(2.dp.toPx(), cap = StrokeCap.Round),
                )
            }
            if (animateMotion && state == VpnUiState.Connecting) {
                // Three streaks sit 60° apart and a sixth of a cycle apart in phase. Their angles
                // drift slowly at 0.13 rad/s.
                repeat(3) {
                    // index repeats every 1/0.72 ≈ 1.39 s. As it grows, the streak start moves
                    // from 0.98r to 0.55r, so streaks travel inward.
                    val index = (it / 6f + pulse * 0.72f) % 1f
                    val angle = (pulse * 0.13 + it * PI / 3).toFloat()
                    val direction = Offset(cos(angle), sin(angle))
                    val start = center + direction * ((0.98f - index * 0.43f) * radius)
                    // The alpha, sin(index·π)·0.65, is 0 at both ends of the cycle and peaks at
                    // index 0.5. This makes the wrap from 1 back to 0 invisible.
                    drawLine(
                        color = Acorn.primaryLight.copy(alpha = sin(index * PI.toFloat()) * 0.65f),
                        start = start,
                        end = start + direction * 9.dp.toPx(),
                        strokeWidth = 1.5.dp.toPx(),
                        cap = StrokeCap.Round,
                    )
                }
            }
            // The ripple appears only during the first 0.65 s of the clock. For example, at
            // progress 0.5 its radius is 0.91r and its alpha is 0.11.
            if (animateMotion && state == VpnUiState.On && pulse < 0.65f) {
                val progress = pulse / 0.65f
                drawCircle(
                    color = Acorn.primaryLight.copy(alpha = (1f - progress) * 0.22f),
                    radius = (progress * 0.18f + 0.82f) * radius,
                    style = Stroke(2.dp.toPx()),
                )
            }
        }
        // The icon is drawn over the Canvas and centred by contentAlignment. Its description is
        // null because the Box semantics already carry the label.
        Icon(
            painter = painterResource(R.drawable.ic_ni_acorn),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(0.44285715f),
            tint = Acorn.primary,
        )
    }
}
