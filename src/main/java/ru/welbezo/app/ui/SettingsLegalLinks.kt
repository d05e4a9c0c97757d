/*
 * Builds the legal section of the settings screen as a padded column of link rows. Each row gets
 * its label, an empty second string and a test tag. The privacy row opens privacyUrl through an
 * ACTION_VIEW intent, the terms row calls onOpenTerms, and the other four rows pass their own
 * label to LegalOpen.
 */
package ru.welbezo.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.welbezo.app.R

@Composable
fun SettingsLegalLinks(
    context: Context,
    privacyUrl: String,
    onOpenTerms: () -> Unit,
    onOpenSecurity: () -> Unit,
) {
    Column(modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)) {
        val privacyPl = stringResource(R.string.settings_legal_privacy)
        // The click lambda is remembered with context and privacyUrl as keys, so the row gets the
        // same instance across recompositions until one of them changes.
        SettingsLinkRow(
            privacyPl,
            "",
            "settings_privacy_policy",
            remember(context, privacyUrl) { { openUrl(context, privacyUrl) } },
        )
        SettingsLinkRow(stringResource(R.string.menu_terms), "", "settings_terms", onOpenTerms)
        val offer = stringResource(R.string.settings_legal_offer)
        SettingsLinkRow(offer, "", "settings_legal_offer", LegalOpen(offer))
        val consent = stringResource(R.string.settings_legal_consent)
        SettingsLinkRow(consent, "", "settings_legal_consent", LegalOpen(consent))
        val refund = stringResource(R.string.settings_legal_refund)
        SettingsLinkRow(refund, "", "settings_legal_refund", LegalOpen(refund))
        val rules = stringResource(R.string.settings_legal_rules)
        SettingsLinkRow(rules, "", "settings_legal_rules", LegalOpen(rules))
    }
}

/**
 * runCatching swallows any exception from startActivity, such as ActivityNotFoundException when no
 * app can view the URL, so the tap does nothing rather than crashing.
 */
private fun openUrl(context: Context, url: String) {
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
