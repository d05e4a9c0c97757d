/*
 * Chooses the UI language and translates fixed interface strings between Russian and English.
 * english() reads the first locale of the stored application context on each call and caches the
 * answer in a volatile flag, which it returns unchanged when no context is set. t() asks english()
 * first. In English mode it looks the string up in a fixed table keyed by the Russian text. In
 * Russian mode it only maps the six English plan and trial names back. Anything not found is
 * returned as it came.
 */
package ru.welbezo.app.ui;

import android.content.Context;

/**
 * Язык УИ: английский, если язык первой локали конфигурации приложения — "en".
 * Здесь только перевод константных строк.
 */
public final class UiStrings {
    /**
     * Package-private so code in this package can assign it. While it is null, english() cannot
     * refresh and returns the last cached value.
     */
    static volatile Context app;
    /**
     * Starts false, so until a context is available every call to t() takes the Russian path.
     */
    public static volatile boolean english;

    private UiStrings() {}

    /**
     * Each call rewrites the shared flag as a side effect. Two reads of the public field may
     * therefore differ if the locale changed between them.
     */
    public static boolean english() {
        Context app = UiStrings.app;
        if (app != null) {
            // The check runs on every call, so a change of the app's locale shows up the next time
            // t() runs without any listener. Only the language part is compared, so any English
            // region matches.
            UiStrings.english = "en".equals(app.getResources().getConfiguration().getLocales().get(0).getLanguage());
        }

        return UiStrings.english;
    }

