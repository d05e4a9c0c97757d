package ru.welbezo.app.vpn

import android.widget.Toast
import ru.welbezo.app.DubnaApp
import ru.welbezo.app.R

/** Показать сообщение о неудачном сохранении split-туннеля. */
internal fun showSplitSaveFailedToast(app: DubnaApp) {
    // Uses the application context, so no Activity is needed.
    Toast.makeText(app, R.string.settings_split_save_failed, Toast.LENGTH_LONG).show()
}
