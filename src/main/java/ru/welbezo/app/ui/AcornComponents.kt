/*
 * Provides the shared Compose building blocks for the app's screens: cards, chips, text fields,
 * buttons, a six-cell code entry, settings rows, a bottom tab bar and a brand lockup, all styled
 * from the Acorn color and font sets. The connect screen pairs an acorn button with an animated
 * ring drawn on a Canvas. The ring gets its per-frame motion from sampleAcornAura, and its
 * gradient geometry from auraRingLayout feeding auraTorusStops. A seven-segment clock draws each
 * digit as beveled hexagon paths, picked by a bit mask. The file ends with plain functions that
 * fill a semantics receiver or paint a version label, each returning Unit typed as Any.
 */
package ru.welbezo.app.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.ui.theme.AcornFontSet as AcornFonts

/**
 * Corner shape for every AcornIconButton, including the one inside backButton.
 */
val AcornIconButtonShape = RoundedCornerShape(16.dp)

@Composable
fun backButton(onBack: () -> Unit) {
    AcornIconButton(
        onClick = onBack,
        contentDesc = stringResource(R.string.back_cd),
        icon = R.drawable.ic_ni_arrow_left,
    )
}

@Composable
fun LiquidGlassAtmosphere(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().background(Acorn.background))
}

/**
 * Shared by AcornCard and by the bottom tab bar, which uses it for its shadow, clip and border.
 */
val AcornCardShape = RoundedCornerShape(18.dp)

/**
 * Wraps content in a clipped, filled, 1dp-outlined box with 12dp of inner padding.
 */
@Composable
fun AcornCard(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // A CardPaint modifier carries its own fill color.
    val base: Modifier
    val fill: Color
    // A CardPaint is unwrapped: its inner modifier becomes the base of the chain, and its packed
    // color value, reinterpreted as ULong, becomes the fill. Any other modifier is used as is,
    // with the theme glass fill.
    if (modifier is CardPaint) {
        base = modifier.modifier
        fill = Color(modifier.color.toULong())
    } else {
        base = modifier
        fill = Acorn.glassFill
    }
    // Clip comes before background, so the fill follows the 18dp corners. Padding comes last, so
    // content sits inside the border rather than under it.
    Box(
        modifier =
            base
                .clip(AcornCardShape)
                .background(fill)
                .border(1.dp, Acorn.glassStroke, AcornCardShape)
                .padding(12.dp),
    ) {
        content()
    }
}

val AcornChipShape = RoundedCornerShape(16.dp)
val AcornIconSize = 24.dp

/**
 * Shows a pill label with an optional leading icon. It is clickable only when onClick is non-null,
 * so passing null yields a chip that only displays.
 */
