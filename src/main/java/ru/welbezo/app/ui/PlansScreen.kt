/*
 * Shows the paid plan catalog as a single-choice list, a buy button that opens the returned
 * checkout URL, and the user's payment history. One LaunchedEffect keyed on retryTick loads the
 * catalog and then the payments into remembered state. Every retry control just increments that
 * counter, which cancels any running load and starts a fresh one. The cards, button state and
 * notes are recomputed from that state on each recomposition, and buy() reads the same selectedId
 * and checkoutEnabled that the load wrote.
 */
package ru.welbezo.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.mapUiError
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import androidx.compose.runtime.currentComposer

/**
 * onSessionExpired is used only as the argument to mapUiError, for both load failures and purchase
 * failures.
 */
@Composable
fun PlansScreen(onSessionExpired: () -> Unit = {}) {
    SectionMotion.seen("PlansScreen")
    val context = LocalContext.current
    val app = context.applicationContext as DubnaApp
    val scope = rememberCoroutineScope()

    // All screen state is held with remember, so it survives recomposition; plans keeps its last
    // value when a later load fails.
    var plans by remember { mutableStateOf<List<PlanCard>>(emptyList()) }
    var selectedId by remember { mutableStateOf<String?>(null) }
    var buying by remember { mutableStateOf(false) }
    // Starts true so the first frame shows the loading text rather than the empty-plans message.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var checkoutEnabled by remember { mutableStateOf(false) }
    var payments by remember { mutableStateOf<List<PaymentRow>>(emptyList()) }
    var historyUnavailable by remember { mutableStateOf(false) }
    // Read only as the LaunchedEffect key; its value carries no meaning, and each increment
    // triggers a reload.
    var retryTick by remember { mutableStateOf(0) }

    // Format strings are resolved here because stringResource is composable and cannot be called
    // inside the effect's coroutine.
    val gbSuffix = stringResource(R.string.plans_gb_suffix)
    val deviceLimitFmt = stringResource(R.string.plans_device_limit)
    val simultaneousFmt = stringResource(R.string.plans_simultaneous)
    val perMonth = stringResource(R.string.plans_per_month)

    LaunchedEffect(retryTick) {
        // Runs on every load, including retries, before loading and error are reset.
        AccountSummary.refresh(app)
        loading = true
        error = null
        historyUnavailable = false
        try {
            val catalog = app.api.billingCatalog()
            val list = catalog.getJSONArray("plans")
            checkoutEnabled = catalog.optBoolean("checkout_enabled", false)
            val cards = mutableListOf<PlanCard>()
            for (i in 0 until list.length()) {
                val p = list.optJSONObject(i) ?: continue
                // optLong turns a missing or non-numeric price into 0, so the card is skipped;
                // this is what guarantees the getLong on the next line succeeds for every card
                // that passes.
                if (!isPaidTariffCard(p.optString("kind"), p.optLong("price_rub_kopeks"))) continue
                val price = p.getLong("price_rub_kopeks").priceRub()
                // Integer division truncates: gb_amount_mb 51200 gives 50, 1536 gives 1, and
                // anything under 1024 gives 0.
                var meta = String.format(gbSuffix, p.optInt("gb_amount_mb") / 1024)
                val deviceLimit = p.optInt("device_limit")
                // Device limits are only shown for subscription plans
                if (p.optString("kind") == "plan" && deviceLimit > 0) {
                    // For device_limit 3 with no simultaneous_limit, meta becomes the GB text, a
                    // middle dot, the device text for 3, then a new line with the simultaneous
                    // text for the default of 1.
                    meta = meta + " \u00b7 " + String.format(deviceLimitFmt, deviceLimit) +
                        "\n" + String.format(simultaneousFmt, p.optInt("simultaneous_limit", 1))
                }
                // getString on id or name throws when the key is missing, which sends the whole
                // catalog into the catch below rather than skipping just this card.
                cards += PlanCard(
                    id = p.getString("id"),
                    name = UiStrings.t(p.getString("name")),
                    price = "$price $perMonth",
                    meta = meta,
                    popular = p.optBoolean("is_popular")
                )
            }
            plans = cards
            // The selection resets on every load: the first popular card wins, otherwise the first
            // card. For [A, B popular, C] it picks B, and for an empty list it is null, which
            // disables buying.
            selectedId = plans.firstOrNull { r -> r.popular }?.id ?: plans.firstOrNull()?.id
        } catch (t: Throwable) {
            // Because the exception occurs before the assignments above, plans and selectedId keep
            // whatever the previous load left.
            error = t.mapUiError(onSessionExpired)
        }
        // Payments load even when the catalog failed, and their failure only sets
        // historyUnavailable, leaving error untouched.
        val paymentsResult = runCatching { app.api.payments() }
        paymentsResult.onSuccess { arr ->
            val rows = mutableListOf<PaymentRow>()
            for (i in 0 until arr.length()) {
                val p = arr.optJSONObject(i) ?: continue
                rows += PaymentRow(p.optString("plan_name"), p.getLong("amount_rub_kopeks").priceRub(), p.optString("status"))
            }
            payments = rows
        }
        paymentsResult.onFailure {
            historyUnavailable = true
        }
        // Cleared only after both requests finish, so the loading text covers the catalog and the
        // history together.
        loading = false
    }

    fun buy() {
        // Repeats the button's enabled check because buy() reads state at call time.
        if (!checkoutEnabled) return
        // Falls back to the first plan, and returns silently when there are no plans.
        val planId = selectedId ?: plans.firstOrNull()?.id ?: return
        // Disables the button until the coroutine ends, so a second purchase request cannot start
        // while one is in flight.
        buying = true
        error = null
        // The scope comes from rememberCoroutineScope, so the request is cancelled if the screen
        // leaves composition.
        scope.launch {
            runCatching { app.api.buyPlan(planId) }
                .onSuccess { url ->
                    if (!url.isBlank()) {
                        // A missing browser must not break the screen
                        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                    }
                }
                .onFailure { t ->
                    error = t.mapUiError(onSessionExpired)
                }
            // Reached after either outcome, so the button re-enables whether the call succeeded or
            // failed.
            buying = false
        }
    }

    // True only after loading finishes with plans present, so the unavailability note stays hidden
    // during loading and when the list is empty.
    val checkoutUnavailable = !checkoutEnabled && !loading && plans.isNotEmpty()
    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        Text(
            stringResource(R.string.tab_plans),
            modifier = Modifier.statusBarsPadding().padding(horizontal = 24.dp, vertical = 24.dp),
            color = Acorn.text,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        AccountSummary.row(currentComposer, 24f)

        Column(modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp)) {
            // Order matters: loading wins, then an empty list with no error. An empty list with an
            // error falls to the else branch, which renders no rows and leaves the error block
            // below as the only content.
            when {
                loading -> Text(stringResource(R.string.ui_loading), modifier = Modifier.padding(vertical = 20.dp), color = Acorn.textSecondary)
                plans.isEmpty() && error == null -> Text(stringResource(R.string.plans_empty), modifier = Modifier.padding(top = 20.dp), color = Acorn.textSecondary)
                else -> Column(modifier = Modifier.padding(top = 8.dp).selectableGroup()) {
                    // selectableGroup on the parent plus Role.RadioButton on each row lets
                    // accessibility services announce the cards as one radio group. Tapping a card
                    // only sets selectedId.
                    plans.forEach { plan ->
                        val selected = plan.id == selectedId
                        // The border uses primary when the card is selected or popular; only the
                        // selected card also gets the tinted background.
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 78.dp)
                                .padding(bottom = 12.dp)
                                .clip(AcornChipShape)
                                .border(1.dp, if (!selected && !plan.popular) Acorn.glassStroke else Acorn.primary, AcornChipShape)
                                .background(if (selected) Acorn.primary.copy(alpha = 0.1f) else Acorn.paper)
                                .selectable(selected = selected, enabled = true, role = Role.RadioButton, onClick = { selectedId = plan.id })
                                .padding(horizontal = 20.dp, vertical = 16.dp)
                        ) {
                            Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                                if (plan.popular) {
                                    Text(stringResource(R.string.plans_popular), color = Acorn.primary, fontSize = 11.sp)
                                }
                                Text(plan.name, color = Acorn.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
                                Text(plan.meta, color = Acorn.textSecondary, fontSize = 12.sp)
                            }
                            // Weights of 1 and 0.65 split the row's width roughly 61 to 39 between
                            // the details and the price.
                            Text(plan.price, modifier = Modifier.weight(0.65f), color = Acorn.primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            error?.let { msg ->
                Text(msg, modifier = Modifier.padding(bottom = 8.dp), color = Acorn.error, fontSize = 13.sp)
                // Increments retryTick, which re-runs the full load of summary, catalog and
                // payments.
                AcornChip(stringResource(R.string.ui_retry), onClick = { retryTick++ }, modifier = Modifier.padding(bottom = 16.dp))
            }

            AcornPrimaryButton(
                stringResource(R.string.plans_buy),
                onClick = { buy() },
                testTag = "plans_buy",
                enabled = checkoutEnabled && !buying && !loading && selectedId != null
            )

            if (checkoutUnavailable) {
                Text(stringResource(R.string.plans_checkout_unavailable), modifier = Modifier.padding(top = 8.dp), color = Acorn.textMuted, fontSize = 12.sp)
            }

            Column(modifier = Modifier.fillMaxWidth().padding(top = 20.dp, bottom = 16.dp)) {
                Text(stringResource(R.string.plans_trial_title), color = Acorn.text, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.plans_trial_summary), color = Acorn.textSecondary, fontSize = 12.sp)
            }

            Text(
                stringResource(R.string.plans_payments_title),
                modifier = Modifier.padding(top = 28.dp, bottom = 12.dp),
                color = Acorn.text,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
            // historyUnavailable is checked before emptiness, so a failed payments call shows its
            // retry chip instead of the empty-history text.
            when {
                loading -> Text(stringResource(R.string.ui_loading), color = Acorn.textSecondary)
                // This chip also reloads the catalog, because both requests share the same effect.
                historyUnavailable -> AcornChip(stringResource(R.string.ui_retry_history), onClick = { retryTick++ })
                payments.isEmpty() -> Text(stringResource(R.string.plans_payments_empty), modifier = Modifier.padding(bottom = 24.dp), color = Acorn.textSecondary, fontSize = 13.sp)
                else -> payments.forEach { p ->
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(modifier = Modifier.weight(1f).padding(end = 12.dp)) {
                            Text(p.planName, color = Acorn.text, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            Text(p.status, color = Acorn.textSecondary, fontSize = 12.sp)
                        }
                        Text(p.amount, color = Acorn.text, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
        }
    }
}

/**
 * ("plan", 49900) gives true; any other kind, or a price of zero or below, gives false.
 */
fun isPaidTariffCard(kind: String, priceKopeks: Long): Boolean = kind == "plan" && priceKopeks > 0L
