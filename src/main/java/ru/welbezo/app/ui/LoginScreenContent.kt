/*
 * Draws the sign-in card and runs its submit actions against the app's API and session.
 * LoginScreenContent receives every piece of login state as a MutableState from its caller and
 * picks one view on each recomposition. It shows the device-limit picker when a resolve token and
 * devices are set, and otherwise the email, code or service-password view, chosen by codeSent and
 * serviceMode. Button and keyboard handlers call the top-level functions below. Those functions
 * validate input synchronously, set a busy flag, then launch network calls in the supplied scope
 * and write the outcome back into the same states. A successful verify calls onLoggedIn, a
 * device-limit reply switches the card to the picker, and failures land in error.
 */
package ru.welbezo.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.welbezo.app.ApiException
import ru.welbezo.app.DeviceLimitExceededException
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.EmailIdentity
import ru.welbezo.app.LoginValidation
import ru.welbezo.app.OccupyingDevice
import ru.welbezo.app.R
import ru.welbezo.app.friendlyThrowable
import ru.welbezo.app.ui.theme.AcornColors as Acorn

/**
 * Login flow with three views in one card: email entry, six-digit code entry, and a
 * service-password mode. A fourth view, the device-limit picker, replaces all three while a
 * resolve token and a non-empty device list are both set.
 * The state is held by [LoginScreen].
 */
