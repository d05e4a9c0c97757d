package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.EmailIdentity
import ru.welbezo.app.LoginValidation
import ru.welbezo.app.OccupyingDevice
import ru.welbezo.app.chrome.VersionPin
import ru.welbezo.app.friendlyThrowable

/**
 * One minute that gates resending to the same address and drives the countdown.
 */
private const val RESEND_COOLDOWN_MS = 60_000L

@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    SectionMotion.seen("LoginScreen")
    VersionPin.place(false)
    // The application object must be a DubnaApp, or this cast throws.
    val app = LocalContext.current.applicationContext as DubnaApp
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var codeSent by remember { mutableStateOf(false) }
    var rememberDevice by remember { mutableStateOf(false) }
    var occupyingDevices by remember { mutableStateOf<List<OccupyingDevice>>(emptyList()) }
    var serviceCode by remember { mutableStateOf<String?>(null) }
    var lastSentEmail by remember { mutableStateOf("") }
    var resendAvailableAt by remember { mutableStateOf(0L) }
    // Refreshed only while code entry is shown, so elsewhere it can be stale.
    var nowMillis by remember { mutableStateOf(System.currentTimeMillis()) }
    var rememberDeviceExpanded by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }
    var serviceMode by remember { mutableStateOf(false) }

    fun preparedEmail(): String {
        val canonical = EmailIdentity.canonicalize(email)
        // Writing the canonical form back makes the field match the value that is sent and later
        // compared with lastSentEmail.
        if (canonical != email) email = canonical
        return canonical
    }

    fun sendCode(target: String, showVerifyOnSuccess: Boolean) {
        // The flag is set before the coroutine starts, so a second tap in the same frame returns
        // here instead of sending a second request.
        if (loading) return
        loading = true
        scope.launch {
            error = null
            try {
                val response = app.api.requestCode(target, app.session.deviceFingerprint())
                lastSentEmail = target
                // The cooldown starts only after a successful send. For example, a send at time T
                // allows a resend to the same address at T + 60000 ms.
                resendAvailableAt = System.currentTimeMillis() + RESEND_COOLDOWN_MS
                // A missing "otp_required" flag counts as true, so sign-in completes here only
                // when the server both waives the code and returns a non-blank access token.
                if (!response.optBoolean("otp_required", true) && response.optString("access_token").isNotBlank()) {
                    app.session.saveTokens(response.optString("access_token"), response.optString("refresh_token"))
                    onLoggedIn()
                } else if (showVerifyOnSuccess) {
                    codeSent = true
                }
            } catch (exception: Exception) {
                error = friendlyThrowable(exception)
                // A failed send hides code entry only when this call was the one meant to open it.
                if (showVerifyOnSuccess) codeSent = false
            } finally {
                // Runs on success and on failure, so the send button never stays locked.
                loading = false
            }
        }
    }

    fun requestCodeFromField() {
        error = null
        val target = preparedEmail()
        val emailError = LoginValidation.emailError(target)
        if (emailError != null) {
            error = emailError
        } else if (target == lastSentEmail && System.currentTimeMillis() < resendAvailableAt) {
            // A code for this address is still valid; reopen code entry instead of sending again.
            codeSent = true
        } else sendCode(target, showVerifyOnSuccess = true)
    }

    // Refreshes the clock once a second while the code entry is shown, for the resend countdown.
    LaunchedEffect(codeSent) {
        while (codeSent) {
            nowMillis = System.currentTimeMillis()
            delay(1000)
        }
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()) {
        LoginScreenContent(
            codeSent = codeSent,
            rememberDevice = rememberDevice,
            rememberDeviceExpanded = rememberDeviceExpanded,
            occupyingDevices = occupyingDevices,
            lastSentEmail = lastSentEmail,
            serviceCode = serviceCode,
            app = app,
            scope = scope,
            onLoggedIn = onLoggedIn,
            email = email,
            emailChanged = { email = it },
            code = code,
            codeChanged = { code = it },
            error = error,
            serviceMode = serviceMode,
            resendAvailableAt = resendAvailableAt,
            loading = loading,
            nowMillis = nowMillis,
            updateRememberDevice = { checked ->
                rememberDevice = checked
            },
            toggleRememberDevice = {
                rememberDeviceExpanded = !rememberDeviceExpanded
            },
            requestCode = { requestCodeFromField() },
            resetSignInState = {
                codeSent = false
                rememberDevice = false
                rememberDeviceExpanded = false
                occupyingDevices = emptyList()
                serviceCode = null
                code = ""
                serviceMode = false
                error = null
            },
        )
    }
}

/**
 * For example, 75 seconds becomes "1:15" and 5 seconds becomes "0:05".
 */
private fun formatCountdown(totalSeconds: Long): String {
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%d:%02d".format(minutes, seconds)
}