@Composable
fun AcornChip(
    text: String,
    onClick: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
    icon: Int? = null,
    color: Color = Acorn.text,
    selected: Boolean = false,
) {
    Row(
        modifier =
            modifier
                .clip(AcornChipShape)
                .then(
                    if (selected) {
                        Modifier
                            .background(Color.White.copy(alpha = 0.06f))
                            .border(1.dp, Acorn.glassStroke, AcornChipShape)
                    } else {
                        Modifier
                            .background(Acorn.glassFill)
                            .border(1.dp, Acorn.glassStrokeSoft, AcornChipShape)
                    },
                )
                .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The color parameter tints only the icon; the label text below is always drawn in
        // Acorn.text.
        icon?.let {
            Icon(painterResource(it), null, Modifier.size(AcornIconSize), tint = color)
            Spacer(Modifier.width(8.dp))
        }
        Text(text, color = Acorn.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Corner shape shared by AcornField and by the clip of AcornPrimaryButton.
 */
val AcornFieldShape = RoundedCornerShape(16.dp)

/**
 * Text input that is at least 56dp tall, with keyboard options built by FieldOptions from the
 * integer keyboardType. The hint is a separate Text layered under the editable text in the same
 * Box.
 */
@Composable
@JvmName("AcornField")
fun AcornField(
    value: String,
    onValueChange: (String) -> Unit,
    hint: String,
    modifier: Modifier = Modifier,
    keyboardType: Int = 6,
    imeAction: ImeAction = ImeAction.Default,
    keyboardActions: KeyboardActions? = null,
) {
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = 56.dp)
                .clip(AcornFieldShape)
                .background(Acorn.glassFill)
                .border(1.dp, Acorn.glassStroke, AcornFieldShape)
                .padding(horizontal = 16.dp, vertical = 16.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The hint shares the Box with the field, so the two overlap at the start edge. The hint
        // vanishes once value is non-empty, that is, after the first typed character.
        if (value.isEmpty()) Text(hint, Modifier.padding(start = 4.dp), color = Acorn.textSecondary, fontSize = 16.sp)
        // Single line whenever FieldOptions.isCode accepts keyboardType or imeAction is None.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(color = Acorn.text, fontSize = 16.sp, fontFamily = AcornFonts.sans),
            keyboardOptions = FieldOptions.keyboard(keyboardType, 0).copy(imeAction = imeAction),
            keyboardActions = keyboardActions ?: KeyboardActions.Default,
            singleLine = FieldOptions.isCode(keyboardType) || imeAction == ImeAction.None,
            cursorBrush = SolidColor(Acorn.primary),
        )
    }
}

/**
 * Full-width filled button. When disabled it stays visible at 45% alpha, but clickable ignores
 * taps. The label is drawn in paper only when color equals Acorn.primary; any other fill gets
 * Acorn.text.
 */
@Composable
@JvmName("AcornPrimaryButton")
fun AcornPrimaryButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    testTag: String? = null,
    enabled: Boolean = true,
    color: Color = Acorn.primary,
    height: Dp = 52.dp,
    fontSize: TextUnit = 16.sp,
) {
    Box(
        modifier =
            modifier
                .fillMaxWidth()
                .heightIn(min = height)
                .clip(AcornFieldShape)
                .background(
                    if (enabled) {
                        color
                    } else {
                        color.copy(alpha = 0.45f)
                    },
                )
                .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
                .padding(horizontal = 16.dp, vertical = 14.dp)
                .then(
                    if (testTag != null) {
                        Modifier.semantics { this.testTag = testTag }
                    } else {
                        Modifier
                    },
                ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text,
            color = if (color == Acorn.primary) Acorn.paper else Acorn.text,
            fontWeight = FontWeight.Bold,
            fontSize = fontSize,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Passes its parameters in order to AcornPrimaryButton, with the same defaults, so both calls
 * render identically.
 */
@Composable
fun primary(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    testTag: String? = null,
    enabled: Boolean = true,
    color: Color = Acorn.primary,
    height: Dp = 52.dp,
    fontSize: TextUnit = 16.sp,
) {
    AcornPrimaryButton(text, onClick, modifier, testTag, enabled, color, height, fontSize)
}

/**
 * Six-digit code entry. Six drawn cells show the digits, while a nearly transparent BasicTextField
 * stacked over them takes focus and keyboard input. That field's onValueChange filters digits and
 * caps at six before calling back, so pasted "12 34" reaches the caller as "1234".
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AcornOtpCells(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Non-digits are dropped and the length is capped at six, so a value of "12a34567" shows as
    // 123456.
    val digits = value.filter { it.isDigit() }.take(6)
    val focusRequester = remember { FocusRequester() }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // Runs once, on first composition. It requests focus for the hidden field, waits 64ms, then
    // asks the enclosing scrollable parents to bring the 72dp box into view.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        delay(64)
        bringIntoViewRequester.bringIntoView()
    }
    // The Box stacks the cell row and the hidden field at the same full size, so a tap anywhere on
    // the cells lands on the field.
    Box(modifier.fillMaxWidth().height(72.dp).bringIntoViewRequester(bringIntoViewRequester)) {
        Row(
            Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A cell gets the primary-colored border when its index equals the number of digits
            // entered, which makes it the next one to fill. With "12" entered, cell 2 is
            // highlighted; with all six entered, none is.
            for (i in 0 until 6) {
                val focused = i == digits.length
                // Cells beyond the entered digits show an empty string.
                val c = digits.getOrNull(i)?.toString().orEmpty()
                Box(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .clip(AcornOtpCellShape)
                        .background(Acorn.glassFill)
                        .border(1.dp, if (focused) Acorn.primary else Acorn.glassStroke, AcornOtpCellShape),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(c, color = Acorn.text, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
        // Nearly invisible field on top of the cells that receives the typed digits.
        BasicTextField(
            value = digits,
            onValueChange = { onValueChange(it.filter { c -> c.isDigit() }.take(6)) },
            modifier = Modifier.fillMaxSize().alpha(0.02f).focusRequester(focusRequester),
            textStyle = TextStyle(color = Color.Transparent, fontSize = 1.sp),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = ImeAction.Done),
            singleLine = true,
            cursorBrush = SolidColor(Color.Transparent),
        )
    }
}

/**
 * Corner shape for each code cell.
 */
val AcornOtpCellShape = RoundedCornerShape(16.dp)

/**
 * Square button with a paper background. The content description is set on the Box, so the Icon
 * inside passes null and is not announced twice.
 */
@Composable
fun AcornIconButton(
    onClick: () -> Unit,
    contentDesc: String,
    icon: Int,
    modifier: Modifier = Modifier,
    size: Dp = 48.dp,
    iconSize: Dp = AcornIconSize,
) {
    Box(
        modifier
            .size(size)
            .clip(AcornIconButtonShape)
            .background(Acorn.paper)
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = contentDesc },
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(icon), null, tint = Acorn.text, modifier = Modifier.size(iconSize))
    }
}

/**
 * Visual-only switch: a 50x32dp track with a 26dp thumb, aligned to the end when checked and to
 * the start when not. The 3dp padding leaves exactly 26dp of the 32dp height for the thumb.
 * clearAndSetSemantics removes it from accessibility, so the enclosing toggleable row announces
 * the state.
 */
@Composable
public fun AcornSwitchIndicator(checked: Boolean) {
    Box(
        Modifier
            .size(50.dp, 32.dp)
            .clip(CircleShape)
            .background(if (checked) Acorn.primary else Acorn.grey200)
            .clearAndSetSemantics {}
            .padding(3.dp),
        contentAlignment = if (checked) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Box(
            Modifier
                .size(26.dp)
                .clip(CircleShape)
                .background(Color(ThemePalette.thumb().toULong())),
        )
    }
}

/**
 * Sparkle dots drawn on the ring. Each one's angleDeg is measured from the positive x axis and,
 * because canvas y grows downward, turns clockwise. Each one's sizeFrac scales with the ring
 * radius.
 */
val AuraSparkles: List<AuraSparkle> =
    listOf(
        AuraSparkle(152f, 0.022f),
        AuraSparkle(180f, 0.015f),
        AuraSparkle(218f, 0.02f),
    )

/**
 * Draws the animated ring behind the connect control. Every state change restarts a phase clock.
 * While the state is On, Connecting, or lingering after leaving those, a frame loop updates time
 * and motion. These drive the ring's breathing scale, alpha and sparkles.
 */
@Composable
fun AcornConnectAura(
    state: VpnUiState,
    modifier: Modifier = Modifier,
) {
    // True for 1.4s after the state drops from On or Connecting to Off or Error, keeping the ring
    // and sparkles drawn while they fade.
    var linger by remember { mutableStateOf(false) }
    // The state seen by the previous run of the state effect; it is compared against the new state
    // to detect a drop from an active state.
    var previous by remember { mutableStateOf(state) }
    // nanoTime when the current state began; time counts seconds from here.
    var phaseAt by remember { mutableStateOf(System.nanoTime()) }
    // nanoTime when lingering began. Seconds since then are passed to sampleAcornAura as its
    // phase.
    var lingerAt by remember { mutableStateOf(0L) }
    // Starts with the same values sampleAcornAura returns for On.
    var motion by remember { mutableStateOf(AuraMotion(1.15f, 1.18f, 1.42f, true)) }
    var time by remember { mutableFloatStateOf(0f) }
    // Restarts on every state change. A change during the 1.4s delay cancels that run, and the new
    // run then sets linger itself, true or false.
    LaunchedEffect(state) {
        val wasActive =
            previous == VpnUiState.On ||
                previous == VpnUiState.Connecting
        previous = state
        phaseAt = System.nanoTime()
        // On → Off lingers. Off → Error does not, because previous was not an active state.
        if ((state == VpnUiState.Off || state == VpnUiState.Error) && wasActive) {
            linger = true
            lingerAt = System.nanoTime()
            delay(1400)
            linger = false
        } else {
            linger = false
        }
    }
    val active =
        state == VpnUiState.On ||
            state == VpnUiState.Connecting ||
            linger
    // Keyed on active. The loop starts when active becomes true. When active turns false, the
    // effect relaunches with false and its old coroutine is cancelled, which stops the loop.
    LaunchedEffect(active) {
        // Advances the aura clock every frame while the aura is shown.
        while (active) {
            withFrameNanos { }
            val now = System.nanoTime()
            // Seconds since phaseAt; for example, 2.5e9 ns elapsed gives 2.5.
            time = (now - phaseAt) / 1_000_000_000f
            motion = sampleAcornAura(state, time, linger, (now - lingerAt) / 1_000_000_000f)
        }
    }
    // On maps one sine cycle every 2.8s into 0..1, and Connecting does the same every 1.6s. For
    // example, On at time 0.7s gives 0.5 + sin(π/2)·0.5 = 1.
    val breath =
        when (state) {
            VpnUiState.On -> 0.5f + sin(time / 2.8f * PI.toFloat() * 2f) * 0.5f
            VpnUiState.Connecting -> 0.5f + sin(time / 1.6f * PI.toFloat() * 2f) * 0.5f
            else -> if (linger) motion.bright.coerceIn(0f, 1f) else 0f
        }
    val glow =
        when (state) {
            VpnUiState.On -> Color(ThemePalette.fromArgb(0xFFC47E42).toULong())
            VpnUiState.Connecting -> Acorn.primaryLight
            else -> Acorn.textMuted
        }
    val core =
        when (state) {
            VpnUiState.Off, VpnUiState.Error -> Color.White.copy(alpha = 0.28f)
            else -> Color(ThemePalette.fromArgb(0xFFF3D0A8).toULong())
        }
    // While lingering, alpha follows 0.62 times motion.bright with a floor of 0.14. Bright 0.5
    // gives 0.31; bright 0.1 would give 0.062, so 0.14 is used.
    val ringAlpha =
        when (state) {
            VpnUiState.On -> 1f
            VpnUiState.Connecting -> 0.88f
            else -> if (linger) (motion.bright * 0.62f).coerceAtLeast(0.14f) else 0.36f
        }
    // Only On and Connecting scale the ring with breath; sparkles also stay while lingering.
    val breathing = state == VpnUiState.On || state == VpnUiState.Connecting
    val sparkling = breathing || linger
    Canvas(modifier = modifier) {
        // The ring fits the shorter side of the canvas, centred.
        val radius = minOf(size.width, size.height) / 2f
        val center = Offset(size.width / 2f, size.height / 2f)
        // With orbit 0.44285715, the hollow value is 0.44285715·1.36 ≈ 0.6023, inside the 0.5–0.62
        // clamp. The lip is 0.6503 and the peak 0.7803.
        val layout = auraRingLayout(0.44285715f)
        // ringRadius is 98% of the half-side, and while breathing it grows by up to 4.5%. With a
        // 200px-wide canvas at breath 1, that is 100·0.98·1.045 ≈ 102.4px.
        val ringRadius = radius * 0.98f * (if (breathing) auraBreathScale(breath) else 1f)
        val stops = auraTorusStops(layout, glow, core)
        // The stops are fractions of ringRadius, so the hollow, lip and peak scale with the
        // breathing radius.
        drawCircle(Brush.radialGradient(*stops, center = center, radius = ringRadius), ringRadius, center, ringAlpha)
        if (sparkling) {
            // Sparkles sit halfway between the peak and inner-lip fractions, scaled to ringRadius.
            val sparkleRadius = (layout.peak + layout.innerLip) / 2f * ringRadius
            for (sparkle in AuraSparkles) {
                val angle = Math.toRadians(sparkle.angleDeg.toDouble())
                val spot =
                    Offset(
                        cos(angle).toFloat() * sparkleRadius + center.x,
                        sin(angle).toFloat() * sparkleRadius + center.y,
                    )
                // For example, ringRadius 100px and sizeFrac 0.02 give a 2px spark, a 4.8px glow,
                // and a solid core dot of 0.96px.
                val sparkSize = sparkle.sizeFrac * ringRadius
                val glowRadius = sparkSize * 2.4f
                drawCircle(
                    Brush.radialGradient(
                        0f to core.copy(alpha = 0.95f),
                        0.35f to glow.copy(alpha = 0.55f),
                        1f to glow.copy(alpha = 0f),
                        center = spot,
                        radius = glowRadius,
                    ),
                    glowRadius,
                    spot,
                    ringAlpha,
                )
                // The solid core dot is drawn after the glow, so it stays on top.
                drawCircle(core, sparkSize * 0.48f, spot, ringAlpha)
            }
        }
    }
}

/**
 * Acorn icon filling size, tinted by state, with indication null so taps show no ripple. A spinner
 * overlays it while connecting, and the whole Box carries the localized description.
 */
@Composable
fun AcornConnectButton(
    state: VpnUiState,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    size: Dp = 250.dp,
) {
    val tint =
        when (state) {
            VpnUiState.On -> Acorn.primary
            VpnUiState.Connecting -> Acorn.primaryLight
            VpnUiState.Off -> Acorn.textSecondary
            VpnUiState.Error -> Acorn.error
        }
    val description = stringResource(R.string.home_oak_cd)
    val interactionSource = remember { MutableInteractionSource() }
    Box(
        modifier =
            modifier
                .size(size)
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
                .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        Icon(painterResource(R.drawable.ic_ni_acorn), null, tint = tint, modifier = Modifier.size(size))
        // The spinner scales with the button: 44dp at the default 250dp, and 22dp at 125dp, since
        // the Dp ratio is a plain Float.
        if (state == VpnUiState.Connecting) {
            CircularProgressIndicator(
                modifier = Modifier.size(44.dp * (size / 250.dp)),
                color = Acorn.primary,
                strokeWidth = 3.dp,
            )
        }
    }
}

/**
 * Always reserves at least 24dp, so showing or clearing an error does not shift the layout below
 * it. Null or blank text draws nothing. Start alignment adds a 14dp indent, and Center alignment
 * centres the content; long messages stop at three lines with an ellipsis.
 */
@Composable
fun AcornErrorSlot(
    text: String?,
    modifier: Modifier = Modifier,
    align: TextAlign = TextAlign.Start,
) {
    Box(
        modifier
            .fillMaxWidth()
            .padding(start = if (align == TextAlign.Start) 14.dp else 0.dp, bottom = 4.dp)
            .heightIn(min = 24.dp),
        contentAlignment = if (align == TextAlign.Center) Alignment.Center else Alignment.CenterStart,
    ) {
        if (!text.isNullOrBlank()) {
            Text(
                text,
                Modifier.fillMaxWidth(),
                color = Acorn.error,
                fontSize = 13.sp,
                textAlign = align,
                lineHeight = 16.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 3,
            )
        }
    }
}

/**
 * Header row below the status bar: a back button, then a title that takes the remaining width. On
 * every composition it first hands onBack and the current composer to SectionMotion.back.
 */
@Composable
fun AcornScreenHeader(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    SectionMotion.back(onBack, currentComposer)
    Row(
        modifier = modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 20.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        backButton(onBack)
        Text(title, color = Acorn.text, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f).padding(start = 12.dp))
    }
}

