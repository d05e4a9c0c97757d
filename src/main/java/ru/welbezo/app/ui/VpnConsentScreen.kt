/*
 * Shows the VPN consent screen: a scrollable, width-capped column with a heading, body text and a
 * privacy-policy link, followed by a tappable consent row and a primary button. The button stays
 * disabled until the row's local consent flag is true, and tapping it calls onAccepted. The link
 * hands the privacy URL from resources to openPrivacyPolicy. The flag is held with remember, so it
 * persists across recompositions but not across configuration changes or leaving composition.
 */
package ru.welbezo.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

@Composable
fun VpnConsentScreen(onAccepted: () -> Unit) {
    // This runs on every composition of the function, not only the first one.
    SectionMotion.seen("VpnConsentScreen")
    val context = LocalContext.current
    // Starts unchecked, so the accept button is disabled on first display.
    var consent by remember { mutableStateOf(false) }

    // Центрируем строки по общей оси + максимум ширины под читаемый текст.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
        // widthIn comes before fillMaxWidth, so the column fills the width up to a 640dp cap. On
        // an 800dp screen it is 640dp wide and centred by the Box; on a 360dp screen it is 360dp.
        // The inset padding is applied outside verticalScroll, while the 24/16dp padding is inside
        // the scrolled content and moves with it.
        Column(
            modifier = Modifier
                .widthIn(max = 640.dp)
                .fillMaxWidth()
                .statusBarsPadding()
                .navigationBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Text(
                text = stringResource(R.string.vpn_consent_kicker),
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                color = Acorn.primary,
            )
            Text(
                text = stringResource(R.string.vpn_consent_title),
                modifier = Modifier.padding(top = 8.dp),
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 34.sp,
                color = Acorn.text,
            )
            Column(
                modifier = Modifier.padding(top = 16.dp),
                verticalArrangement = Arrangement.Top,
            ) {
                Text(
                    text = stringResource(R.string.vpn_consent_body),
                    fontSize = 15.sp,
                    lineHeight = 22.sp,
                    color = Acorn.textSecondary,
                )
                // context is captured at composition and only used when the link is tapped.
                Text(
                    text = stringResource(R.string.vpn_consent_privacy_link),
                    modifier = Modifier
                        .padding(top = 16.dp)
                        .clickable { openPrivacyPolicy(context) }
                        .semantics { testTag = "vpn_consent_privacy" },
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Normal,
                    color = Acorn.primary,
                )
            }
            // The clickable toggles consent on every tap of the row. mergeDescendants folds the
            // checkbox and label into a single accessibility node, which carries the
            // vpn_consent_check tag.
            Row(modifier = Modifier
                    .fillMaxSize().padding(top = 12.dp).clickable { consent = !consent }.semantics(mergeDescendants = true) { testTag = "vpn_consent_check" },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                // The whole row toggles consent, so the checkbox itself only displays the state.
                Checkbox(
                    checked = consent,
                    onCheckedChange = null,
                    colors = CheckboxDefaults.colors(
                        checkedColor = Acorn.primary,
                        uncheckedColor = Acorn.textSecondary,
                    ),
                )
                Text(
                    text = stringResource(R.string.vpn_consent_checkbox),
                    modifier = Modifier.padding(end = 8.dp),
                    fontSize = 14.sp,
                    lineHeight = 20.sp,
                    color = Acorn.text,
                )



            }
            // Fixed gap between the consent row and the button, inside the scrolling content.
            Spacer(Modifier.height(12.dp))

            // enabled follows consent directly, so unchecking the row disables the button again.
            // onAccepted is passed through unchanged.
            AcornPrimaryButton(
                text = stringResource(R.string.vpn_consent_accept),
                onClick = onAccepted,
                enabled = consent,
                testTag = "vpn_consent_accept"
            )
        }
    }
}

/**
 * Opens the privacy-policy URL from string resources with an ACTION_VIEW intent, letting the
 * system pick the handling app.
 */
public fun openPrivacyPolicy(context: Context) {
    val uri = Uri.parse(context.getString(R.string.privacy_policy_url))
    // Any exception from startActivity is caught and discarded, for example when no app can handle
    // the URI, so the tap does nothing instead of crashing.
    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
}
