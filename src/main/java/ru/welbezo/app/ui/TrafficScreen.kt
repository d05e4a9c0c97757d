/*
 * Shows the user's traffic quota and lets them browse extra traffic packages. TrafficScreen reads
 * billing traffic from rememberBillingTraffic and draws the gauge, the per-category amounts, the
 * expiry time, an alert line and the upgrade or buy buttons. The buy button sets the local
 * showPackages flag, which opens ExtraTrafficSheet. The sheet fetches packages through the app's
 * api, filters them with parseExtraPackages and prices each one with priceRub. showPackages is
 * reset whenever the period or the buy permission changes.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.math.BigDecimal
import java.text.NumberFormat
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Currency
import java.util.concurrent.CancellationException
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.mapUiError
import ru.welbezo.app.ui.theme.AcornColors as Acorn

/**
 * Traffic quota breakdown, alert text and the extra-packages sheet.
 * Checkout is shown as unavailable.
 */
@Composable
fun TrafficScreen(onBack: () -> Unit, onOpenPlans: () -> Unit, onSessionExpired: () -> Unit) {
    SectionMotion.seen("TrafficScreen")
    // traffic.value stays null until data arrives, so the let block below draws nothing and only
    // the gauge is called, with null.
    val traffic = rememberBillingTraffic(onSessionExpired)
    var showPackages by remember { mutableStateOf(false) }
    // Keyed on periodId and canBuyExtra, so a refresh that brings a new period or withdraws buying
    // closes any open sheet instead of keeping it for stale data.
    LaunchedEffect(traffic.value?.periodId, traffic.value?.canBuyExtra) { showPackages = false }

    Column(Modifier.fillMaxSize()) {
        AcornScreenHeader(title = stringResource(R.string.traffic_title), onBack = onBack)
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            HomeTrafficGauge(traffic.value?.quota)
            traffic.value?.let { usage ->
                AcornCard {
                    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        TrafficAmount(R.string.traffic_base, usage.quota.base)
                        TrafficAmount(R.string.traffic_bonus, usage.quota.bonus)
                        TrafficAmount(R.string.traffic_extra, usage.quota.extra)
                        TrafficAmount(R.string.traffic_used, usage.quota.used)
                    }
                }
                // expiresAt is shifted into the device time zone and formatted in the locale's
                // short date-time style.
                val validUntil = usage.expiresAt.atZone(ZoneId.systemDefault())
                    .format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT))
                Text(
                    stringResource(R.string.traffic_valid_until, validUntil),
                    color = Acorn.textMuted,
                    fontSize = 12.sp,
                )
                // The alert only appears above zero, and 95 or more switches it to the error
                // colour, so 80 renders in primary and 95 in error.
                if (usage.threshold() > 0) {
                    Text(
                        stringResource(trafficAlertText(usage.threshold())),
                        color = if (usage.threshold() >= 95) Acorn.error else Acorn.primary,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                if (usage.canBuyExtra) {
                    AcornPrimaryButton(stringResource(R.string.traffic_buy_extra), onClick = { showPackages = true })
                }
                // The upgrade link appears at exactly 100 or for unpaid accounts, whether or not
                // extra packages can be bought.
                if (usage.threshold() == 100 || !usage.paid) {
                    TextButton(onClick = onOpenPlans, content = TrafficUpgradeLambda)
                }
                // Both flags are checked, so the sheet vanishes at once if canBuyExtra turns
                // false, even before the effect above clears showPackages.
                if (showPackages && usage.canBuyExtra) {
                    ExtraTrafficSheet(usage, onDismiss = { showPackages = false }, onSessionExpired)
                }
            }
        }
    }
}

@Composable
public fun TrafficAmount(labelRes: Int, bytes: Long) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(stringResource(labelRes), color = Acorn.textSecondary, modifier = Modifier.weight(1f).padding(end = 16.dp))
        // When AccountSummary.unlimited() is true, every row, used included, shows the infinity
        // sign, and this formatted amount goes unused.
        val amount = stringResource(R.string.traffic_gb, trafficGb(bytes))
        Text(
            if (AccountSummary.unlimited()) "∞" else amount,
            color = Acorn.text,
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ExtraTrafficSheet(traffic: BillingTraffic, onDismiss: () -> Unit, onSessionExpired: () -> Unit) {
    // The cast throws ClassCastException unless the application object is a DubnaApp.
    val app = LocalContext.current.applicationContext as DubnaApp
    // Only the package list is keyed on periodId; loading, error and retry keep their values
    // across periods.
    val packages = remember(traffic.periodId) { mutableStateOf<List<ExtraTrafficPackage>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val retry = remember { mutableStateOf(0) }
    // Runs again on a new period or a retry bump, and first clears old packages and errors so they
    // do not show during the reload.
    LaunchedEffect(traffic.periodId, retry.value) {
        loading.value = true; error.value = null; packages.value = emptyList()
        try {
            packages.value = parseExtraPackages(app.api.billingExtraPackages(), traffic)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error.value = e.mapUiError(onSessionExpired)
        } finally {
            loading.value = false
        }
    }
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = Acorn.paper, contentColor = Acorn.text) {
        Column(
            modifier = Modifier.fillMaxWidth().heightIn(max = 600.dp).verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(stringResource(R.string.traffic_buy_extra), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            Text(stringResource(R.string.traffic_extra_expiry), color = Acorn.textMuted, fontSize = 12.sp)
            // Order matters: the empty message is only reached after a load finishes without error
            // and returns no packages.
            when {
                loading.value -> Text(stringResource(R.string.ui_loading), color = Acorn.textSecondary)
                error.value != null -> {
                    Text(error.value.orEmpty(), color = Acorn.error)
                    // Bumping retry changes the effect key, which restarts the fetch.
                    TextButton(onClick = { retry.value++ }) { Text(stringResource(R.string.ui_retry)) }
                }
                packages.value.isEmpty() -> Text(stringResource(R.string.traffic_packages_empty), color = Acorn.textMuted)
                else -> packages.value.forEach { item ->
                    AcornCard(Modifier.fillMaxWidth()) {
                        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(stringResource(R.string.traffic_package, trafficGb(item.bytes)), fontWeight = FontWeight.SemiBold)
                            Text(item.priceKopeks.priceRub(), color = Acorn.textSecondary)
                        }
                    }
                }
            }
            // The checkout button is a disabled label with a no-op click.
            AcornPrimaryButton(stringResource(R.string.plans_checkout_unavailable), onClick = { }, enabled = false)
        }
    }
}

/**
 * The receiver is in kopeks. BigDecimal.valueOf(this, 2) divides by 100, so 15000 becomes 150 with
 * no fraction digits and 15050 becomes 150.50 with two. Symbol placement follows the default
 * locale's currency format.
 */
fun Long.priceRub(): String {
    val format = NumberFormat.getCurrencyInstance().apply {
        currency = Currency.getInstance("RUB")
        minimumFractionDigits = if (this@priceRub % 100L == 0L) 0 else 2
    }
    return format.format(BigDecimal.valueOf(this, 2))
}