/**
 * Tappable settings row: glyph, title, optional subtitle (omitted when blank) and a trailing
 * chevron. marker becomes the row's test tag. Clip precedes clickable, so the press ripple follows
 * the 14dp corners.
 */
@Composable
fun AcornSettingsNav(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    icon: Int,
    marker: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .clickable(role = Role.Button, onClick = onClick)
                .semantics { testTag = marker }
                .heightIn(min = 56.dp)
                .padding(horizontal = 4.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AcornSettingsGlyph(icon)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = Acorn.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = Acorn.textSecondary, fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp))
            }
        }
        Icon(painterResource(R.drawable.ic_ni_chevron_right), null, tint = Acorn.textSecondary, modifier = Modifier.size(18.dp))
    }
}

/**
 * Same layout as AcornSettingsNav, but the whole row is toggleable with Role.Switch. A tap
 * anywhere calls onCheckedChange with the flipped value, and the row carries the switch semantics;
 * AcornSwitchIndicator only draws.
 */
@Composable
fun AcornSettingsToggle(
    title: String,
    subtitle: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    icon: Int,
    marker: String,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .toggleable(value = checked, enabled = true, role = Role.Switch, onValueChange = onCheckedChange)
                .semantics { testTag = marker }
                .heightIn(min = 64.dp)
                .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AcornSettingsGlyph(icon)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(title, color = Acorn.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = Acorn.textSecondary, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
            }
        }
        AcornSwitchIndicator(checked)
    }
}

