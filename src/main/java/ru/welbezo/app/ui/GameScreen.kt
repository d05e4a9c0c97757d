package ru.welbezo.app.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONArray
import org.json.JSONObject
import ru.welbezo.app.ApiException
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R
import ru.welbezo.app.mapUiError
import ru.welbezo.app.ui.theme.AcornColors as Acorn

/**
 * Called by [gameErr] when the session has expired. [GameScreen] sets it while it is shown;
 * [GameSessionDisposable] puts the no-op [GameSessionExpiredReset] back.
 */
internal var onGameSessionExpired: () -> Unit = GameSessionExpiredReset

/**
 * Error text of a game call: the API's message (after the expiry callback for an expired session),
 * or "" for any other failure, which [ErrorLine] shows as the generic game error.
 */
internal fun gameErr(t: Throwable): String =
    if (t is ApiException) t.mapUiError(onGameSessionExpired) else ""

internal fun setShopError(state: MutableState<String?>, msg: String) {
    state.value = msg
}

internal fun setSeasonError(state: MutableState<String?>, msg: String) {
    state.value = msg
}

// The reloads keep the shown value when the call fails; gameErr still reports an expired session.

internal suspend fun cardsTabReload(app: DubnaApp, cards: MutableState<List<CardRow>>) {
    runCatching { app.api.cards() }
        .onSuccess { a ->
            cards.value =
                (0 until a.length()).map { i ->
                    val c = a.getJSONObject(i)
                    CardRow(
                        c.optString("id"),
                        c.optString("name"),
                        c.optString("description"),
                        c.optInt("level"),
                        c.optInt("max_level"),
                        c.optInt("yield_per_hour"),
                        if (c.isNull("upgrade_cost")) null else c.optInt("upgrade_cost"),
                        c.optBoolean("row_complete"),
                    )
                }
        }
        .onFailure { gameErr(it) }
}

internal suspend fun questsReload(app: DubnaApp, quests: MutableState<JSONArray?>) {
    runCatching { app.api.quests() }
        .onSuccess { quests.value = it }
        .onFailure { gameErr(it) }
}

internal suspend fun seasonReload(app: DubnaApp, season: MutableState<JSONObject?>, loaded: MutableState<Boolean>) {
    runCatching { app.api.season() }
        .onSuccess { season.value = it }
        .onFailure { gameErr(it) }
    loaded.value = true
}

internal suspend fun shopReload(app: DubnaApp, items: MutableState<List<ShopRow>>) {
    runCatching { app.api.shopItems() }
        .onSuccess { a ->
            items.value =
                (0 until a.length()).map { i ->
                    val s = a.getJSONObject(i)
                    ShopRow(s.optString("id"), s.optString("name"), s.optString("description"), s.optInt("price"), s.optBoolean("owned"))
                }
        }
        .onFailure { gameErr(it) }
}

/** [GameScreen]'s effect: [onSessionExpired] handles expiry while the screen is shown. */
fun createGameScreenEffect(onSessionExpired: () -> Unit, scope: DisposableEffectScope): DisposableEffectResult = with(scope) {
        onGameSessionExpired = onSessionExpired
        GameSessionDisposable()
}

/** Tap game: a row of tab chips over the selected tab. */
@Composable
fun GameScreen(onSessionExpired: () -> Unit) {
    DisposableEffect(onSessionExpired) { createGameScreenEffect(onSessionExpired, this) }
    val app = LocalContext.current.applicationContext as DubnaApp
    var tab by rememberSaveable { mutableIntStateOf(0) }
    val titles =
        listOf(
            R.string.game_overview,
            R.string.game_cards,
            R.string.game_quests,
            R.string.game_season,
            R.string.game_shop,
            R.string.game_referrals,
            R.string.game_tournament,
        )
    Column(Modifier.fillMaxSize().statusBarsPadding()) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            titles.forEachIndexed { i, title ->
                AcornChip(stringResource(title), { tab = i }, selected = tab == i)
            }
        }
        when (tab) {
            0 -> OverviewTab(app)
            1 -> CardsTab(app)
            2 -> QuestsTab(app)
            3 -> SeasonTab(app)
            4 -> ShopTab(app)
            5 -> ReferralsTab(app)
            else -> TournamentTab(app)
        }
    }
}

/** Scrolling column that holds one tab. */
@Composable
fun TabScroll(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        content = content,
    )
}

@Composable
fun GameCard(content: @Composable ColumnScope.() -> Unit) {
    AcornCard(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
        Column(Modifier.fillMaxWidth(), content = content)
    }
}

/** Red error line; nothing while [text] is null, the generic game error for a blank text. */
@Composable
fun ErrorLine(text: String?) {
    if (text != null) {
        Text(
            text.ifBlank { stringResource(R.string.game_error_generic) },
            Modifier.padding(top = 12.dp),
            color = Acorn.error,
            fontSize = 13.sp,
        )
    }
}

@Composable
fun OverviewTab(app: DubnaApp) {
    val scope = rememberCoroutineScope()
    val acorns = remember { mutableStateOf(0) }
    val hourlyYield = remember { mutableStateOf(0) }
    val prestige = remember { mutableStateOf(0) }
    val totalTaps = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        runCatching { app.api.gameState() }
            .onSuccess { j ->
                acorns.value = j.optInt("acorns_balance")
                hourlyYield.value = j.optInt("yield_per_hour")
                prestige.value = j.optInt("prestige_level")
                totalTaps.value = j.optInt("taps_total")
            }
            .onFailure { error.value = gameErr(it) }
    }
    val content = OverviewTabContent(scope, app, acorns, hourlyYield, prestige, totalTaps, error)
    TabScroll { content(this) }
}

