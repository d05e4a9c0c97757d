package ru.welbezo.app.ui;

/** A blank or "null" plan shows “Нет тарифа”. */
public final class PlanLabel {
    private PlanLabel() {}

    public static String of(String sub) {
        String none = UiStrings.t("Нет тарифа");
        if (sub == null) return none;
        String t = sub.trim();
        // The check ignores case and runs on the trimmed text, so " NULL " also becomes “Нет
        // тарифа”.
        if (t.isEmpty() || "null".equalsIgnoreCase(t)) return none;
        // Returns the trimmed text, not the original string.
        return t;
    }
}
