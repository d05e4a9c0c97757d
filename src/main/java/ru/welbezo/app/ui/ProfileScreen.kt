/*
 * Renders the profile tab and loads the account email once when the screen enters composition. The
 * email sits in local state that starts empty and is filled by the account call; until it arrives,
 * or if the call fails for any other reason, the card shows a dash. A session-expired failure and
 * the logout button both take the same path: clear the app session first, then call onLoggedOut,
 * so the caller navigates away with no session left behind.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.isSessionExpiredError
import ru.welbezo.app.ui.theme.AcornColors as Acorn

/**
 * Profile tab: the account email, a link to the plans screen and a logout
 * button. An expired session is cleared and reported through [onLoggedOut].
 */
@Composable
fun ProfileScreen(onOpenPlans: () -> Unit, onLoggedOut: () -> Unit) {
    SectionMotion.seen("ProfileScreen")
    // The cast requires the application class to be DubnaApp, which supplies both the api client
    // and the session store used below.
    val app = LocalContext.current.applicationContext as DubnaApp
    // This scope is tied to this composition and is used by the logout click handler, which runs
    // outside composition.
    val scope = rememberCoroutineScope()
    // remember keeps the value across recompositions but not after the screen leaves composition,
    // so each visit starts empty and fetches again.
    var email by remember { mutableStateOf("") }
    // Keyed on Unit, the effect runs once each time the screen enters composition and is cancelled
    // if the screen leaves first.
    LaunchedEffect(Unit) {
        // runCatching turns a thrown error into a failure result instead of letting it escape the
        // effect; assigning email triggers recomposition of the text that shows it.
        runCatching { email = app.api.account().optString("email") }
            .onFailure {
                // Only session expiry leads to logout; any other error is dropped and the email
                // stays blank.
                if (it.isSessionExpiredError()) {
                    app.session.clear()
                    onLoggedOut()
                }
            }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            stringResource(R.string.tab_profile),
            color = Acorn.text,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
        AcornCard(Modifier.fillMaxWidth().padding(top = 24.dp)) {
            Column(Modifier.padding(4.dp), horizontalAlignment = Alignment.Start) {
                Text(
                    stringResource(R.string.settings_account),
                    color = Acorn.textSecondary,
                    fontSize = 12.sp,
                )
                // ifBlank covers both the initial empty state and a whitespace-only email, so ""
                // or "  " is shown as "—".
                Text(
                    email.ifBlank { "—" },
                    color = Acorn.text,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(top = 6.dp).semantics {
                        applyAccountSemantics()
                    }
                )
            }
        }
        // Link to the plans screen.
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .clickable(onClick = onOpenPlans)
                .background(Acorn.glassFill, AcornChipShape)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the label all the width the chevron leaves, pinning the icon to the
            // right edge. In the row's modifier chain, clickable comes before the background and
            // inner padding, so the whole chip including its padding reacts to taps, while the 16
            // dp top gap does not.
            Text(
                stringResource(R.string.settings_plans),
                color = Acorn.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f),
            )
            // A null description marks the chevron as decorative; the label text already names the
            // row.
            Icon(
                painter = painterResource(R.drawable.ic_ni_chevron_right),
                contentDescription = null,
                tint = Acorn.textSecondary,
                modifier = Modifier.size(24.dp),
            )
        }
        Spacer(Modifier.height(32.dp))
        // Logout clears the session before calling onLoggedOut, in the same order as the expiry
        // path; the test tag lets UI tests find the button.
        AcornPrimaryButton(
            text = stringResource(R.string.menu_logout),
            color = Acorn.error,
            onClick = { scope.launch { app.session.clear(); onLoggedOut() } },
            testTag = "settings_logout",
        )
    }
}

/**
 * Sets the account text's test tag in one place, so tests can locate the email by
 * "settings_account".
 */
public fun SemanticsPropertyReceiver.applyAccountSemantics() {
    testTag = "settings_account"
}
