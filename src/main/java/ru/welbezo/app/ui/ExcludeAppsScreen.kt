/*
 * Shows the exclusions tab, which switches between a hub, a sites pane and a searchable list of
 * launchable apps. The app list comes from the package manager on an IO thread. Checkbox edits go
 * into the extras set and are saved on every toggle. The screen re-reads lockdown and the
 * strict-tunnel setting each time it resumes, which changes the hint and which rows can be edited.
 * When the tab leaves composition after any edit, the VPN is reconnected so the new exclusions
 * take effect.
 */
package ru.welbezo.app.ui

import android.content.pm.PackageManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.chrome.ExcludeDefaults
import ru.welbezo.app.ui.theme.AcornColors as Acorn
import ru.welbezo.app.vpn.AppIcon
import ru.welbezo.app.vpn.RuSplitTunnel
import ru.welbezo.app.vpn.SystemVpnProtection
import ru.welbezo.app.vpn.VpnConnector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.compose.runtime.currentComposer
import ru.welbezo.app.ui.ExclusionUiStateKt.exclusionUiState

/** Вкладка «Исключения»: выбор приложений напрямую + исключения сайтов. */
@Composable
fun ExcludeAppsScreen(
    onBack: () -> Unit,
    onSessionExpired: () -> Unit,
) {
    val context = LocalContext.current
    // The cast throws ClassCastException unless the application object is a DubnaApp; the screen
    // needs it for the session and the VPN helpers.
    val app = context.applicationContext as DubnaApp
    val scope = rememberCoroutineScope()
    // 0 = menu, 2 = sites, anything else = app list
    val mode = remember { mutableStateOf(ExcludeHub.HUB) }
    // Stays empty until the IO load in the LaunchedEffect finishes, so the empty-list message also
    // shows while loading.
    var rows by remember { mutableStateOf<List<ExcludeAppRow>>(emptyList()) }
    // Holds the package names whose checkboxes are ticked; each toggle replaces the set with a new
    // one so Compose sees the change.
    var extras by remember { mutableStateOf<Set<String>>(emptySet()) }
    var query by remember { mutableStateOf("") }
    // Set by any toggle, even one that is later undone, and read only when the screen is disposed.
    var dirty by remember { mutableStateOf(false) }
    // Starts as true so rows stay in the strict state until the session value is read at launch.
    var strict by remember { mutableStateOf(true) }
    var lockdown by remember { mutableStateOf(SystemVpnProtection.isLockdown()) }

    fun goBack() {
        onBack()
    }

    // Re-read lockdown and strict every time the screen resumes.
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    // Keyed on the lifecycle, so the observer is moved if the owner changes, and it is removed on
    // dispose so no refresh runs after the screen is gone.
    DisposableEffect(lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Both values are refreshed together in the composition scope, so a resume picks
                // up changes made elsewhere, such as system VPN settings.
                scope.launch {
                    lockdown = SystemVpnProtection.isLockdown()
                    strict = app.session.strictTunnel()
                }
            }
        }
        lifecycle.addObserver(observer)
        onDispose { lifecycle.removeObserver(observer) }
    }

    // Reconnect the VPN when leaving the tab if exclusions changed.
    DisposableEffect(Unit) {
        // The delegated local reads the current MutableState here, not the value at the first
        // composition, so edits made later in the session are seen.
        onDispose {
            if (dirty) {
                VpnConnector.reconnectIfUp(app, context, onSessionExpired)
            }
        }
    }

    // Runs once per entry into composition; strict and extras are set before the slower app scan,
    // so checkbox states are ready when rows arrive.
    LaunchedEffect(Unit) {
        strict = app.session.strictTunnel()
        // The saved extra packages are passed through ExcludeDefaults.shown before being shown as
        // ticked.
        extras = ExcludeDefaults.shown(app, app.session.extraExcludePackages().toSet())
        // The package manager queries run on Dispatchers.IO so scanning installed apps does not
        // block the UI thread.
        rows = withContext(Dispatchers.IO) { loadRows(context.packageManager, context.packageName) }
    }

    // Recomputed only when rows or query change; the match is a case-insensitive substring test on
    // label or package. For example, the query "  MAP " becomes "map" and matches the label "Maps"
    // or the package "com.example.maps".
    val filtered = remember(rows, query) {
        val q = query.trim().lowercase()
        if (q.isEmpty()) rows else rows.filter {
            it.label.lowercase().contains(q) || it.packageName.lowercase().contains(q)
        }
    }


    Column(modifier = Modifier.fillMaxSize()) {
        var title = stringResource(R.string.settings_split_apps)
        // In any mode other than the hub, the title comes from ExcludeHub instead of the string
        // resource.
        if (mode.value != ExcludeHub.HUB) {
            title = ExcludeHub.title(mode.value)
        }
        ExcludeHeader.bar(
            title,
            {
                // Back first returns from a sub-mode to the hub; only at the hub does it leave the
                // screen through onBack.
                if (mode.value != ExcludeHub.HUB) {
                    mode.value = ExcludeHub.HUB
                } else {
                    goBack()
                }
            },
        )
        when (mode.value) {
            ExcludeHub.HUB -> ExcludeHub.cards(mode)
            ExcludeHub.SITES -> ExcludeSitesPane.body(app, onSessionExpired, currentComposer)
            else -> {
                // Picks the hint in priority order: lockdown wins over strict, and the direct hint
                // shows only when neither is on.
                val hint = stringResource(
                    when {
                        lockdown -> R.string.settings_split_lockdown
                        strict -> R.string.settings_split_enable_hint
                        else -> R.string.settings_split_direct_hint
                    },
                )
                val hintModifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp)
                    .semantics { testTag = "split_mode_hint" }
                Text(
                    text = hint,
                    color = if (strict || lockdown) Acorn.primary else Acorn.textSecondary,
                    fontSize = 12.sp,
                    lineHeight = 17.sp,
                    modifier = hintModifier,
                )
                AcornField(
                    value = query,
                    onValueChange = { query = it },
                    hint = stringResource(R.string.settings_split_search),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                        .semantics { testTag = "settings_split_search" },
                    keyboardType = 1, // KeyboardType.Text
                )
                if (filtered.isEmpty()) {
                    Text(stringResource(R.string.settings_split_empty), color = Acorn.textSecondary, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 16.dp))
                } else {
                    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 12.dp)) {
                        // Rows are keyed by package name so a row keeps its identity and state
                        // when the filter changes.
                        items(filtered, key = { it.packageName }) { row ->
                            val ui = exclusionUiState(
                                strict,
                                lockdown,
                                row.lockedInTunnel,
                                row.autoPaused,
                                extras.contains(row.packageName),
                            )
                            val status = when {
                                lockdown -> stringResource(R.string.settings_split_lockdown_short)
                                strict -> stringResource(R.string.settings_split_inactive)
                                row.lockedInTunnel -> stringResource(R.string.settings_split_locked_vpn)
                                row.autoPaused -> stringResource(R.string.settings_split_locked_pause)
                                else -> row.packageName
                            }
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 8.dp, vertical = 8.dp)
                                    .semantics { testTag = "split_app_${row.packageName}" },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Loaded during composition for each visible row; when there is no
                                // icon, an empty 40dp box keeps labels aligned.
                                val icon = AppIcon.load(app, row.packageName)
                                if (icon == null) {
                                    Box(Modifier.size(40.dp))
                                } else {
                                    Image(BitmapPainter(icon.asImageBitmap()), contentDescription = null, modifier = Modifier.size(40.dp))
                                }
                                // Weight 1 lets the label take the free width and pushes the
                                // checkbox to the end of the row.
                                Column(modifier = Modifier.weight(1f).padding(start = 16.dp)) {
                                    Text(row.label, color = Acorn.text, fontSize = 22.sp, fontWeight = FontWeight.Medium)
                                }
                                Checkbox(
                                    checked = ui.checked,
                                    onCheckedChange = { on ->
                                        extras = if (on) extras + row.packageName else extras - row.packageName
                                        dirty = true
                                        VpnConnector.saveExcludedPackages(app, extras)
                                    },
                                    enabled = ui.editable,
                                    colors = CheckboxDefaults.colors(
                                        checkedColor = Acorn.primary,
                                        uncheckedColor = Acorn.textSecondary,
                                    ),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the app rows: the screen's own package is dropped, along with any package without a
 * launch intent; the rest are labelled, flagged and sorted by label.
 */
private fun loadRows(pm: PackageManager, selfPackage: String): List<ExcludeAppRow> {
    // Flag 0 asks for no extra metadata; if the query throws, the result is an empty list and the
    // screen shows its empty message.
    val installed = runCatching {
        pm.getInstalledApplications(0)
    }.getOrDefault(emptyList())
    return installed
        .asSequence()
        .filter { it.packageName != selfPackage }
        .filter { pm.getLaunchIntentForPackage(it.packageName) != null }
        .map { info ->
            val pkg = info.packageName
            ExcludeAppRow(
                packageName = pkg,
                label = pm.getApplicationLabel(info).toString().ifBlank { pkg },
                lockedInTunnel = RuSplitTunnel.staysInTunnel(pkg),
                autoPaused = RuSplitTunnel.isRussianPackage(pkg, selfPackage),
            )
        }
        .sortedBy { it.label.lowercase() }
        .toList()
}