    /** Английский перевод строки; на русском переводятся только названия тарифов. */
    public static String t(String s) {
        // Null returns at once, before the language is even checked.
        if (s == null) return s;
        // In Russian mode the English table below is skipped entirely, and only russian() is
        // consulted.
        if (!UiStrings.english()) return UiStrings.russian(s);
        // Matching is exact and case-sensitive. A key with different spacing, punctuation or case
        // falls through to the final return and comes back untranslated.
        switch (s) {
            // The key and its English value both keep a leading and a trailing space, so text
            // joined on either side stays separated after translation.
            case " \u00b7 \u0432\u0441\u0435\u0433\u043e \u0442\u0430\u043f\u043e\u0432 ": {
                return " \u00b7 total taps ";
            }
            // The leading space is kept, so "5" + t(...) reads "5 GB" in English.
            case " \u0413\u0411": {
                return " GB";
            }
            // Padded on both sides so it can sit between two numbers: "3" + t(...) + "10" gives "3
            // of 10".
            case " \u0438\u0437 ": {
                return " of ";
            }
            case "\u0412\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u00ab\u041e\u0441\u0442\u0440\u043e\u0432 \u0414\u0443\u0431\u043d\u0430 VPN\u00bb \u2014 \u0442\u043e\u0433\u0434\u0430 \u043e\u0441\u0442\u0440\u043e\u0432 \u043c\u043e\u0436\u043d\u043e \u043d\u0430\u0436\u0438\u043c\u0430\u0442\u044c": {
                return "Enable Dubna VPN island to interact with it";
            }
            case "\u0412\u044b \u0442\u043e\u0447\u043d\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u0432\u044b\u0439\u0442\u0438 \u0438\u0437 \u0432\u0441\u0435\u0445 \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u043e\u0432?": {
                return "Sign out of all accounts?";
            }
            case "\u0412\u044b\u0439\u0442\u0438": {
                return "Sign out";
            }
            case "\u0414\u0438\u043d\u0430\u043c\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u043e\u0441\u0442\u0440\u043e\u0432": {
                return "Dynamic island";
            }
            case "\u0417\u0430\u043c\u0435\u0440 \u0441\u043a\u043e\u0440\u043e\u0441\u0442\u0438": {
                return "Speed test";
            }
            case "\u0421\u043a\u0430\u0447\u0430\u0442\u044c \u0438 \u043e\u0442\u0434\u0430\u0442\u044c": {
                return "Download and upload";
            }
            case "\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c": {
                return "Add";
            }
            case "\u0417\u0430\u0436\u043c\u0438\u0442\u0435 \u0441\u0432\u0435\u0440\u0445\u0443 \u044d\u043a\u0440\u0430\u043d\u0430": {
                return "Press and hold at the top of the screen";
            }
            case "\u0418\u0441\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f": {
                return "Exclusions";
            }
            // The trailing space survives in "Ring ", so a number appended after it stays apart;
            // the same holds for "Tier " below.
            case "\u041a\u043e\u043b\u044c\u0446\u043e ": {
                return "Ring ";
            }
            case "\u041d\u0435\u0442 \u0442\u0430\u0440\u0438\u0444\u0430": {
                return "No plan";
            }
            case "\u041e\u0442\u043c\u0435\u043d\u0430": {
                return "Cancel";
            }
            case "\u041f\u043e\u0447\u0442\u0430": {
                return "Email";
            }
            case "\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f": {
                return "Apps";
            }
            // The ellipsis is the single character U+2026 in both key and value. A key typed with
            // three periods will not match.
            case "\u041f\u0440\u043e\u0432\u0435\u0440\u044f\u0435\u043c\u2026": {
                return "Checking\u2026";
            }
            case "\u0421\u0430\u0439\u0442\u044b": {
                return "Websites";
            }
            case "\u0421\u0432\u0435\u0442\u043b\u0430\u044f": {
                return "Light";
            }
            case "\u0421\u0438\u0441\u0442\u0435\u043c\u043d\u0430\u044f": {
                return "System";
            }
            case "\u0422\u0435\u043c\u0430": {
                return "Appearance";
            }
            case "\u0422\u0435\u0441\u0442\u0435\u0440": {
                return "Tester";
            }
            case "\u0422\u0438\u043f \u0430\u043a\u043a\u0430\u0443\u043d\u0442\u0430: ": {
                return "Account type: ";
            }
            case "\u0422\u0438\u0440 ": {
                return "Tier ";
            }
            case "\u0422\u0451\u043c\u043d\u0430\u044f": {
                return "Dark";
            }
            case "\u0423\u0431\u0440\u0430\u0442\u044c": {
                return "Remove";
            }
            case "\u0434\u043e\u043c\u0435\u043d.\u0440\u0443": {
                return "example.com";
            }
            // The %s placeholder is kept in the English text, so a caller that substitutes into
            // the result fills the same slot in either language.
            case "\u0421 \u043d\u0430\u043c\u0438 \u0441 %s": {
                return "Member since %s";
            }
            case "\u041f\u0435\u0440\u0438\u043e\u0434": {
                return "Period";
            }
            // As with the other %s entries, only the wording around the placeholder changes, and
            // the plus sign before it stays.
            case "\u0412\u043a\u043b\u044e\u0447\u0430\u044f \u0431\u043e\u043d\u0443\u0441 +%s": {
                return "Including a bonus of +%s";
            }
            case "\u0418\u0441\u0442\u0451\u043a": {
                return "Expired";
            }
            // "Trial" is also a key in russian(), so this label translates in both directions.
            case "\u041f\u0440\u043e\u0431\u043d\u044b\u0439": {
                return "Trial";
            }
            case "\u0410\u043a\u0442\u0438\u0432\u0435\u043d": {
                return "Active";
            }
            case "\u0417\u0430\u043a\u043e\u043d\u0447\u0438\u043b\u0441\u044f %s": {
                return "Ended on %s";
            }
            case "\u0414\u0435\u0439\u0441\u0442\u0432\u0443\u0435\u0442 \u0434\u043e %s": {
                return "Valid until %s";
            }
            case "\u041c\u0411": {
                return "MB";
            }
            case "\u041f\u0440\u0438\u0433\u043b\u0430\u0441\u0438\u0442\u0435 \u0434\u0440\u0443\u0437\u0435\u0439": {
                return "Invite friends";
            }
            case "\u0411\u043e\u043d\u0443\u0441\u043d\u044b\u0439 \u0442\u0440\u0430\u0444\u0438\u043a \u0437\u0430 \u043a\u0430\u0436\u0434\u043e\u0433\u043e \u0434\u0440\u0443\u0433\u0430, \u043a\u043e\u0442\u043e\u0440\u044b\u0439 \u043d\u0430\u0447\u043d\u0451\u0442 \u043f\u043e\u043b\u044c\u0437\u043e\u0432\u0430\u0442\u044c\u0441\u044f VPN": {
                return "Bonus traffic for every friend who starts using the VPN";
            }
            case "\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f": {
                return "Share";
            }
            case "\u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439 \u0414\u0443\u0431\u043d\u0430 VPN \u2014 \u043c\u043e\u044f \u0441\u0441\u044b\u043b\u043a\u0430-\u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0435\u043d\u0438\u0435: ": {
                return "Try Dubna VPN \u2014 here is my invite link: ";
            }
            case "\u0411\u043e\u043d\u0443\u0441 \u0437\u0430 \u043a\u0430\u0436\u0434\u043e\u0433\u043e \u0434\u0440\u0443\u0433\u0430 \u0440\u0430\u0441\u0442\u0451\u0442 \u0432\u043c\u0435\u0441\u0442\u0435 \u0441 \u0447\u0438\u0441\u043b\u043e\u043c \u043f\u0440\u0438\u0433\u043b\u0430\u0448\u0451\u043d\u043d\u044b\u0445": {
                return "The bonus per friend grows with the number of friends you bring";
            }
            // Only the words change. The digits and the en dash between them are carried over as
            // they are, and the same holds for the next two ranges.
            case "1\u20134 \u0434\u0440\u0443\u0433\u0430": {
                return "1\u20134 friends";
            }
            case "5\u20139 \u0434\u0440\u0443\u0437\u0435\u0439": {
                return "5\u20139 friends";
            }
            case "10 \u0438 \u0431\u043e\u043b\u044c\u0448\u0435": {
                return "10 or more";
            }
            case "\u0412\u0430\u0448 \u0443\u0440\u043e\u0432\u0435\u043d\u044c": {
                return "Your level";
            }
            case "\u041e\u0442\u043f\u0440\u0430\u0432\u044c\u0442\u0435 \u0441\u0441\u044b\u043b\u043a\u0443 \u0434\u0440\u0443\u0433\u0443": {
                return "Send the link to a friend";
            }
            case "\u0414\u0440\u0443\u0433 \u0443\u0441\u0442\u0430\u043d\u0430\u0432\u043b\u0438\u0432\u0430\u0435\u0442 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435, \u0440\u0435\u0433\u0438\u0441\u0442\u0440\u0438\u0440\u0443\u0435\u0442\u0441\u044f \u043f\u043e \u0441\u0441\u044b\u043b\u043a\u0435 \u0438 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0430\u0435\u0442\u0441\u044f \u043a VPN": {
                return "Your friend installs the app, signs up with the link and connects to the VPN";
            }
            // The number of days appears as a digit in the key but as a word in the result, so the
            // key must be matched exactly as written.
            case "\u0427\u0435\u0440\u0435\u0437 3 \u0434\u043d\u044f \u043f\u043e\u0441\u043b\u0435 \u0435\u0433\u043e \u043f\u0435\u0440\u0432\u043e\u0433\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f \u0432\u0430\u043c \u043d\u0430\u0447\u0438\u0441\u043b\u044f\u0435\u0442\u0441\u044f \u0431\u043e\u043d\u0443\u0441": {
                return "Three days after their first connection you receive the bonus";
            }
            case "\u0414\u0440\u0443\u0433": {
                return "Friend";
            }
            case "\u041d\u0430\u043f\u0438\u0448\u0438\u0442\u0435 \u0441\u043e\u043e\u0431\u0449\u0435\u043d\u0438\u0435": {
                return "Write a message";
            }
            case "\u041d\u0430\u043f\u0438\u0448\u0438\u0442\u0435, \u0435\u0441\u043b\u0438 \u043d\u0443\u0436\u043d\u0430 \u043f\u043e\u043c\u043e\u0449\u044c": {
                return "Write if you need help";
            }
            case "\u041d\u0435 \u043e\u0442\u043f\u0440\u0430\u0432\u0438\u043b\u043e\u0441\u044c": {
                return "Not sent";
            }
            case "\u0417\u0430\u0433\u0440\u0443\u0437\u043a\u0430\u2026": {
                return "Loading\u2026";
            }
            // This entry and the four after it are plan names, and russian() maps the same English
            // words back. t() on a plan name therefore gives the current language whichever form
            // the caller stored: in Russian mode t("Pro") returns the Russian name, and in English
            // mode it returns "Pro".
            case "\u0411\u0430\u0437\u043e\u0432\u044b\u0439": {
                return "Basic";
            }
            case "\u0421\u0435\u043c\u0435\u0439\u043d\u044b\u0439": {
                return "Family";
            }
            case "\u041a\u043e\u043c\u0430\u043d\u0434\u043d\u044b\u0439": {
                return "Team";
            }
            case "\u0421\u0442\u0430\u0440\u0442": {
                return "Start";
            }
            case "\u041f\u0440\u043e": {
                return "Pro";
            }
            // This key and the next one both map to "devices", so English shows a single word
            // where the two Russian keys differ.
            case "\u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432": {
                return "devices";
            }
            case "\u0443\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430": {
                return "devices";
            }
        }

        // Unknown strings, and English strings in English mode, come back as they were; for
        // example, t("Pro") with English on falls through and returns "Pro".
        return s;
    }

    /**
     * Reverse table for Russian mode, listing only six names. Any other English text passed in,
     * such as "Active" or "Expired", is returned in English.
     */
    private static String russian(String s) {
        switch (s) {
            case "Start": {
                return "\u0421\u0442\u0430\u0440\u0442";
            }
            case "Pro": {
                return "\u041f\u0440\u043e";
            }
            case "Basic": {
                return "\u0411\u0430\u0437\u043e\u0432\u044b\u0439";
            }
            case "Family": {
                return "\u0421\u0435\u043c\u0435\u0439\u043d\u044b\u0439";
            }
            case "Team": {
                return "\u041a\u043e\u043c\u0430\u043d\u0434\u043d\u044b\u0439";
            }
            // "Trial" is the only status label with a reverse entry; the other status words reach
            // Russian only when the caller already holds the Russian key.
            case "Trial": {
                return "\u041f\u0440\u043e\u0431\u043d\u044b\u0439";
            }
        }

        return s;
    }
}
