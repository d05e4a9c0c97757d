/*
 * Builds the account page in Compose. screen draws the header bar with the back callback, then a
 * column of three cards filled by the Profile, Plan and Included lambdas, and each of these reads
 * AccountSummary. Plan turns AccountSummary.Period and the summary-wide figures into a status
 * chip, validity text, device and traffic meters, period progress and a bonus line, and skips any
 * part whose data is missing. Every layout open (Blocks.row, Blocks.column, Blocks.box,
 * Vertical.open) is followed by one later close call, in nested order. Dates, plurals and decimal
 * separators switch between English and Russian on UiStrings.english().
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;

import androidx.compose.ui.draw.ClipKt;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import androidx.compose.ui.Modifier;



import ru.welbezo.app.R;
import ru.welbezo.app.ui.theme.AcornFonts;


/**
 * The account screen: a header bar with the back arrow, then the profile, plan and included-features
 * cards.
 */
public final class AccountScreen {
    /**
     * String resource ids, resolved at draw time through AccountCopy.get with the current
     * composer.
     */
    static final int ACCOUNT = 2131624231;
    static final int CREATED_LABEL = 2131624359;
    static final int DEVICES = 2131624355;
    static final int DEVICES_LABEL = 2131624357;
    static final int FEATURE_AUTO = 2131624205;
    static final int FEATURE_GAME = 2131624206;
    static final int FEATURE_PAUSE = 2131624207;
    static final int GB = 2131624353;
    private static final int GROUP = 1511918625;
    static final int INCLUDED = 2131624360;
    static final int MAIL = 2131624350;
    static final int NO_PLAN = 2131624347;
    static final int PLAN = 2131624351;
    static final int SIGNED_IN = 2131624346;
    private static final int TEXT_DEFAULTS = 100240;
    static final int TRAFFIC = 2131624352;
    static final int TRAFFIC_LABEL = 2131624358;
    static final int UNLIMITED = 2131624354;
    static final int UP_TO_MANY = 2131624349;
    static final int UP_TO_ONE = 2131624348;
    /**
     * Alpha applied to the chip's colour for its rounded background, so the full-strength label
     * sits on a faint wash of the same hue.
     */
    private static final float WASH = 0.14F;

    private AccountScreen() {
    }

    /** The full account page: header bar and the three cards. */
    public static void screen(Function0 onBack, Composer composer) {
        // Opens the restart group under the GROUP key. It must be closed by endRestartGroup below,
        // after every child has been emitted.
        Composer c = composer.startRestartGroup(GROUP);
        // Read the account state so the page recomposes when it changes.
        AccountSummary.watch();
        ExcludeHeader.bar(AccountCopy.get(c, ACCOUNT), onBack, c, 0);
        Vertical.open(c, 0);
        gap(c, 8f);
        // Each card gets a new content lambda on every pass. Spacing is 8dp above the first card,
        // 16dp between cards and 24dp after the last.
        AcornComponentsKt.AcornCard(wide(), new Profile(), c, 48, 0);
        gap(c, 16f);
        AcornComponentsKt.AcornCard(wide(), new Plan(), c, 48, 0);
        gap(c, 16f);
        AcornComponentsKt.AcornCard(wide(), new Included(), c, 48, 0);
        gap(c, 24f);
        Vertical.close(c);
        ScopeUpdateScope endMarker = c.endRestartGroup();
        // The runtime returns null when this group needs no restart scope. Otherwise Restart is
        // registered, so a recomposition can call screen again with the same onBack.
        if (endMarker != null) {
            endMarker.updateScope(new Restart(onBack));
        }
    }

    /** Re-invokes the screen when its group is recomposed. */
    static final class Restart implements Function2 {
        private final Function0 onBack;

        Restart(Function0 onBack) {
            this.onBack = onBack;
        }

        @Override
        public Object invoke(Object composer, Object bits) {
            // The bits argument is not read. screen opens its own restart group and reads the
            // current account state again.
            screen(onBack, (Composer) composer);
            return Unit.INSTANCE;
        }
    }

    /** Label and e-mail stacked in a column. */
    static final class Mail implements Function2 {
        @Override
        public Object invoke(Object composer, Object bits) {
            // Same label-over-value layout as the profile card but without the icon. It puts a 2dp
            // horizontal spacer between the lines and lets the address take two lines.
            Composer c = (Composer) composer;
            Vertical.open(c, 0);
            text(c, AccountCopy.get(c, MAIL), ThemePalette.mutedText(), 13, 500, 1);
            across(c, 2f);
            text(c, AccountSummary.mail(), ThemePalette.text(), 20, 700, 2);
            Vertical.close(c);
            return Unit.INSTANCE;
        }
    }