/**
 * A 30dp icon centred in a fixed 44dp box, so the titles of every row line up.
 */
@Composable
private fun AcornSettingsGlyph(icon: Int) {
    Box(Modifier.size(44.dp), contentAlignment = Alignment.Center) {
        Icon(painterResource(icon), null, tint = Acorn.textSecondary, modifier = Modifier.size(30.dp))
    }
}

/**
 * Ring geometry is expressed as fractions of the drawn ring radius and read by auraRingLayout.
 * This one is the gap from the hollow to the inner lip.
 */
private const val RING_CLEAR = 0.048f

/**
 * Distance from the inner lip out to the peak.
 */
private const val RING_HALO = 0.13f

/**
 * Clamp range for the hollow fraction derived from orbit.
 */
private const val RING_HOLE_MIN = 0.5f

private const val RING_HOLE_MAX = 0.62f

/**
 * Clamp range for the peak; the lower bound also caps the lip.
 */
private const val RING_EDGE_MIN = 0.7f

private const val RING_EDGE_MAX = 0.84f

/**
 * Fixed fraction where the rim fades to 0.14 alpha.
 */
private const val RING_OUTER = 0.92f

/**
 * Alpha of the hot color at the inner lip.
 */
private const val RING_ALPHA = 0.95f

/**
 * Maps breath into a scale from 1 to 1.045, clamping out-of-range input: 0.5 gives 1.0225, 2 gives
 * 1.045, and −1 gives 1.
 */
