/*
 * Shows a three-page onboarding flow. The current page index lives in remembered composable state
 * and selects the background color, image, title and body from four parallel lists. The bottom
 * button advances the index, and on the last page it calls onFinished instead. The Skip label at
 * the top calls onFinished at once from any page.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

@Composable
fun OnboardingScreen(onFinished: () -> Unit) {
    SectionMotion.seen("OnboardingScreen")
    // The index starts at 0 and stays in 0..2 because the button only increments it while it is
    // below 2; remember keeps it across recompositions.
    val page = remember { mutableIntStateOf(0) }
    // titles, bodies, images and colors are parallel lists indexed by the same page, so each must
    // keep exactly three entries or indexing with i throws.
    val titles = listOf(
        R.string.onboarding_1_title,
        R.string.onboarding_2_title,
        R.string.onboarding_3_title,
    )
    val bodies = listOf(
        R.string.onboarding_1_body,
        R.string.onboarding_2_body,
        R.string.onboarding_3_body,
    )
    val images = listOf(
        R.drawable.oak_connected,
        R.drawable.char_bobyor,
        R.drawable.char_belka,
    )
    // Each ARGB literal passes through ThemePalette.fromArgb, and the result is converted to ULong
    // for the Color constructor that takes a packed value.
    val colors = listOf(
        Color(ThemePalette.fromArgb(0xFF4B7367).toULong()),
        Color(ThemePalette.fromArgb(0xFF3B3A48).toULong()),
        Color(ThemePalette.fromArgb(0xFF4A685F).toULong()),
    )
    // Reading intValue here subscribes the screen, so a page change recomposes it and re-selects
    // every per-page resource.
    val i = page.intValue
    val textColor = Color.White
    val bodyColor = Color.White.copy(alpha = 0.8f)

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(colors[i]),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.onboarding_skip),
            modifier = Modifier
                .align(Alignment.TopEnd)
                .statusBarsPadding()
                .padding(16.dp)
                .clickable(onClick = onFinished),
            color = bodyColor,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
        )
        Image(
            painter = painterResource(images[i]),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.Center)
                .size(220.dp)
                .padding(bottom = 80.dp),
        )
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(horizontal = 24.dp, vertical = 24.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(titles[i]),
                color = textColor,
                fontSize = 26.sp,
                fontWeight = FontWeight.SemiBold,
                lineHeight = 32.sp,
            )
            Text(
                text = stringResource(bodies[i]),
                modifier = Modifier.padding(top = 12.dp, bottom = 24.dp),
                color = Color.White.copy(alpha = 0.78f),
                fontSize = 15.sp,
            )
            // Pages 0 and 1 label the button as next; page 2 shows the auth title, since that
            // click ends onboarding.
            val cta = stringResource(
                if (i < 2) R.string.onboarding_next else R.string.auth_title,
            )
            // remember keyed on onFinished keeps one lambda until the callback changes; the lambda
            // reads page.intValue at click time rather than the captured i, so it acts on the
            // current page.
            AcornPrimaryButton(cta, testTag = "onboarding_next", color = Acorn.primary, onClick = remember(onFinished) {
                {
                    // Example: clicks on pages 0 and 1 move to 1 and 2, and a click on page 2
                    // calls onFinished, leaving the index at 2.
                    if (page.intValue < 2) {
                        page.intValue = page.intValue + 1
                    } else {
                        onFinished()
                    }
                }
            })
        }
    }
}
