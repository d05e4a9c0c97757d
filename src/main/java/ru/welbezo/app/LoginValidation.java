/*
 * Static checks that turn user input or a failure into a user-facing message, or into null when
 * nothing is wrong. normalizeEmail feeds emailError, which feeds isEmail. shortConfiguration feeds
 * configurationError. networkError walks a throwable's cause chain. No mutable state is shared:
 * only a compiled pattern and a prefix constant.
 */
package ru.welbezo.app;

import java.net.IDN;
import java.util.Locale;
import java.util.regex.Pattern;

public final class LoginValidation {
    private LoginValidation() {}

    /**
     * Trims the input, then runs only the text after the last '@' through IDN with STD3 rules and
     * lowercases it, so the local part keeps its case. Null gives "" and text without '@' comes
     * back trimmed.
     */
    public static String normalizeEmail(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        int at = trimmed.lastIndexOf('@');
        if (at < 0) return trimmed;
        try {
            return trimmed.substring(0, at + 1)
                    + IDN.toASCII(trimmed.substring(at + 1), IDN.USE_STD3_ASCII_RULES)
                    .toLowerCase(Locale.ROOT);
        } catch (IllegalArgumentException e) {
            return trimmed;
        }
    }

    /**
     * Checks run in order and the first failure's message is returned: empty, over 254 chars, '@'
     * placement, local part, domain length and dot, each label, then an all-digit last label.
     */
    public static String emailError(String value) {
        String email = normalizeEmail(value);
        if (email.isEmpty()) return "Введите почту";
        if (email.length() > 254) return "Слишком длинный адрес";
        int firstAt = email.indexOf('@');
        // firstAt <= 0 catches a missing '@' (-1) and a leading '@'; the lastIndexOf comparison
        // catches a second '@'.
        if (firstAt <= 0 || firstAt != email.lastIndexOf('@')) {
            return "Формат: name@mail.ru";
        }
        String local = email.substring(0, firstAt);
        String domain = email.substring(firstAt + 1);
        // Local part: at most 64 chars, no dot at either end or doubled, only ASCII letters,
        // digits and the listed symbols.
        if (local.length() > 64 || local.startsWith(".") || local.endsWith(".") || local.contains("..") ||
                !local.matches("[A-Za-z0-9.!#$%&'*+/=?^_`{|}~-]+")) {
            return "До @ только латиница";
        }
        if (!domain.contains(".") || domain.length() > 253) {
            return "Проверьте домен после @";
        }
        String[] labels = domain.split("\\.", -1);
        for (String label : labels) {
            if (label.isEmpty() || label.length() > 63 ||
                    !label.matches("[a-z0-9](?:[a-z0-9-]*[a-z0-9])?")) {
                return "Проверьте домен после @";
            }
        }
        if (labels[labels.length - 1].matches("[0-9]+")) {
            return "Проверьте домен после @";
        }
        return null;
    }

    public static boolean isEmail(String value) { return emailError(value) == null; }
    /**
     * Exactly six ASCII digits; null fails.
     */
    public static String codeError(String value) {
        return value != null && value.matches("[0-9]{6}") ? null : "Нужно 6 цифр из письма";
    }

    private static final Pattern LONG_CONFIGURATION =
            Pattern.compile("dubnavpn://login/[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+");
    private static final String LOGIN_PREFIX = "welbezo://login/";

    public static String shortConfiguration(String value) {
        if (value == null) return null;
        String code = value.trim();
        if (code.regionMatches(true, 0, LOGIN_PREFIX, 0, LOGIN_PREFIX.length())) {
            code = code.substring(LOGIN_PREFIX.length());
        }
        code = code.replace(" ", "").replace("-", "").toUpperCase(Locale.ROOT);
        if (!code.matches("DUB[0-9A-Z]{12}")) return null;
        return "DUB-" + code.substring(3, 7) + "-" + code.substring(7, 11) + "-" + code.substring(11);
    }

    /**
     * Uppercases the text unless it contains '/', '.' or ':', so link-style input keeps its case.
     */
    public static String formatConfigurationInput(String value) {
        if (value == null) return "";
        if (value.indexOf('/') >= 0 || value.indexOf('.') >= 0 || value.indexOf(':') >= 0) return value;
        return value.toUpperCase(Locale.ROOT);
    }

    /**
     * Length and control-character checks run before parsing, so a multi-line paste is rejected
     * even when it holds a valid code.
     */
    public static String configurationError(String value) {
        if (value == null || value.trim().isEmpty()) return "Введите код DUB-XXXX-XXXX-XXXX";
        if (value.length() > 8192) return "Скопируйте только код";
        for (int i = 0; i < value.length(); i++) {
            if (Character.isISOControl(value.charAt(i))) return "Вставьте код одной строкой";
        }
        String trimmed = value.trim();
        if (shortConfiguration(trimmed) != null || LONG_CONFIGURATION.matcher(trimmed).matches()) {
            return null;
        }
        // For invalid input, separates a recognisable DUB start (bare or after the uppercased
        // prefix) that has the wrong length from unrelated text.
        String compact = trimmed.replace(" ", "").replace("-", "").toUpperCase(Locale.ROOT);
        if (compact.startsWith("DUB") || compact.startsWith(LOGIN_PREFIX.toUpperCase(Locale.ROOT) + "DUB")) {
            return "После DUB нужно 12 знаков";
        }
        return "Формат: DUB-XXXX-XXXX-XXXX";
    }

    /**
     * The first pass lets a certificate failure anywhere in the chain win. The second pass returns
     * the first timeout, unknown-host or connect failure found. After that, only the top-level
     * error is checked, and null means nothing matched.
     */
    public static String networkError(Throwable error) {
        for (Throwable item = error; item != null; item = item.getCause()) {
            if (item instanceof java.security.cert.CertificateException ||
                    item instanceof java.security.cert.CertPathValidatorException ||
                    item instanceof javax.net.ssl.SSLPeerUnverifiedException) {
                return "Проверьте дату и время";
            }
            // Ends the walk on an exception that is its own cause.
            if (item == item.getCause()) break;
        }
        for (Throwable item = error; item != null; item = item.getCause()) {
            if (item instanceof java.net.SocketTimeoutException ||
                    item instanceof java.io.InterruptedIOException) {
                return "Сервер не ответил. Повторите";
            }
            if (item instanceof java.net.UnknownHostException) return "Нет интернета";
            if (item instanceof java.net.ConnectException) return "Сервер недоступен в этой сети";
            if (item == item.getCause()) break;
        }
        if (error instanceof javax.net.ssl.SSLException) return "Нет защищённого соединения";
        if (error instanceof java.net.SocketTimeoutException ||
                error instanceof java.io.InterruptedIOException) return "Сервер не ответил. Повторите";
        if (error instanceof java.net.UnknownHostException) return "Нет интернета";
        // Other top-level SocketExceptions fall here.
        if (error instanceof java.net.ConnectException || error instanceof java.net.SocketException) {
            return "Нет связи с сервером";
        }
        return null;
    }
}
