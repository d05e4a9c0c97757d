/*
 * Drives email one-time-code sign-in. LoginScreen keeps the form's state, including the email, the
 * code, the cooldown deadline and the busy flags, and passes it all to LoginScreenContent.
 * requestCodeFromField canonicalizes and validates the address, then either reopens code entry
 * while the same address is still in its cooldown, or calls sendCode. sendCode runs the request on
 * the caller's scope behind a loading flag and records the address and deadline. It then either
 * stores tokens and logs in when no code is needed, or shows code entry.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.EmailIdentity
import ru.welbezo.app.LoginValidation
import ru.welbezo.app.OccupyingDevice
import ru.welbezo.app.chrome.VersionPin
import ru.welbezo.app.friendlyThrowable

/**
 * One minute after a successful request before another code may be sent to the same address.
 */
private const val RESEND_COOLDOWN_MS = 60_000L

@Composable
fun LoginScreen(onLoggedIn: () -> Unit) {
    SectionMotion.seen("LoginScreen")
    VersionPin.place(false)
    val app = LocalContext.current.applicationContext as DubnaApp
    val scope = rememberCoroutineScope()
    val email = rememberSaveable { mutableStateOf("") }
    val code = rememberSaveable { mutableStateOf("") }
    val codeSent = rememberSaveable { mutableStateOf(false) }
    val lastSentEmail = rememberSaveable { mutableStateOf("") }
    val resendAvailableAt = rememberSaveable { mutableLongStateOf(0L) }
    val rememberDevice = rememberSaveable { mutableStateOf(true) }
    // Not saveable, so it restarts at the current time after recreation; only the effect below
    // advances it, and only while codeSent is true.
    var nowMillis by remember { mutableStateOf(System.currentTimeMillis()) }
    // These plain remember fields reset to their initial values on recreation, unlike the
    // rememberSaveable ones.
    val occupying = remember { mutableStateOf<List<OccupyingDevice>>(emptyList()) }
    val resolveToken = remember { mutableStateOf<String?>(null) }
    val sendingCode = remember { mutableStateOf(false) }
    val verifying = remember { mutableStateOf(false) }
    val serviceMode = rememberSaveable { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    // Refreshes the clock once a second while the code entry is shown, for the resend countdown.
    LaunchedEffect(codeSent.value) {
        // The effect is keyed on codeSent.value, so it restarts when the flag flips; once the flag
        // is false the loop exits and the clock stops updating.
        while (codeSent.value) {
            nowMillis = System.currentTimeMillis()
            delay(1000)
        }
    }

    Box(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding()) {
        LoginScreenContent(
            codeSent = codeSent,
            rememberDevice = rememberDevice,
            occupying = occupying,
            lastSentEmail = lastSentEmail,
            resolveToken = resolveToken,
            app = app,
            scope = scope,
            onLoggedIn = onLoggedIn,
            email = email,
            code = code,
            error = error,
            serviceMode = serviceMode,
            resendAvailableAt = resendAvailableAt,
            sendingCode = sendingCode,
            verifying = verifying,
            nowMillis = nowMillis,
        )
    }
}

internal fun preparedEmail(emailState: MutableState<String>): String {
    var email by emailState
    val canonical = EmailIdentity.canonicalize(email)
    // Writes back only when the text changed, avoiding a needless state write; the field then
    // shows the canonical form.
    if (canonical != email) email = canonical
    return canonical
}

internal fun sendCode(
    scope: CoroutineScope,
    loadingState: MutableState<Boolean>,
    app: DubnaApp,
    onLoggedIn: () -> Unit,
    errorState: MutableState<String?>,
    lastSentEmailState: MutableState<String>,
    resendAvailableAtState: MutableState<Long>,
    codeSentState: MutableState<Boolean>,
    target: String,
    showVerifyOnSuccess: Boolean,
) {
    var loading by loadingState
    var error by errorState
    var lastSentEmail by lastSentEmailState
    var resendAvailableAt by resendAvailableAtState
    var codeSent by codeSentState
    // Re-entry guard: the flag is set synchronously before launch, so a second call before the
    // coroutine finishes returns without sending.
    if (loading) return
    loading = true
    scope.launch {
        error = null
        try {
            val response = app.api.requestCode(target, app.session.deviceFingerprint())
            // Recorded only after requestCode returns without throwing, so a failed request starts
            // no countdown.
            lastSentEmail = target
            resendAvailableAt = System.currentTimeMillis() + RESEND_COOLDOWN_MS
            // optBoolean defaults to true, so a missing otp_required still means a code is
            // expected; direct login needs the flag explicitly false and a non-blank access_token.
            if (!response.optBoolean("otp_required", true) && response.optString("access_token").isNotBlank()) {
                app.session.saveTokens(response.optString("access_token"), response.optString("refresh_token"))
                onLoggedIn()
            } else if (showVerifyOnSuccess) {
                // With showVerifyOnSuccess false the screen is left as it is and only the address
                // and deadline change.
                codeSent = true
            }
        } catch (exception: Exception) {
            error = friendlyThrowable(exception)
            // Hides code entry on failure only when this call would have opened it.
            if (showVerifyOnSuccess) codeSent = false
        } finally {
            // Clears the guard after success and failure alike, so another request can start.
            loading = false
        }
    }
}

internal fun requestCodeFromField(
    errorState: MutableState<String?>,
    emailState: MutableState<String>,
    lastSentEmailState: MutableState<String>,
    resendAvailableAtState: MutableState<Long>,
    codeSentState: MutableState<Boolean>,
    scope: CoroutineScope,
    sendingCode: MutableState<Boolean>,
    app: DubnaApp,
    onLoggedIn: () -> Unit,
) {
    var error by errorState
    val lastSentEmail by lastSentEmailState
    val resendAvailableAt by resendAvailableAtState
    var codeSent by codeSentState
    // Clears any earlier message first so a stale error does not linger past a new attempt.
    error = null
    // Canonicalizing first makes validation and the same-address cooldown check compare the same
    // form.
    val target = preparedEmail(emailState)
    val emailError = LoginValidation.emailError(target)
    if (emailError != null) {
        error = emailError
    } else if (target == lastSentEmail && System.currentTimeMillis() < resendAvailableAt) {
        // A code for this address is still valid; reopen code entry instead of sending again.
        codeSent = true
    } else sendCode(
        scope, sendingCode, app, onLoggedIn, errorState, lastSentEmailState, resendAvailableAtState, codeSentState,
        target, showVerifyOnSuccess = true,
    )
}

/**
 * Renders seconds as minutes and zero-padded seconds; 75 gives 75 / 60 = 1 and 75 % 60 = 15, so
 * "1:15", and 5 gives "0:05".
 */
internal fun formatCountdown(totalSeconds: Long): String {
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return "%d:%02d".format(minutes, seconds)
}
