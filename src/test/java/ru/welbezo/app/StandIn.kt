package ru.welbezo.app

import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import ru.welbezo.stub.ApiStandIn

/**
 * The API stand-in for the tests of one sandbox, started once, behind a pass-through that keeps the last body the app
 * sent to each "METHOD /path" (or answering a set status in its place); the stand-in's log (e-mail codes, service passwords) is kept as well.
 * Touch [base] before the app's ApiClient loads (a test class's companion init).
 */
object StandIn {
    val sent = ConcurrentHashMap<String, String>()
    /** "METHOD /path" -> an HTTP status answered here in place of the stand-in's. */
    val answer = ConcurrentHashMap<String, Int>()
    private val log = ByteArrayOutputStream()
    val base: String by lazy {
        val out = System.out
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) { out.write(b); synchronized(log) { log.write(b) } }
            override fun write(b: ByteArray, off: Int, len: Int) { out.write(b, off, len); synchronized(log) { log.write(b, off, len) } }
        }, true))
        val target = "http://127.0.0.1:" + ApiStandIn.start(0)
        System.setProperty("welbezo.speedtest.base", target)
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { ex ->
            val body = ex.requestBody.readBytes()
            val key = ex.requestMethod + " " + ex.requestURI.path
            sent[key] = String(body)
            answer[key]?.let { status ->
                val fault = "{\"error\":\"fault\",\"detail\":\"fault $status\"}".toByteArray()
                ex.sendResponseHeaders(status, fault.size.toLong())
                ex.responseBody.use { it.write(fault) }
                return@createContext
            }
            val c = URL(target + ex.requestURI).openConnection() as HttpURLConnection
            c.requestMethod = ex.requestMethod
            ex.requestHeaders["Authorization"]?.let { c.setRequestProperty("Authorization", it[0]) }
            c.setRequestProperty("Content-Type", "application/json")
            if (body.isNotEmpty()) { c.doOutput = true; c.outputStream.use { it.write(body) } }
            val answer = ((if (c.responseCode < 400) c.inputStream else c.errorStream)?.use { it.readBytes() }) ?: ByteArray(0)
            ex.responseHeaders.add("Content-Type", "application/json")
            ex.sendResponseHeaders(c.responseCode, if (answer.isEmpty()) -1 else answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-pass").apply { isDaemon = true } }
        server.start()
        ("http://127.0.0.1:" + server.address.port).also { System.setProperty("welbezo.api.base", it) }
    }

    /** The last line of the stand-in's log matching [pattern], its first group. */
    fun logged(pattern: String): String =
        Regex(pattern).findAll(synchronized(log) { log.toString("UTF-8") }).last().groupValues[1]

    /** Creates the account (or a new session of it) by e-mail code and stores its tokens, as the login screen does. */
    fun signIn(app: DubnaApp, email: String) = runBlocking {
        app.api.requestCode(email, app.session.deviceFingerprint())
        val tokens = app.api.verify(email, logged("code for $email: (\\d+)"), app.session.deviceFingerprint(), true)
        app.session.saveTokens(tokens.getString("access_token"), tokens.optString("refresh_token"))
    }
}

/** Past the first-start screens, signed out, or signed in as [email]; then starts MainActivity. */
fun startApp(app: DubnaApp, email: String? = null): androidx.test.core.app.ActivityScenario<MainActivity> {
    runBlocking {
        app.session.markOnboardingDone()
        app.session.markVpnConsentAccepted()
        app.session.clear()
    }
    if (email != null) StandIn.signIn(app, email)
    // A theme screen left open by an earlier test in this process would come back over Settings.
    ru.welbezo.app.ui.ThemeHost.close()
    return androidx.test.core.app.ActivityScenario.launch(MainActivity::class.java).also { started = it }
}

/** The activity that [startApp] started last; [LostDispatchRule] closes it when the test ends. */
private var started: androidx.test.core.app.ActivityScenario<MainActivity>? = null

fun androidx.compose.ui.test.junit4.ComposeTestRule.waitFor(matcher: androidx.compose.ui.test.SemanticsMatcher) =
    waitUntil(10_000) { onAllNodes(matcher, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

/** Types into the text field tagged [tag] (or inside it), or into the only text field when [tag] is null. */
fun androidx.compose.ui.test.junit4.ComposeTestRule.type(tag: String?, text: String) {
    val field = androidx.compose.ui.test.hasSetTextAction().let {
        if (tag == null) it else it and (androidx.compose.ui.test.hasTestTag(tag) or androidx.compose.ui.test.hasAnyAncestor(androidx.compose.ui.test.hasTestTag(tag)))
    }
    waitFor(field)
    onNode(field, useUnmergedTree = true).performTextInput(text)
}

/** Scrolls the node into view where it sits in a scrolling list, then clicks it. */
fun androidx.compose.ui.test.SemanticsNodeInteraction.tap() {
    runCatching { performScrollTo() }
    performClick()
}

/**
 * The device's networks as the tunnel jobs need them: Robolectric's Wi-Fi given internet, and the VPN network that
 * the system raises for an established tun (the awg stand-in moves no packets and can't raise one).
 */
fun onlineWithTun(app: DubnaApp) {
    val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
    val shadow = org.robolectric.Shadows.shadowOf(cm)
    fun caps(transport: Int, vararg capability: Int) = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance().also { c ->
        org.robolectric.Shadows.shadowOf(c).addTransportType(transport)
        capability.forEach { org.robolectric.Shadows.shadowOf(c).addCapability(it) }
    }
    val wifi = cm.allNetworks.first { cm.getNetworkCapabilities(it)!!.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) }
    shadow.setNetworkCapabilities(wifi, caps(android.net.NetworkCapabilities.TRANSPORT_WIFI,
        android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET, android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED))
    val tun = org.robolectric.shadows.ShadowNetwork.newInstance(77)
    shadow.addNetwork(tun, org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
        android.net.ConnectivityManager.TYPE_VPN, 0, true, android.net.NetworkInfo.State.CONNECTED))
    shadow.setNetworkCapabilities(tun, caps(android.net.NetworkCapabilities.TRANSPORT_VPN))
}

/**
 * Puts back, before each test, the dispatch that Compose's main dispatcher may have lost between tests. Robolectric
 * empties the main looper when a test ends; a dispatch that AndroidUiDispatcher.Main had posted goes with it, yet the
 * dispatcher still counts it as pending and never posts again, so state written outside composition is never applied
 * and Compose never gets idle. Running its callback once more runs what waits; with nothing lost it finds nothing to run.
 * The activity that startApp started is closed after the test, so its screens don't go on working in the next one.
 */
class LostDispatchRule : org.junit.rules.TestRule {
    override fun apply(base: org.junit.runners.model.Statement, description: org.junit.runner.Description) =
        object : org.junit.runners.model.Statement() {
            override fun evaluate() {
                val main = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
                val callback = main.javaClass.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(main) as Runnable
                android.os.Handler(android.os.Looper.getMainLooper()).post(callback)
                try { base.evaluate() } finally { started?.close(); started = null }
            }
        }
}