fun auraBreathScale(breath: Float): Float {
    val clamped = breath.coerceIn(0f, 1f)
    return 1f + 0.045f * clamped
}

/**
 * Derives the ring stops from orbit. For orbit 0.3: the hollow value 0.408 clamps up to 0.5, the
 * lip is 0.548, and the peak 0.678 clamps up to 0.7. The outer stop is always 0.92.
 */
fun auraRingLayout(orbit: Float): AuraRingLayout {
    val o = (orbit * 1.36f).coerceIn(RING_HOLE_MIN, RING_HOLE_MAX)
    val lip = (o + RING_CLEAR).coerceAtMost(RING_EDGE_MIN)
    val peak = (lip + RING_HALO).coerceIn(RING_EDGE_MIN, RING_EDGE_MAX)
    return AuraRingLayout(o, lip, peak, RING_OUTER)
}

/**
 * Builds radial gradient stops. The ring is transparent out to the hollow and shows a faint hot
 * tint just past it. The hot color reaches 0.95 alpha at the lip, then the rim color goes from 0.7
 * at the peak to 0.14 at the outer stop, and is transparent at the edge.
 */
fun auraTorusStops(layout: AuraRingLayout, rimColor: Color, hotColor: Color): Array<Pair<Float, Color>> {
    val clear = rimColor.copy(alpha = 0f)
    val void = layout.hollow
    val rim = layout.innerLip
    // The faint stop sits 0.016 past the hollow but never beyond the lip, which keeps the stop
    // positions in ascending order.
    return arrayOf(
        0f to clear,
        void to clear,
        (void + 0.016f).coerceAtMost(rim) to hotColor.copy(alpha = 0.16f),
        rim to hotColor.copy(alpha = RING_ALPHA),
        layout.peak to rimColor.copy(alpha = 0.7f),
        layout.outer to rimColor.copy(alpha = 0.14f),
        1f to clear,
    )
}

/**
 * Full-width canvas of the given height that draws time as seven-segment digits; the raw string is
 * its content description.
 */
@Composable
fun AcornSevenSegmentClock(
    time: String,
    color: Color,
    modifier: Modifier = Modifier,
    height: Dp = 100.dp,
) {
    Canvas(
        modifier = modifier.fillMaxWidth().height(height).semantics { this.contentDescription = time },
    ) {
        drawSevenSegmentClock(time, color, size)
    }
}

/**
 * Sizes every character from the canvas height: a digit is 0.58·h wide, a colon 0.38 of a digit,
 * and a gap 0.14 of a digit. If the row is too wide, everything shrinks by one factor; then the
 * row is centred and drawn left to right. Example: height 100 and "12:30" give 4·58 + 22.04 +
 * 4·8.12 = 286.52; on a 200-wide canvas everything scales by about 0.698.
 */
private fun DrawScope.drawSevenSegmentClock(time: String, color: Color, canvasSize: Size) {
    val digits = time.count { it != ':' }
    val colons = time.count { it == ':' }
    // An empty string, or one made only of colons, draws nothing.
    if (digits == 0) return
    var digitH = canvasSize.height
    var digitW = 0.58f * digitH
    var colonW = 0.38f * digitW
    var gap = 0.14f * digitW
    // n characters have n − 1 gaps between them.
    var totalW = (digits + colons - 1).coerceAtLeast(0) * gap + (colons * colonW + digits * digitW)
    if (totalW > canvasSize.width && totalW > 0f) {
        val scale = canvasSize.width / totalW
        digitW *= scale
        digitH *= scale
        colonW *= scale
        gap *= scale
        totalW *= scale
    }
    // Centred horizontally; after shrinking, the top offset also centres vertically.
    var x = (canvasSize.width - totalW) / 2f
    val top = (canvasSize.height - digitH) / 2f
    // Unlit segments are drawn faintly behind the lit ones.
    val ghost = color.copy(alpha = 0.12f)
    time.forEach { ch ->
        if (ch == ':') {
            // Colon dots are 0.22 of the smaller of colon width and digit height, placed at 28%
            // and 62% of the digit height.
            val dot = minOf(colonW, digitH) * 0.22f
            val dotLeft = colonW / 2f + x - dot / 2f
            drawRoundRect(color, Offset(dotLeft, 0.28f * digitH + top), Size(dot, dot), CornerRadius(2f, 2f))
            drawRoundRect(color, Offset(dotLeft, 0.62f * digitH + top), Size(dot, dot), CornerRadius(2f, 2f))
            x = colonW + gap + x
        } else {
            // Mask 127 sets all seven bits, so every segment is drawn faintly before the lit ones.
            // Characters that sevenSegmentMask maps to 0 show only this faint layer.
            drawSevenSegmentDigit(ghost, x, top, digitW, digitH, 127)
            drawSevenSegmentDigit(color, x, top, digitW, digitH, sevenSegmentMask(ch))
            x = digitW + gap + x
        }
    }
}

