/*
 * Turns incoming deep links into a pending login configuration. offer reads an Intent's data URI,
 * gives it to ReferralInvite.offer, and stores a recognised configuration in PENDING; apply later
 * consumes it once, filling the login form states.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;

import android.content.Intent;
import android.net.Uri;

import ru.welbezo.app.LoginValidation;

public final class LoginLink {
    static final MutableState PENDING = SnapshotStateKt.mutableStateOf(null, SnapshotStateKt.structuralEqualityPolicy());

    private LoginLink() {}

    public static String configurationFromLink(String link) {
        if (link == null) {
            return null;
        }
        String url = link.trim();
        // The prefix check ignores case, so an upper-case scheme still passes; surrounding spaces
        // were trimmed first.
        if (!url.regionMatches(true, 0, "welbezo://login/", 0, "welbezo://login/".length())) {
            return null;
        }
        if (LoginValidation.configurationError(url) != null) {
            return null;
        }
        String shortConfig = LoginValidation.shortConfiguration(url);
        // The shortened configuration is preferred; without one the whole trimmed link is
        // returned.
        return shortConfig != null ? shortConfig : url;
    }

    public static void offer(Intent intent) {
        if (intent == null) {
            return;
        }
        Uri data = intent.getData();
        if (data == null) {
            return;
        }
        ReferralInvite.offer(data.toString());
        String config = configurationFromLink(data.toString());
        if (config != null) {
            PENDING.setValue(config);
        }
    }

    public static void apply(MutableState configuration, MutableState biometricNoticeShown, MutableState cancelled, MutableState error) {
        Object value = PENDING.getValue();
        if (!(value instanceof String)) {
            return;
        }
        String config = (String) value;
        // PENDING is cleared before the form is filled, so a second apply finds nothing and
        // returns.
        PENDING.setValue(null);
        biometricNoticeShown.setValue(Boolean.TRUE);
        cancelled.setValue(Boolean.FALSE);
        error.setValue(null);
        configuration.setValue(config);
    }
}