@Composable
fun CardsTab(app: DubnaApp) {
    val scope = rememberCoroutineScope()
    val cards = remember { mutableStateOf<List<CardRow>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { cardsTabReload(app, cards) }
    TabScroll {
        if (cards.value.isEmpty()) EmptyText(stringResource(R.string.game_cards_empty))
        cards.value.forEach { card -> GameCard { CardsTabGameCard(scope, app, card, cards, error) } }
        ErrorLine(error.value)
    }
}

@Composable
fun QuestsTab(app: DubnaApp) {
    val scope = rememberCoroutineScope()
    val quests = remember { mutableStateOf<JSONArray?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { questsReload(app, quests) }
    TabScroll {
        val list = quests.value
        if (list != null && list.length() == 0) EmptyText(stringResource(R.string.game_quest_empty))
        for (i in 0 until (list?.length() ?: 0)) {
            val q = list!!.getJSONObject(i)
            val card =
                QuestCard(
                    q,
                    q.optInt("progress"),
                    q.optInt("target"),
                    q.optBoolean("claimed"),
                    q.optBoolean("done"),
                    scope,
                    app,
                    quests,
                    error,
                )
            GameCard { card(this) }
        }
        ErrorLine(error.value)
    }
}

@Composable
fun SeasonTab(app: DubnaApp) {
    val scope = rememberCoroutineScope()
    val season = remember { mutableStateOf<JSONObject?>(null) }
    val loaded = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { seasonReload(app, season, loaded) }
    TabScroll {
        val s = season.value
        if (loaded.value && s == null) EmptyText(stringResource(R.string.game_season_empty))
        if (s != null) {
            Text(s.optString("name"), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(
                stringResource(R.string.game_season_ends, s.optString("ends_at").take(10)),
                Modifier.padding(top = 4.dp, bottom = 8.dp),
                color = Acorn.textSecondary,
                fontSize = 12.sp,
            )
            val rewards = s.optJSONArray("rewards") ?: JSONArray()
            GameCard {
                for (i in 0 until rewards.length()) {
                    val reward = rewards.getJSONObject(i)
                    val row =
                        SeasonCardContent(
                            reward.optBoolean("claimed"),
                            reward.optBoolean("unlocked"),
                            scope,
                            app,
                            reward,
                            season,
                            loaded,
                            error,
                        )
                    with(row) { Content() }
                    Spacer(Modifier.height(8.dp))
                }
            }
        }
        ErrorLine(error.value)
    }
}

@Composable
fun ShopTab(app: DubnaApp) {
    val scope = rememberCoroutineScope()
    val items = remember { mutableStateOf<List<ShopRow>>(emptyList()) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) { shopReload(app, items) }
    TabScroll {
        val exchange = ShopExchangeCardContent(scope, app, error)
        GameCard { with(exchange) { Content() } }
        if (items.value.isEmpty()) EmptyText(stringResource(R.string.game_shop_empty))
        items.value.forEach { item ->
            val card = ShopItemCard(item, scope, app, items, error)
            GameCard { card(this) }
        }
        ErrorLine(error.value)
    }
}

@Composable
fun ReferralsTab(app: DubnaApp) {
    val context = LocalContext.current
    val data = remember { mutableStateOf<JSONObject?>(null) }
    val copied = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        runCatching { app.api.referral() }
            .onSuccess { data.value = it }
            .onFailure { error.value = gameErr(it) }
    }
    TabScroll {
        data.value?.let { d ->
            val code = ReferralCodeCard(d, context, copied)
            val stats = ReferralStatsCard(d)
            GameCard { code(this) }
            GameCard { stats(this) }
        }
        ErrorLine(error.value)
    }
}

@Composable
fun TournamentTab(app: DubnaApp) {
    val rows = remember { mutableStateOf<JSONArray?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    LaunchedEffect(Unit) {
        runCatching { app.api.leaderboard() }
            .onSuccess { rows.value = it }
            .onFailure { error.value = gameErr(it) }
    }
    TabScroll {
        val list = rows.value
        if (list != null && list.length() == 0) EmptyText(stringResource(R.string.game_tournament_empty))
        for (i in 0 until (list?.length() ?: 0)) {
            val r = list!!.getJSONObject(i)
            val me = r.optBoolean("is_me")
            val name = if (me) stringResource(R.string.game_tournament_you) else r.optString("name")
            Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(
                    "${r.optInt("rank")}. $name",
                    color = if (me) Acorn.secondary else Color.White,
                    fontSize = 14.sp,
                    fontWeight = if (me) FontWeight.Bold else null,
                )
                Text("${r.optLong("acorns")} 🌰", color = Acorn.textSecondary, fontSize = 14.sp)
            }
        }
        ErrorLine(error.value)
    }
}

@Composable
private fun EmptyText(text: String) {
    Text(text, Modifier.padding(vertical = 24.dp), color = Acorn.textSecondary, fontSize = 14.sp)
}