/**
 * Pill with a 68dp circular icon disc, and a value above its unit. The disc gradient starts from
 * color lightened by a 35% white overlay and reaches plain color at 72px. Its centre (22, 18) and
 * radius are in pixels, so the highlight does not scale with screen density.
 */
@Composable
fun AcornStatCard(
    value: String,
    unit: String,
    icon: Int,
    color: Color,
    modifier: Modifier = Modifier,
    iconSize: Dp = 44.dp,
) {
    val shape = RoundedCornerShape(percent = 50)
    val iconBrush =
        Brush.radialGradient(
            listOf(Color.White.copy(alpha = 0.35f).compositeOver(color), color),
            center = Offset(22f, 18f),
            radius = 72f,
        )
    Row(
        modifier =
            modifier
                .heightIn(min = 76.dp)
                .clip(shape)
                .background(Brush.verticalGradient(listOf(Color.White.copy(alpha = 0.32f), Color.White.copy(alpha = 0.14f))))
                .padding(start = 4.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(68.dp).clip(CircleShape).background(iconBrush),
            contentAlignment = Alignment.Center,
        ) {
            Icon(painterResource(icon), null, tint = Color.White, modifier = Modifier.size(iconSize))
        }
        Spacer(Modifier.width(10.dp))
        Column {
            Text(value, color = Acorn.text, fontSize = 32.sp, fontWeight = FontWeight.Medium, lineHeight = 32.sp)
            Text(unit, color = Acorn.textSecondary, fontSize = 13.sp, lineHeight = 14.sp)
        }
    }
}

// Segment bits: 1 top, 2 upper right, 4 lower right, 8 bottom, 16 lower left, 32 upper left, 64 middle.
fun sevenSegmentMask(ch: Char): Int =
    when (ch) {
        '0' -> 0b0111111
        '1' -> 0b0000110
        '2' -> 0b1011011
        '3' -> 0b1001111
        '4' -> 0b1100110
        '5' -> 0b1101101
        '6' -> 0b1111101
        '7' -> 0b0000111
        '8' -> 0b1111111
        '9' -> 0b1101111
        else -> 0
    }

/**
 * Maps state and two clocks to AuraMotion values, checking Connecting, then On, then lingering; in
 * any other case everything is zero and the flag is false.
 */
fun sampleAcornAura(
    state: VpnUiState,
    elapsed: Float,
    lingerActive: Boolean,
    phase: Float,
): AuraMotion =
    when {
        // The first value holds 2.5 for 0.7s, then climbs to 4.2 by 1.6s. The second rises from
        // 0.72 to 1.10 over 1.3s; at elapsed 0.65 it is 0.91.
        state == VpnUiState.Connecting -> {
            val spin = if (elapsed < 0.7f) 0f else ((elapsed - 0.7f) / 0.9f).coerceAtMost(1f)
            AuraMotion(
                2.5f + 1.7f * spin,
                0.72f + 0.38f * (elapsed / 1.3f).coerceAtMost(1f),
                0.84f,
                true,
            )
        }
        state == VpnUiState.On ->
            AuraMotion(1.15f, 1.18f, 1.42f, true)
        // After 0.4s of phase, the first value climbs from 2.7 to 4.5, reaching the top at 0.85s.
        lingerActive -> {
            val spin = if (phase < 0.4f) 0f else ((phase - 0.4f) / 0.45f).coerceAtMost(1f)
            // Fade stays at 1 until 0.95s, then reaches 0 at 1.4s, the same moment the 1.4s linger
            // delay ends. At phase 1.175 fade is 0.5. The flag turns false once fade is 0.03 or
            // less.
            val fade = if (phase < 0.95f) 1f else (1f - (phase - 0.95f) / 0.45f).coerceAtLeast(0f)
            AuraMotion(
                2.7f + 1.8f * spin,
                1.22f * fade,
                fade,
                fade > 0.03f,
            )
        }
        else -> AuraMotion(0f, 0f, 0f, false)
    }

/**
 * Draws the segments whose mask bits are set. Stroke is 16% of the width, and segments are inset
 * by 0.55 of a stroke so their pointed ends stay inside the box. Chamfer shortens each end,
 * leaving a gap at every joint. For width 58: stroke 9.28, chamfer ≈1.67, inset ≈5.10.
 */
private fun DrawScope.drawSevenSegmentDigit(color: Color, left: Float, top: Float, width: Float, height: Float, mask: Int) {
    val stroke = width * 0.16f
    val chamfer = stroke * 0.18f
    val midY = top + height / 2f
    val segH = stroke * 0.55f
    val x0 = left + segH
    val x1 = left + width - segH
    val y0 = top + segH
    val y1 = top + height - segH
    if ((mask and 1) != 0) drawPath(hexH(x0, x1, y0, stroke, chamfer), color)
    if ((mask and 2) != 0) drawPath(hexV(x1, y0, midY, stroke, chamfer), color)
    if ((mask and 4) != 0) drawPath(hexV(x1, midY, y1, stroke, chamfer), color)
    if ((mask and 8) != 0) drawPath(hexH(x0, x1, y1, stroke, chamfer), color)
    if ((mask and 16) != 0) drawPath(hexV(x0, midY, y1, stroke, chamfer), color)
    if ((mask and 32) != 0) drawPath(hexV(x0, y0, midY, stroke, chamfer), color)
    if ((mask and 64) != 0) drawPath(hexH(x0, x1, midY, stroke, chamfer), color)
}

