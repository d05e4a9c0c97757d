/*
 * Captures a referral code from an incoming link and keeps it in private shared preferences under
 * "pending" until clear removes it. decorate adds the stored code to outgoing JSON bodies.
 * initialize must run first, otherwise offer, decorate and clear do nothing.
 */
package ru.welbezo.app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReferralInvite {

    private static SharedPreferences prefs;

    private ReferralInvite() {
    }

    public static void initialize(Context context) {
        prefs = context.getSharedPreferences("dubna_referral", Context.MODE_PRIVATE);
    }

    /**
     * Uppercases the text after the prefix and accepts 4 to 64 characters of A–Z, digits,
     * underscore or hyphen. Example: a suffix of "ab12" yields "AB12", and "ab1" yields null.
     */
    public static String codeFromLink(String uri) {
        if (uri == null) {
            return null;
        }

        String prefix = "welbezo://referral/";

        if (!uri.startsWith(prefix)) {
            return null;
        }

        String code = uri.substring(prefix.length()).toUpperCase(Locale.ROOT);

        return code.matches("[A-Z0-9_-]{4,64}") ? code : null;
    }

    public static void offer(String uri) {
        String code = codeFromLink(uri);

        if (code == null || prefs == null) {
            return;
        }

        prefs.edit().putString("pending", code).apply();
    }

    /**
     * Adds nothing when no code is stored. The JSONException from put is ignored.
     */
    public static void decorate(JSONObject body) {
        if (prefs == null) {
            return;
        }

        String code = prefs.getString("pending", "");

        if (code.length() == 0) {
            return;
        }

        try {
            body.put("referral_code", code);
        } catch (JSONException ignored) {
        }
    }

    public static void clear() {
        if (prefs == null) {
            return;
        }

        prefs.edit().remove("pending").apply();
    }
}