@Composable
fun LoginScreenContent(
    app: DubnaApp,
    onLoggedIn: () -> Unit,
    scope: CoroutineScope,
    email: MutableState<String>,
    code: MutableState<String>,
    codeSent: MutableState<Boolean>,
    lastSentEmail: MutableState<String>,
    resendAvailableAt: MutableState<Long>,
    rememberDevice: MutableState<Boolean>,
    nowMillis: Long,
    occupying: MutableState<List<OccupyingDevice>>,
    resolveToken: MutableState<String?>,
    sendingCode: MutableState<Boolean>,
    verifying: MutableState<Boolean>,
    serviceMode: MutableState<Boolean>,
    error: MutableState<String?>,
) {
    // BoxWithConstraints exposes maxWidth and maxHeight, which drive the compact flag, the scroll
    // column's minimum height and the width-based metric calls below.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        LoginLink.apply(code, serviceMode, codeSent, error)
        // Below 560dp of height the email view's subtitle gets 20dp bottom padding instead of
        // 24dp; nothing else in this body reads compact.
        val compact = maxHeight < 560.dp
        // The Java metrics helpers take the box size as plain dp values.
        val widthDp = maxWidth.value
        val heightDp = maxHeight.value
        // The outer column fills the box and scrolls, and its minimum height equals the visible
        // height. Arrangement.Center therefore centers a short card on screen, while a card taller
        // than the window can still scroll instead of being clipped.
        Column(
            modifier = LoginMetrics.outer(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .heightIn(min = maxHeight, max = Dp.Infinity),
                widthDp,
            ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The card grows with the width but stops at 448dp. It is clipped before the
            // background is painted, so the paper color follows the AcornFieldShape outline.
            Column(
                modifier = LoginMetrics.card(
                    Modifier
                        .widthIn(max = 448.dp)
                        .fillMaxWidth()
                        .clip(AcornFieldShape)
                        .background(Acorn.paper),
                    widthDp,
                ),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Copying the token into a local lets the compiler treat it as non-null inside the
                // click lambdas below, because a MutableState property cannot be smart-cast. If
                // the device list is empty, the picker is skipped even with a token set, and the
                // card falls through to the other views.
                val token = resolveToken.value
                if (token != null && occupying.value.isNotEmpty()) {
                    Icon(
                        painter = painterResource(R.drawable.ic_ni_arrow_left),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp).clickable {
                            // Clearing both the list and the token leaves the picker. Resetting
                            // codeSent sends the user back to email entry rather than the code
                            // view, and the typed code is left as it was.
                            occupying.value = emptyList()
                            resolveToken.value = null
                            codeSent.value = false
                            error.value = null
                        },
                        tint = Acorn.text,
                    )
                    Text(
                        stringResource(R.string.auth_device_limit_title),
                        Modifier.padding(top = 16.dp).fillMaxWidth(),
                        color = Acorn.text,
                        fontSize = 28.sp,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        stringResource(R.string.auth_device_limit_body),
                        Modifier.padding(top = 8.dp, bottom = 20.dp).fillMaxWidth(),
                        color = Acorn.textSecondary,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                    // Errors from a failed resolve attempt show here, above the device list.
                    AcornErrorSlot(error.value)
                    for (device in occupying.value) {
                        AcornCard(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(bottom = 10.dp)
                                .clickable {
                                    // Each device card starts its own resolve call with the token
                                    // captured above. onLoggedIn and error are passed along, so
                                    // the outcome reaches the same states as a normal verify.
                                    scope.launch {
                                        resolveDeviceLogin(app, token, device, onLoggedIn, error)
                                    }
                                },
                        ) {
                            DeviceLimitContent(device)
                        }
                    }
                } else {
                    // Both the code view and the service view count as expanded, which selects the
                    // smaller 14sp subtitle and the tighter 8/16dp padding.
                    val expanded = codeSent.value || serviceMode.value
                    Box(
                        modifier = LoginLayout.compactHeader(
                            Modifier
                                .fillMaxWidth()
                                .padding(bottom = 20.dp),
                            heightDp,
                        ),
                    ) {
                        AcornBrandLockup(
                            modifier = Modifier.align(Alignment.Center),
                            iconSize = LoginMetrics.lockupLogo(widthDp).dp,
                            fontSize = LoginMetrics.lockupTitle(widthDp).sp,
                            showVersion = false,
                        )
                        // The header back arrow appears only on the code view. It returns to email
                        // entry, leaves service mode and wipes the partial code, so the cells
                        // start empty on the next visit.
                        if (codeSent.value) {
                            Icon(
                                painter = painterResource(R.drawable.ic_ni_arrow_left),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(40.dp)
                                    .align(Alignment.CenterStart)
                                    .clickable {
                                        codeSent.value = false
                                        serviceMode.value = false
                                        error.value = null
                                        code.value = ""
                                    },
                                tint = Acorn.text,
                            )
                        }
                    }
                    // Both branches that yield the welcome string are overridden below whenever
                    // codeSent is false, which includes service mode after openServiceMode. In
                    // practice only the verification title is ever drawn, and the zero height also
                    // removes the title's vertical space.
                    var title = if (serviceMode.value) {
                        stringResource(R.string.auth_welcome)
                    } else if (codeSent.value) {
                        stringResource(R.string.auth_verify_title)
                    } else {
                        stringResource(R.string.auth_welcome)
                    }
                    val titleSize = 24.sp
                    var titleModifier = LoginLayout.compactHeader(Modifier.fillMaxWidth(), heightDp)
                    // The title only shows on the verification step.
                    if (!codeSent.value) {
                        title = ""
                        titleModifier = titleModifier.height(0.dp)
                    }
                    Text(
                        title,
                        titleModifier,
                        color = Acorn.text,
                        fontSize = titleSize,
                        fontWeight = FontWeight.SemiBold,
                        textAlign = TextAlign.Center,
                    )
                    // The mode switch is offered only before a code is sent. Its two callbacks
                    // share the same states and differ only in the final flag.
                    if (!codeSent.value) {
                        LoginModeRow(
                            serviceMode.value,
                            LoginModeClick(serviceMode, codeSent, code, error, false),
                            LoginModeClick(serviceMode, codeSent, code, error, true),
                        )
                    }
                    // On the code view the subtitle names the address the code went to. When
                    // lastSentEmail is blank it falls back to the field text with surrounding
                    // spaces trimmed, so an entry typed with a trailing space is shown without it.
                    val subtitle = if (serviceMode.value) {
                        stringResource(R.string.auth_service_body)
                    } else if (codeSent.value) {
                        val sentTo = lastSentEmail.value
                        val shownEmail = if (sentTo.isBlank()) email.value.trim() else sentTo
                        stringResource(R.string.auth_verify_body) + ": " + shownEmail
                    } else {
                        stringResource(R.string.auth_subtitle)
                    }
                    val subtitlePadding = if (expanded) {
                        Modifier.padding(top = 8.dp, bottom = 16.dp)
                    } else {
                        Modifier
                            .defaultMinSize(minWidth = 0.dp)
                            .padding(top = 18.dp, bottom = if (compact) 20.dp else 24.dp)
                    }
                    // The subtitle keeps a fixed 56dp height whatever its line count, and it
                    // collapses to zero height when the chosen text is blank.
                    Text(
                        subtitle,
                        LoginLayout.compactHeader(
                            Modifier
                                .fillMaxWidth()
                                .then(subtitlePadding)
                                .height(if (subtitle.isBlank()) 0.dp else 56.dp),
                            heightDp,
                        ),
                        color = Acorn.textSecondary,
                        fontSize = if (expanded) 14.sp else 16.sp,
                        textAlign = TextAlign.Center,
                    )
                    // A null error is passed as an empty string, so this call always receives a
                    // String and starts aligned to the leading edge.
                    AcornErrorSlot(error.value ?: "", Modifier, TextAlign.Start)
                    Box(modifier = Modifier.fillMaxWidth().then(Modifier)) {
                        // The views are chosen in order: service mode takes precedence over
                        // codeSent, then email entry, then the code cells.
                        if (serviceMode.value) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Spacer(Modifier.height(18.dp))
                                // The password field writes into the same code state as the OTP
                                // cells. openServiceMode and the header back arrow clear that
                                // value when the view changes.
                                AcornField(
                                    code.value,
                                    ConfigInput(code, error),
                                    stringResource(R.string.auth_password),
                                    Modifier.fillMaxWidth(),
                                    258,
                                    ImeAction.Done,
                                    null,
                                )
                                Spacer(Modifier.height(24.dp))
                                // While a service login is running, the label swaps to an
                                // in-progress string from UiStrings and the button is disabled.
                                // submitServiceCode also returns early on the same flag.
                                var submitText = stringResource(R.string.auth_service_submit)
                                if (verifying.value) {
                                    submitText = UiStrings.t("Проверяем…")
                                }
                                AcornPrimaryButton(
                                    text = submitText,
                                    onClick = {
                                        submitServiceCode(scope, verifying, app, onLoggedIn, error, email, code.value)
                                    },
                                    testTag = "auth_service_submit",
                                    enabled = !verifying.value,
                                    height = 56.dp,
                                )
                            }
                        } else if (!codeSent.value) {
                            Column {
                                // The keyboard's Go action and the button below both call
                                // requestCodeFromField with identical arguments, so either path
                                // requests a code the same way.
                                AcornField(
                                    email.value,
                                    LoginSetString(email, error),
                                    stringResource(R.string.auth_email),
                                    Modifier.fillMaxWidth().semantics { testTag = "auth_email" },
                                    imeAction = ImeAction.Go,
                                    keyboardActions = KeyboardActions(
                                        onGo = {
                                            requestCodeFromField(
                                                error, email, lastSentEmail, resendAvailableAt, codeSent,
                                                scope, sendingCode, app, onLoggedIn,
                                            )
                                        },
                                    ),
                                )
                                Spacer(Modifier.height(24.dp))
                                // While sendingCode is true, the label switches to the sending
                                // string and the button is disabled.
                                AcornPrimaryButton(
                                    text = stringResource(
                                        if (sendingCode.value) R.string.auth_sending_code else R.string.auth_request_code,
                                    ),
                                    onClick = {
                                        requestCodeFromField(
                                            error, email, lastSentEmail, resendAvailableAt, codeSent,
                                            scope, sendingCode, app, onLoggedIn,
                                        )
                                    },
                                    testTag = "auth_submit",
                                    enabled = !sendingCode.value,
                                )
                            }
                        } else {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                // Each change replaces code.value, and reaching six characters
                                // submits at once with the current remember-device choice.
                                AcornOtpCells(
                                    code.value,
                                    { next ->
                                        code.value = next
                                        // A full six-digit code is submitted without pressing the button.
                                        if (next.length == 6) {
                                            submitCode(
                                                scope, verifying, app, onLoggedIn, error, lastSentEmail,
                                                email, occupying, resolveToken, code, next, rememberDevice.value,
                                            )
                                        }
                                    },
                                    Modifier.semantics { testTag = "auth_code" },
                                )
                                Spacer(Modifier.height(24.dp))
                                // This button has no enabled flag. A press during a running
                                // auto-submit is dropped by the verifying check at the top of
                                // submitCode.
                                AcornPrimaryButton(
                                    text = stringResource(R.string.auth_verify),
                                    onClick = {
                                        submitCode(
                                            scope, verifying, app, onLoggedIn, error, lastSentEmail,
                                            email, occupying, resolveToken, code, code.value, rememberDevice.value,
                                        )
                                    },
                                    testTag = "auth_verify",
                                    height = 56.dp,
                                )
                                // The whole row toggles the flag, so tapping the label works as
                                // well as tapping the checkbox. The value is read only when a code
                                // is submitted.
                                Row(
                                    modifier = Modifier
                                        .padding(top = 10.dp)
                                        .clickable { rememberDevice.value = !rememberDevice.value }
                                        .semantics { testTag = "auth_remember" },
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    val checked = rememberDevice.value
                                    val onCheckedChange: (Boolean) -> Unit = { rememberDevice.value = it }
                                    val checkboxColors = CheckboxDefaults.colors(
                                        checkedColor = Acorn.primary,
                                        uncheckedColor = Acorn.textSecondary,
                                    )
                                    val rememberLabel = stringResource(R.string.auth_remember)
                                    val labelColor = Acorn.textSecondary
                                    val labelSize = 13.sp
                                    Checkbox(checked, onCheckedChange, colors = checkboxColors)
                                    Text(rememberLabel, color = labelColor, fontSize = labelSize)
                                }
                                // Seconds until another code may be requested, capped at one minute.
                                val secondsLeft = ((resendAvailableAt.value - nowMillis) / 1000).coerceIn(0L, 60L)
                                val canResend = secondsLeft <= 0L
                                val resendText = if (canResend) {
                                    stringResource(R.string.auth_resend_code)
                                } else {
                                    stringResource(R.string.auth_resend_code_timer, formatCountdown(secondsLeft))
                                }
                                Text(
                                    resendText,
                                    Modifier
                                        .wrapContentWidth()
                                        .padding(top = 8.dp)
                                        .semantics { testTag = "auth_resend" }
                                        .then(
                                            if (canResend) {
                                                // A resend goes to the address the previous code was
                                                // sent to, or to preparedEmail(email) when none is
                                                // recorded.
                                                Modifier.clickable {
                                                    val sentTo = lastSentEmail.value
                                                    sendCode(
                                                        scope, sendingCode, app, onLoggedIn, error, lastSentEmail,
                                                        resendAvailableAt, codeSent,
                                                        if (sentTo.isBlank()) preparedEmail(email) else sentTo,
                                                        false,
                                                    )
                                                }
                                            } else {
                                                Modifier
                                            },
                                        ),
                                    color = if (canResend) Acorn.primary else Acorn.textSecondary,
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center,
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
 * Validates the service password and, if LoginValidation accepts it, logs in through serviceLogin
 * and stores the returned tokens. A blank email field is sent as null rather than an empty string.
 * Returning while verifying is true blocks a second request while one is in flight. Because the
 * flag is set before launch, two calls in the same frame still produce one request, and finally
 * clears the flag on success or failure.
 */
public fun submitServiceCode(
    scope: CoroutineScope,
    verifying: MutableState<Boolean>,
    app: DubnaApp,
    onLoggedIn: () -> Unit,
    error: MutableState<String?>,
    email: MutableState<String>,
    code: String,
) {
    if (verifying.value) {
        return
    }
    val submittedCode = code.trim()
    // A non-null result is shown as the error and nothing is sent; verifying stays false, so the
    // next attempt is not blocked.
    val configurationError = LoginValidation.configurationError(submittedCode)
    if (configurationError != null) {
        error.value = configurationError
    } else {
        verifying.value = true
        scope.launch {
            // The previous message is cleared only once the coroutine starts running, so it stays
            // visible until then.
            error.value = null
            try {
                val response = app.api.serviceLogin(
                    email.value.takeUnless { it.isBlank() },
                    submittedCode,
                    app.session.deviceFingerprint(),
                )
                // Tokens are saved before onLoggedIn runs, so the session already holds them when
                // the caller reacts. An exception from reading the response or saving lands in a
                // catch below and is shown through friendlyThrowable.
                app.session.saveTokens(response.getString("access_token"), response.optString("refresh_token"))
                onLoggedIn()
            } catch (e: ApiException) {
                error.value = friendlyThrowable(e)
            } catch (e: Exception) {
                error.value = friendlyThrowable(e)
            } finally {
                verifying.value = false
            }
        }
    }
}

/**
 * Verifies the digits against the recorded address and, on success, saves tokens and calls
 * onLoggedIn. The same verifying guard as in submitServiceCode keeps the auto-submit and the
 * button from sending twice. A device-limit reply is not shown as an error: it fills occupying and
 * resolveToken, which switches LoginScreenContent to the picker on its next recomposition and
 * keeps the typed code. Any other failure shows a message and empties code, so the cells are ready
 * for a new attempt.
 */
private fun submitCode(
    scope: CoroutineScope,
    verifying: MutableState<Boolean>,
    app: DubnaApp,
    onLoggedIn: () -> Unit,
    error: MutableState<String?>,
    lastSentEmail: MutableState<String>,
    email: MutableState<String>,
    occupying: MutableState<List<OccupyingDevice>>,
    resolveToken: MutableState<String?>,
    code: MutableState<String>,
    digits: String,
    rememberDevice: Boolean,
) {
    if (verifying.value) {
        return
    }
    // When LoginValidation rejects the digits, its message is shown and verifying is never set. A
    // button press with too few cells filled therefore ends here without a request.
    val codeError = LoginValidation.codeError(digits)
    if (codeError != null) {
        error.value = codeError
        return
    }
    verifying.value = true
    scope.launch {
        error.value = null
        try {
            // The address is read inside the coroutine and falls back to preparedEmail(email) when
            // no send was recorded.
            val sentTo = lastSentEmail.value.ifBlank { preparedEmail(email) }
            val response = app.api.verify(
                sentTo,
                digits,
                app.session.deviceFingerprint(),
                rememberDevice,
            )
            app.session.saveTokens(response.getString("access_token"), response.optString("refresh_token"))
            onLoggedIn()
        } catch (e: DeviceLimitExceededException) {
            // The handlers are tried top to bottom, so this reply takes the picker path instead of
            // the error path. If e.devices is empty, the picker condition fails and the card stays
            // on the code view with no message.
            occupying.value = e.devices
            resolveToken.value = e.resolveToken
        } catch (e: ApiException) {
            error.value = friendlyThrowable(e)
            code.value = ""
        } catch (e: Exception) {
            error.value = friendlyThrowable(e)
            code.value = ""
        } finally {
            verifying.value = false
        }
    }
}

/**
 * Switches the card into service-password mode by clearing the error and the shared code, and by
 * dropping codeSent so the code cells are hidden. The email field is canonicalized and stored as
 * lastSentEmail only when it passes looksLikeEmail; otherwise lastSentEmail becomes empty.
 * submitServiceCode still reads the raw email field, not this stored value.
 */
public fun openServiceMode(
    error: MutableState<String?>,
    email: MutableState<String>,
    lastSentEmail: MutableState<String>,
    serviceMode: MutableState<Boolean>,
    codeSent: MutableState<Boolean>,
    code: MutableState<String>,
) {
    error.value = null
    val canonicalEmail = EmailIdentity.canonicalize(email.value)
    lastSentEmail.value = if (!EmailIdentity.looksLikeEmail(canonicalEmail)) "" else canonicalEmail
    serviceMode.value = true
    codeSent.value = false
    code.value = ""
}