/**
 * Horizontal six-point bar with pointed ends at y. The flat top and bottom lie half a thickness
 * away, and the slopes run 0.72 of that half inward.
 */
private fun hexH(left: Float, right: Float, y: Float, thickness: Float, chamfer: Float): Path {
    val half = thickness / 2f
    val bevel = 0.72f * half
    val startX = left + chamfer
    val endX = right - chamfer
    return Path().apply {
        moveTo(startX, y)
        lineTo(startX + bevel, y - half)
        lineTo(endX - bevel, y - half)
        lineTo(endX, y)
        lineTo(endX - bevel, y + half)
        lineTo(startX + bevel, y + half)
        close()
    }
}

/**
 * The same hexagon as hexH, turned upright: pointed ends at top and bottom, flat sides half a
 * thickness left and right of x.
 */
private fun hexV(x: Float, top: Float, bottom: Float, thickness: Float, chamfer: Float): Path {
    val half = thickness / 2f
    val bevel = 0.72f * half
    val startY = top + chamfer
    val endY = bottom - chamfer
    return Path().apply {
        moveTo(x, startY)
        lineTo(x + half, startY + bevel)
        lineTo(x + half, endY - bevel)
        lineTo(x, endY)
        lineTo(x - half, endY - bevel)
        lineTo(x - half, startY + bevel)
        close()
    }
}

/**
 * Tabs in this set render but cannot be selected; since the set is empty, all three dock tabs are
 * enabled.
 */
val DisabledDockTabs: Set<AcornTab> = emptySet()

/**
 * Floating tab bar above the navigation bar, at most 520dp wide, with its height taken from
 * dockLayout for the current screen size and font scale. Three equal-weight pills sit inside; the
 * middle Vpn pill has no icon and shows larger text.
 */
@Composable
fun AcornBottomNav(
    selected: AcornTab,
    onSelect: (AcornTab) -> Unit,
    modifier: Modifier = Modifier,
) {
    val configuration = LocalConfiguration.current
    val layout =
        dockLayout(
            configuration.screenWidthDp.toFloat(),
            configuration.screenHeightDp.toFloat(),
            configuration.fontScale,
        )
    Box(
        modifier.fillMaxWidth().navigationBarsPadding(),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The shadow is applied before clip so it is not cut off. selectableGroup presents the
        // pills to accessibility as one set of tabs.
        Row(
            Modifier
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .widthIn(max = 520.dp)
                .fillMaxWidth()
                .height(layout.barHeightDp.dp)
                .shadow(6.dp, AcornCardShape)
                .clip(AcornCardShape)
                .background(Acorn.paper)
                .border(1.dp, Acorn.glassStrokeSoft, AcornCardShape)
                .padding(6.dp)
                .selectableGroup(),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DockPill(AcornTab.Plans, R.string.tab_plans, R.drawable.ic_ni_crown_outline, selected, onSelect, false, Modifier.weight(1f))
            DockPill(AcornTab.Vpn, R.string.tab_vpn, null, selected, onSelect, true, Modifier.weight(1f))
            DockPill(AcornTab.Settings, R.string.tab_menu, R.drawable.ic_ni_settings_outline, selected, onSelect, false, Modifier.weight(1f))
        }
    }
}

@Composable
private fun DockPill(
    tab: AcornTab,
    label: Int,
    icon: Int?,
    selected: AcornTab,
    onSelect: (AcornTab) -> Unit,
    emphasized: Boolean,
    modifier: Modifier,
) {
    // A pill is active only when it is the selected tab and not disabled. Its icon and surface
    // colors animate with Motion.dock().
    val disabled = tab in DisabledDockTabs
    val active = !disabled && selected == tab
    val iconColor by animateColorAsState(
        if (active) Acorn.primary else Acorn.textSecondary,
        Motion.dock(),
        label = "dock_icon",
    )
    val surfaceColor by animateColorAsState(
        if (active) Acorn.primary.copy(alpha = 0.1f) else Acorn.paper,
        Motion.dock(),
        label = "dock_surface",
    )
    val text = stringResource(label)
    Column(
        modifier
            .fillMaxHeight()
            .clip(RoundedCornerShape(14.dp))
            .background(surfaceColor)
            .selectable(selected = active, enabled = !disabled, role = Role.Tab, onClick = { onSelect(tab) })
            .padding(horizontal = 4.dp)
            .semantics { contentDescription = text },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Icon pills show just the icon; their label is still read through the contentDescription
        // above.
        if (icon != null) {
            Icon(painterResource(icon), null, Modifier.size(34.dp), tint = iconColor)
        }
        // Textless pills fit the label into a box scaled by font scale. An emphasized pill at
        // fontScale 1.3 gets 1.3·24 = 31.2dp of height and at most 20 for text size.
        if (icon == null) {
            val maxSize = if (emphasized) 20f else 12f
            val lineHeight = if (emphasized) 24f else 20f
            DashboardFitText(
                text,
                maxSize,
                iconColor,
                Modifier.fillMaxWidth().height((LocalDensity.current.fontScale * lineHeight).dp),
                1,
                active,
            )
        }
    }
}

/**
 * Portrait bars start at 80 and landscape at 72. Each unit of font scale above 1 adds 26, while
 * scales below 1 add nothing. Portrait at fontScale 1.5 gives 13 + 80 = 93, and the fourth
 * argument is then 93 + 24 = 117.
 */
