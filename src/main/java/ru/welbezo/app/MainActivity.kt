package ru.welbezo.app

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import ru.welbezo.app.chrome.AppChrome
import ru.welbezo.app.ui.AppLocaleProvider
import ru.welbezo.app.ui.LoginLink
import ru.welbezo.app.ui.ThemeStore
import ru.welbezo.app.ui.theme.DubnaTheme

class MainActivity : AppCompatActivity() {
    // Раздел оплаты из интента ("traffic" или "plans"); null - не открывать.
    private val billingDestination: MutableState<String?> =
        mutableStateOf<String?>(null)

    override fun attachBaseContext(newBase: Context) {
        // Applies the stored locale before super attaches the base context, so this activity's
        // resources use that locale.
        AppCompatDelegate.setApplicationLocales(AppLocale.localeListCompat(AppLocale.tag.value))
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        ThemeStore.attach(this)
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        D2.d_2.N(window, true)
        val app: DubnaApp = getApplication() as DubnaApp
        val serialized = intent.getStringExtra("billing_destination")
        // String?.equals is null-safe, so a missing extra gives false. Only "traffic" or "plans"
        // opens billing, and any other value clears it.
        if (serialized.equals("traffic") || serialized.equals("plans")) {
            billingDestination.value = serialized
        } else {
            billingDestination.value = null
        }
        // Removing the extra means a later onCreate with this same intent does not reopen billing
        // after it was dismissed.
        intent.removeExtra("billing_destination")
        LoginLink.offer(intent)
        setContent {
            val locale by AppLocale.tag.collectAsState()
            AppLocaleProvider(locale) {
                DubnaTheme {
                    // Remembered per activity, so Root gets the same lambda across recompositions.
                    val dismissBilling = remember(this@MainActivity) {
                        { billingDestination.value = null }
                    }
                    Root(app, billingDestination.value, dismissBilling)
                }
            }
        }
        AppChrome.install(this)
        ThemeStore.bars(this)
    }

    /**
     * billingDestination is state read inside setContent, so setting it here recomposes Root
     * without recreating the activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        LoginLink.offer(intent)
        val serialized = intent.getStringExtra("billing_destination")
        if (serialized.equals("traffic") || serialized.equals("plans")) {
            billingDestination.value = serialized
        } else {
            billingDestination.value = null
        }
        intent.removeExtra("billing_destination")
    }
}
