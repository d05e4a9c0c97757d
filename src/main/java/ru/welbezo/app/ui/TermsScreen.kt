/*
 * Shows the legal screen: a header with a back callback, scrollable terms text, then two link
 * texts that open the privacy-policy and terms URLs. The URLs and the Context are read during
 * composition and captured by local functions that the click handlers call. Both open functions
 * send an ACTION_VIEW intent for the parsed URL and drop any failure.
 */
package ru.welbezo.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welbezo.app.R
import ru.welbezo.app.ui.theme.AcornColors as Acorn

@Composable
fun TermsScreen(onBack: () -> Unit) {
    // This call runs each time the function composes, so it can run many times while the screen is
    // shown.
    SectionMotion.seen("TermsScreen")
    val ctx = LocalContext.current
    // stringResource can only be read during composition, so the URLs are resolved here for the
    // click lambdas to use later.
    val privacyUrl = stringResource(R.string.privacy_policy_url)
    val termsUrl = stringResource(R.string.terms_url)
    fun openPrivacy() = openPrivacyUrl(ctx, privacyUrl)
    fun openTerms() = openTermsUrl(ctx, termsUrl)

    Column(Modifier.fillMaxSize()) {
        AcornScreenHeader(stringResource(R.string.menu_terms), onBack)
        // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls
        // with the text.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 8.dp)) {
            Text(stringResource(R.string.terms_body), color = Acorn.textSecondary,
                fontSize = 15.sp, lineHeight = 22.sp)
            Text(stringResource(R.string.settings_legal_privacy), color = Acorn.primary, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .padding(top = 20.dp)
                    .clickable { openPrivacy() }
                    .semantics { contentDescription = "terms_privacy_link" })
            Text(stringResource(R.string.settings_legal_title), color = Acorn.primary, fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .padding(top = 12.dp, bottom = 24.dp)
                    .clickable { openTerms() }
                    .semantics { contentDescription = "terms_full_link" })
        }
    }
}

public fun openTermsUrl(ctx: Context, url: String) {
    // runCatching discards any exception from startActivity, for example when no app can handle
    // the URI, so the tap then does nothing.
    runCatching {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * This function does the same as openTermsUrl; it sends the URL in an ACTION_VIEW intent and drops
 * any failure.
 */
public fun openPrivacyUrl(ctx: Context, url: String) {
    runCatching {
        ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