fun dockLayout(width: Float, height: Float, fontScale: Float = 1f): DockLayout {
    val landscape = width > height
    val base = if (landscape) 72f else 80f
    // Larger font scales make the bar taller.
    val barHeight = (fontScale.coerceAtLeast(1f) - 1f) * 26f + base
    return DockLayout(landscape, barHeight, if (landscape) 116f else 156f, barHeight + 24f, if (landscape) 4f else 8f)
}

/**
 * Returns the list clearance that dockLayout computed.
 */
fun dockContentPadDp(dock: DockLayout): Float = dock.listClearanceDp

/**
 * Brand row: logo, app name and optional version, after a BrandBadges.lockupBeta call. With
 * fillWidth, equal weighted slots on both sides centre the logo and name. Otherwise the name takes
 * weight without fill, so it shrinks on one line and leaves room for the version.
 */
@Composable
fun AcornBrandLockup(
    modifier: Modifier = Modifier,
    iconSize: Dp = 32.dp,
    fontSize: TextUnit = 20.sp,
    versionFontSize: TextUnit = 10.sp,
    showVersion: Boolean = true,
    fillWidth: Boolean = false,
) {
    Row(
        modifier.then(if (fillWidth) Modifier.fillMaxWidth() else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (fillWidth) {
            Spacer(Modifier.weight(1f))
        }
        BrandBadges.lockupBeta(currentComposer, fontSize.value)
        Image(painterResource(R.drawable.ic_brand_acorn), contentDescription = null, modifier = Modifier.size(iconSize))
        Text(
            stringResource(R.string.app_name),
            (if (fillWidth) Modifier else Modifier.weight(1f, fill = false)).padding(start = 10.dp),
            color = Acorn.text,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
            fontFamily = AcornFonts.sans,
            lineHeight = (fontSize.value * 1.2f).sp,
            softWrap = false,
            maxLines = 1,
        )
        // The right slot is weighted like the left spacer even when showVersion is false, so the
        // logo and name stay centred either way.
        if (fillWidth) {
            Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                if (showVersion) {
                    AcornBrandVersion(versionFontSize)
                }
            }
        } else if (showVersion) {
            AcornBrandVersion(versionFontSize)
        }
    }
}

/**
 * Start padding is half the font size taken as dp, so 10.sp gives 5dp; line height is 1.25 times
 * the size.
 */
@Composable
private fun AcornBrandVersion(fontSize: TextUnit) {
    // The build version beside the name, in the muted tone and sans face of BrandBadges.version.
    Text(
        BrandBadges.versionLabel(),
        Modifier.padding(start = (fontSize.value * 0.5f).dp),
        color = Color(BrandBadges.color(BrandBadges.MUTED).toULong()),
        fontSize = fontSize,
        fontWeight = FontWeight.Medium,
        fontFamily = AcornFonts.sans,
        lineHeight = (fontSize.value * 1.25f).sp,
        maxLines = 1,
    )
}

// Lambdas of the component set with the JVM layout the Java lambda classes call.

fun labelSemantics(text: String, receiver: SemanticsPropertyReceiver): Any {
    // Sets only the content description. captionSemantics and badgeSemantics delegate here, so all
    // three behave the same.
    receiver.contentDescription = text
    return Unit
}

fun titleSemantics(text: String, receiver: SemanticsPropertyReceiver): Any {
    receiver.contentDescription = text
    // heading marks the node for heading navigation in screen readers.
    receiver.heading()
    return Unit
}

fun captionSemantics(text: String, receiver: SemanticsPropertyReceiver): Any = labelSemantics(text, receiver)

fun buttonSemantics(text: String, receiver: SemanticsPropertyReceiver): Any {
    receiver.contentDescription = text
    // Role.Button makes the text read as a button label.
    receiver.role = Role.Button
    return Unit
}

fun valueSemantics(text: String, receiver: SemanticsPropertyReceiver): Any {
    // Uses stateDescription rather than contentDescription, so the text is read as the element's
    // current state; statusSemantics delegates here.
    receiver.stateDescription = text
    return Unit
}

fun badgeSemantics(text: String, receiver: SemanticsPropertyReceiver): Any = labelSemantics(text, receiver)

fun statusSemantics(text: String, receiver: SemanticsPropertyReceiver): Any = valueSemantics(text, receiver)

/** The account danger field's semantics: its test tag. */
fun accountDangerFieldSemantics(receiver: SemanticsPropertyReceiver): Any {
    // Fixed tag string; a lookup must match it exactly.
    receiver.testTag = "account_danger_field"
    return Unit
}

/** The version label's semantics: its test tag. */
fun appVersionLabelSemantics(receiver: SemanticsPropertyReceiver): Any {
    receiver.testTag = "app_version"
    return Unit
}

/** The version label's draw: the text in color, vertically centred at the start of the canvas. */
fun drawAppVersionLabel(text: String, color: Long, scope: DrawScope): Any {
    // A platform Paint is needed because the text goes straight to the native canvas. Its size is
    // 70% of the canvas height.
    val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG)
    // color holds a packed Compose color; it becomes the ARGB int that Paint expects.
    paint.color = Color(color.toULong()).toArgb()
    paint.textSize = scope.size.height * 0.7f
    // Ascent is negative, so (h − descent − ascent)/2 centres the glyph box. With height 20,
    // ascent −13 and descent 3.5, the baseline is 14.75 and the text's middle falls at 10.
    val baseline = (scope.size.height - paint.descent() - paint.ascent()) / 2f
    // Drawing starts at x = 0, the canvas's left edge.
    scope.drawIntoCanvas { it.nativeCanvas.drawText(text, 0f, baseline, paint) }
    return Unit
}