    /** Identity card: user mark, e-mail label and address, and the sign-up date. */
    static final class Profile implements Function2 {
        @Override
        public Object invoke(Object composer, Object bits) {
            Composer c = (Composer) composer;
            // Reads the account state inside the card content as well, which ties this lambda to
            // summary changes.
            AccountSummary.watch();
            Blocks.row(inner(), Arrangement.INSTANCE.getStart(), c, 0);
            BrandMark.mark(R.drawable.ic_ni_user_outline, c, 0);
            across(c, 14f);
            Blocks.column(RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1f, true), c, 0);
            text(c, AccountCopy.get(c, MAIL), ThemePalette.mutedText(), 13, 500, 1);
            gap(c, 2f);
            text(c, AccountSummary.mail(), ThemePalette.text(), 18, 700, 1);
            long createdAt = AccountSummary.createdAt();
            // A zero or negative creation time counts as unknown, and the date line is dropped
            // together with its 4dp gap.
            if (createdAt > 0L) {
                gap(c, 4f);
                text(c, String.format(UiStrings.t("С нами с %s"), date(createdAt)), ThemePalette.secondaryText(), 14, 500, 1);
            }
            Blocks.close(c);
            Blocks.close(c);
            return Unit.INSTANCE;
        }
    }

    /** Plan card: crown + plan name + status chip, validity, devices, traffic, period, optional bonus. */
    static final class Plan implements Function2 {
        @Override
        public Object invoke(Object composer, Object bits) {
            Composer c = (Composer) composer;
            AccountSummary.watch();
            // period may be null. Every use below checks it, and the title, device and traffic
            // helpers fall back to summary-wide values.
            AccountSummary.Period period = AccountSummary.period();
            Blocks.column(inner(), c, 0);
            Blocks.row(wide(), Arrangement.INSTANCE.getStart(), c, 0);
            BrandMark.mark(R.drawable.ic_ni_crown_outline, c, 0);
            across(c, 14f);
            Blocks.column(RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1f, true), c, 0);
            text(c, AccountCopy.get(c, PLAN), ThemePalette.mutedText(), 13, 500, 1);
            gap(c, 2f);
            Bridge.text(planTitle(c, period), wide(), ThemePalette.compose(ThemePalette.text()), 24f, new FontWeight(700), AcornFonts.INSTANCE.getClock(), 0f, 2, true, 2, 1, c, 0, 0);
            Blocks.close(c);
            if (period != null) {
                across(c, 10f);
                chip(c, period);
            }
            Blocks.close(c);
            // A zero or negative expiry means no end date is known, so the validity line is left
            // out.
            if (period != null && period.expiresAt > 0L) {
                gap(c, 14f);
                text(c, validity(period), ThemePalette.secondaryText(), 14, 500, 2);
            }
            devices(c, period);
            traffic(c, period);
            // Together these conditions keep totalMs positive, so the divisions below are never by
            // zero.
            if (period != null && period.active && period.startedAt > 0L && period.expiresAt > period.startedAt) {
                long totalMs = period.expiresAt - period.startedAt;
                long elapsedMs = System.currentTimeMillis() - period.startedAt;
                // If the device clock reads earlier than the start time, elapsed time is treated
                // as zero rather than negative.
                if (elapsedMs < 0L) elapsedMs = 0L;
                // Period length rounded to the nearest whole day.
                int totalDays = (int) Math.max(1L, (totalMs + DAY_MS / 2L) / DAY_MS);
                // Example: 40 days into a 30-day period gives min(30, 40) = 30, and 12 hours in
                // gives 0 because elapsed days are floored. A 12-hour period still counts as 1
                // total day through the max above.
                int elapsedDays = (int) Math.min((long) totalDays, elapsedMs / DAY_MS);
                String progress = elapsedDays + UiStrings.t(" из ") + totalDays + " " + daysWord(totalDays);
                // The bar fraction uses raw milliseconds rather than whole days, so 15 of 30 days
                // gives 0.5. Any overrun is capped at 1.
                meter(c, UiStrings.t("Период"), progress,
                        Math.min(1f, (float) elapsedMs / (float) totalMs), ThemePalette.accent());
            }
            if (period != null && period.bonusBytes > 0L) {
                gap(c, 14f);
                text(c, String.format(UiStrings.t("Включая бонус +%s"), gb(c, period.bonusBytes)), ThemePalette.success(), 14, 600, 1);
            }
            Vertical.close(c);
            return Unit.INSTANCE;
        }
    }

    /** Included card: a heading and three feature rows. */
    static final class Included implements Function2 {
        @Override
        public Object invoke(Object composer, Object bits) {
            Composer c = (Composer) composer;
            AccountSummary.watch();
            Blocks.column(inner(), c, 0);
            text(c, AccountCopy.get(c, INCLUDED), ThemePalette.mutedText(), 13, 500, 1);
            feature(c, AccountCopy.get(c, FEATURE_AUTO));
            feature(c, AccountCopy.get(c, FEATURE_PAUSE));
            feature(c, AccountCopy.get(c, FEATURE_GAME));
            Vertical.close(c);
            return Unit.INSTANCE;
        }
    }

    private static Modifier inner() {
        return Bridge.padding(wide(), 6f, 4f);
    }

    private static Modifier wide() {
        return SizeKt.fillMaxWidth(Modifier.Companion, 1f);
    }

    private static void gap(Composer composer, float dp) {
        SpacerKt.Spacer(Bridge.height(Modifier.Companion, dp), composer, 0);
    }

    private static void across(Composer composer, float dp) {
        SpacerKt.Spacer(Bridge.width(Modifier.Companion, dp), composer, 0);
    }

    private static void text(Composer composer, String value, int colorIndex, int sp, int weight, int maxLines) {
        text(composer, wide(), value, colorIndex, sp, weight, maxLines);
    }

    private static void text(Composer composer, Modifier modifier, String value, int colorIndex, int sp, int weight, int maxLines) {
        // A null or empty value emits nothing at all, which is how absent data such as a missing
        // e-mail drops its line.
        if (value == null || value.length() == 0) return;
        Bridge.text(value, modifier, ThemePalette.compose(colorIndex), sp, new FontWeight(weight), AcornFonts.INSTANCE.getSans(), 0f, 2, true, maxLines, 1, composer, 0, 0);
    }

    private static void feature(Composer composer, String label) {
        gap(composer, 12f);
        Blocks.row(wide(), Arrangement.INSTANCE.getStart(), composer, 0);
        // An 8dp accent square rounded by 4 serves as the bullet.
        SpacerKt.Spacer(Bridge.background(Bridge.size(Modifier.Companion, 8f), ThemePalette.compose(ThemePalette.accent()), Bridge.rounded(4f)), composer, 0);
        across(composer, 12f);
        text(composer, RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1f, true), label, ThemePalette.text(), 15, 500, 2);
        Blocks.close(composer);
    }

    private static void chip(Composer composer, AccountSummary.Period period) {
        int colorIndex;
        String label;
        // The checks run in order, so an expired period shows the error chip even if it was a
        // trial. Only an active, paid period gets the success colour.
        if (!period.active) {
            colorIndex = ThemePalette.error();
            label = UiStrings.t("Истёк");
        } else if (!period.paid) {
            colorIndex = ThemePalette.accent();
            label = UiStrings.t("Пробный");
        } else {
            colorIndex = ThemePalette.success();
            label = UiStrings.t("Активен");
        }
        long tint = ThemePalette.compose(colorIndex);
        Blocks.box(Bridge.padding(Bridge.background(Modifier.Companion,
                Bridge.alpha(WASH, tint), Bridge.rounded(12f)), 12f, 5f), composer, 0);
        Bridge.text(label, Modifier.Companion, tint, 13f, new FontWeight(600), AcornFonts.INSTANCE.getSans(), 0f, 2, false, 1, 1, composer, 0, 0);
        Blocks.close(composer);
    }

    /** A labelled value with a slim fill bar. */
    private static void meter(Composer composer, String label, String value, float fraction, int colorIndex) {
        gap(composer, 16f);
        Blocks.row(wide(), Arrangement.INSTANCE.getStart(), composer, 0);
        text(composer, RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1f, true), label, ThemePalette.secondaryText(), 14, 500, 1);
        across(composer, 12f);
        text(composer, Modifier.Companion, value, ThemePalette.text(), 14, 600, 1);
        Blocks.close(composer);
        gap(composer, 8f);
        long ink = ThemePalette.compose(ThemePalette.text());
        // The track is a 6dp row clipped to a radius-3 shape and filled with the text colour at
        // 10% alpha.
        Blocks.row(Bridge.background(ClipKt.clip(Bridge.height(wide(), 6f), Bridge.rounded(3f)), Bridge.alpha(0.10f, ink), Bridge.rounded(3f)), Arrangement.INSTANCE.getStart(), composer, 0);
        // Clamps the fraction to 0..1. For example, 1.67 from five devices on a limit of three
        // becomes a full bar.
        float fill = Math.max(0f, Math.min(1f, fraction));
        // Compose row weights must be positive, so a zero-width side is left out rather than given
        // weight 0. At 0.3 the fill takes weight 0.3 and the spacer 0.7; at 1 only the fill is
        // drawn.
        if (fill > 0f) {
            SpacerKt.Spacer(Bridge.background(SizeKt.fillMaxHeight(RowScopeInstance.INSTANCE.weight(Modifier.Companion, fill, true), 1f), ThemePalette.compose(colorIndex), Bridge.rounded(3f)), composer, 0);
        }
        if (fill < 1f) {
            SpacerKt.Spacer(RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1f - fill, true), composer, 0);
        }
        Blocks.close(composer);
    }

    private static void devices(Composer composer, AccountSummary.Period period) {
        // Render nothing when no device limit is known.
        int limit = AccountSummary.deviceLimit();
        // The summary-wide limit wins, and the period's limit is used only when the summary gives
        // zero or less.
        if (limit <= 0 && period != null) limit = period.deviceLimit;
        if (limit <= 0) return;
        int online = AccountSummary.activeDevices();
        if (online < 0) {
            // Active count unknown: state the limit only, without a bar.
            gap(composer, 16f);
            // A limit of one uses its own singular string, while any other limit is formatted into
            // the plural one.
            text(composer, limit == 1 ? AccountCopy.get(composer, UP_TO_ONE)
                    : String.format(AccountCopy.get(composer, UP_TO_MANY), limit),
                    ThemePalette.secondaryText(), 14, 500, 1);
            return;
        }
        String value = String.format(AccountCopy.get(composer, DEVICES), online, limit);
        // Reaching the limit switches the bar to the error colour: 3 of 3 uses it, while 2 of 3
        // uses the accent colour.
        int colorIndex = online >= limit ? ThemePalette.error() : ThemePalette.accent();
        meter(composer, AccountCopy.get(composer, DEVICES_LABEL), value, (float) online / (float) limit, colorIndex);
    }

    private static void traffic(Composer composer, AccountSummary.Period period) {
        String label = AccountCopy.get(composer, TRAFFIC_LABEL);
        if (AccountSummary.unlimited()) {
            meter(composer, label, AccountCopy.get(composer, UNLIMITED), 1f, ThemePalette.success());
            return;
        }
        long quotaBytes;
        long remainingBytes;
        // The period's byte quota takes priority, and usage above the quota shows as zero
        // remaining.
        if (period != null && period.quotaBytes > 0L) {
            quotaBytes = period.quotaBytes;
            remainingBytes = Math.max(0L, quotaBytes - period.usedBytes);
        } else {
            // Summary values are in MB. Widening to long before multiplying keeps large quotas
            // exact: 10240 MB becomes 10,737,418,240 bytes, beyond int range.
            quotaBytes = (long) AccountSummary.gbTotalMb() * 1_048_576L;
            remainingBytes = (long) AccountSummary.gbLeftMb() * 1_048_576L;
            if (quotaBytes <= 0L) {
                // No quota figure: state what is left (if anything) without a bar.
                if (remainingBytes >= 0L) {
                    gap(composer, 16f);
                    text(composer, label + ": " + gb(composer, remainingBytes), ThemePalette.secondaryText(), 14, 500, 1);
                }
                return;
            }
            // Negative remaining is clamped only here. The text-only branch above shows nothing
            // for it instead.
            remainingBytes = Math.max(0L, remainingBytes);
        }
        float fraction = (float) remainingBytes / (float) quotaBytes;
        // Less than a tenth left switches the bar to the error colour; for example, 0.9 GB of 10
        // GB gives 0.09.
        int colorIndex = fraction < 0.10f ? ThemePalette.error() : ThemePalette.accent();
        meter(composer, label, String.format(AccountCopy.get(composer, TRAFFIC),
                gb(composer, remainingBytes), gb(composer, quotaBytes)), fraction, colorIndex);
    }

    private static final long DAY_MS = 86_400_000L;

    /** "Действует до <дата> · осталось <N> дней" — or "Закончился <дата>" once the period has lapsed. */
    private static String validity(AccountSummary.Period period) {
        long now = System.currentTimeMillis();
        // An active period whose expiry has already passed is still reported as ended.
        boolean live = period.active && period.expiresAt > now;
        if (!live) {
            return String.format(UiStrings.t("Закончился %s"), date(period.expiresAt));
        }
        long millis = period.expiresAt - now;
        // Ceil to whole days so a few hours left still reads "1 day", not "0".
        int daysLeft = (int) ((millis + DAY_MS - 1) / DAY_MS);
        // Example: 3 hours left rounds up to 1, exactly two days gives 2, and two days plus 1 ms
        // gives 3. In Russian the verb agrees with the count, taking the singular form for 1, 21
        // or 101 and the plural form for 11 or 5.
        String left = UiStrings.english() ? daysLeft + " " + daysWord(daysLeft) + " left"
                : (daysLeft % 10 == 1 && daysLeft % 100 != 11 ? "остался " : "осталось ") + daysLeft + " " + daysWord(daysLeft);
        String until = String.format(UiStrings.t("Действует до %s"), date(period.expiresAt));
        return until + " · " + left;
    }

    /** English first, Russian by the plural rule. */
    static String daysWord(int n) {
        if (UiStrings.english()) return n == 1 ? "day" : "days";
        // Russian forms are chosen by the last digits. 1 and 21 take the singular; 2-4 and 22-24
        // take the few form; 0, 5-20 and 111-114 take the many form.
        int mod10 = n % 10;
        int mod100 = n % 100;
        if (mod10 == 1 && mod100 != 11) return "день";
        if (mod10 >= 2 && mod10 <= 4 && (mod100 < 12 || mod100 > 14)) return "дня";
        return "дней";
    }

    private static String date(long millis) {
        // A new formatter is built on each call and formats in the default time zone. English puts
        // the month first, Russian the day first.
        java.util.Locale locale = UiStrings.english() ? java.util.Locale.ENGLISH : new java.util.Locale("ru");
        String pattern = UiStrings.english() ? "MMMM d, yyyy" : "d MMMM yyyy";
        return new java.text.SimpleDateFormat(pattern, locale).format(new java.util.Date(millis));
    }

    private static String planTitle(Composer composer, AccountSummary.Period period) {
        String fromProfile = AccountSummary.plan();
        // A blank profile plan, or a literal "null" string, falls back to the period's name. A
        // literal "null" in the period's name counts as missing too.
        if ((fromProfile == null || fromProfile.trim().length() == 0 || "null".equalsIgnoreCase(fromProfile.trim())) && period != null) {
            fromProfile = period.planName;
        }
        if (fromProfile != null) {
            String trimmed = fromProfile.trim();
            if (trimmed.length() != 0 && !"null".equalsIgnoreCase(trimmed)) {
                // The chosen name goes through UiStrings.t before display. For example, a profile
                // plan of "null" with period name "Pro" shows Pro, and when both are blank the
                // NO_PLAN string is shown.
                return UiStrings.t(trimmed);
            }
        }
        return AccountCopy.get(composer, NO_PLAN);
    }

    /** Readable GB from bytes, with one decimal unless the size is a whole number of gigabytes. */
    private static String gb(Composer composer, long bytes) {
        String unit = AccountCopy.get(composer, GB);
        // Every step truncates: bytes under 1 MB are dropped and tenths are floored. So 2038 MB
        // shows 1.9, 1536 MB shows 1.5 (1,5 in Russian), and 51 MB shows 0.0.
        long mb = bytes / 1_048_576L;
        long rest = mb % 1024L;
        // A whole number of gigabytes, plus any remainder under 1 MB, prints with no decimal part;
        // for example, 2048 MB gives 2.
        if (rest == 0L) return (mb / 1024L) + " " + unit;
        long tenths = rest * 10L / 1024L;
        String sep = UiStrings.english() ? "." : ",";
        return (mb / 1024L) + sep + tenths + " " + unit;
    }
}
