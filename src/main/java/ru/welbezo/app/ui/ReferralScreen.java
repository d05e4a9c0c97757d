/*
 * Draws the referral screen in Jetpack Compose by calling the Composer directly. screen opens a
 * restart group, refreshes referral data through the application object, remembers whether the
 * guest list is expanded, and stacks a header and five cards inside a vertical container. Each
 * card is a Function2 whose invoke reads ReferralBoard and emits nested rows, columns and boxes
 * through Blocks and Vertical, closed in the reverse order they were opened. Click handlers are
 * Function0 classes: Toggle flips the shared guest-list state, and Copy and Share act on the
 * current link. Private helpers set text styles, spacing and theme colours, and gb formats
 * megabyte amounts for display.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowScopeInstance;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.foundation.layout.SpacerKt;
import androidx.compose.foundation.shape.RoundedCornerShape;

import androidx.compose.ui.draw.ClipKt;
import androidx.compose.ui.res.PainterResources_androidKt;

import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import androidx.compose.ui.Modifier;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import ru.welbezo.app.AppResources;
import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.ui.theme.AcornFonts;


/**
 * Holds only static members; the private constructor stops anyone from creating an instance.
 */
public final class ReferralScreen {
    private ReferralScreen() {
    }

    /**
     * Composable entry point taking the back action and the caller's Composer. Everything emitted
     * sits between startRestartGroup here and endRestartGroup at the end, so a return placed
     * between the two would leave the composer's groups unbalanced.
     */
    public static void screen(Function0 onBack, Composer composer) {

        Composer group = composer.startRestartGroup(GROUP);
        // Each card calls ReferralBoard.watch() again before it reads the board, so the call
        // repeats once per composable body, not only here.
        ReferralBoard.watch();
        Context context = context(group);
        // The refresh runs only when the local context's application object is a DubnaApp. It runs
        // on every composition of this function, not once per visit to the screen.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof DubnaApp) {
                ReferralBoard.refresh((DubnaApp) appContext);
            }
        }
        // remembered open/closed state of the guest list
        group.startReplaceGroup(1779499073);
        // Standard remember pattern: on the first composition the slot holds the empty marker, so
        // a false state is created and stored, and later recompositions get the same MutableState
        // back. This keeps the expanded flag across recompositions.
        Object remembered = group.rememberedValue();
        if (remembered == Composer.Companion.getEmpty()) {
            remembered = SnapshotStateKt.mutableStateOf(Boolean.FALSE, SnapshotStateKt.structuralEqualityPolicy());
            group.updateRememberedValue(remembered);
        }
        // This single state object goes to Guests, which reads it to choose what to draw, and from
        // there to Toggle, which writes it.
        MutableState guestsOpen = (MutableState) remembered;
        group.endReplaceGroup();
        ExcludeHeader.bar(AccountCopy.get(group, TITLE), onBack, group, 0);
        Vertical.open(group, 0);
        gap(group, 8.0f);
        // Cards are spaced by 16, with 8 above the first card and 24 below the last, all inside
        // the vertical container opened just above.
        AcornComponentsKt.AcornCard(wide(), new Invite(), group, 48, 0);
        gap(group, 16.0f);
        AcornComponentsKt.AcornCard(wide(), new Stats(), group, 48, 0);
        gap(group, 16.0f);
        AcornComponentsKt.AcornCard(wide(), new Reward(), group, 48, 0);
        gap(group, 16.0f);
        AcornComponentsKt.AcornCard(wide(), new How(), group, 48, 0);
        gap(group, 16.0f);
        AcornComponentsKt.AcornCard(wide(), new Guests(guestsOpen), group, 48, 0);
        gap(group, 24.0f);
        Vertical.close(group);
        // endRestartGroup returns null when the body read nothing that can invalidate it.
        // Otherwise Restart is registered so Compose can run screen again with the same onBack.
        ScopeUpdateScope scope = group.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new Restart(onBack));
        }
    }

    /**
     * Invite card: a header row with the brand mark and a weighted title column, then the link in
     * a tinted rounded box, then a row with the Copy and Share buttons.
     */
    static final class Invite implements Function2 {
        @Override
        public Object invoke(Object c, Object flags) {
            Composer composer = (Composer) c;
            ReferralBoard.watch();
            Context context = ReferralScreen.context(composer);
            Blocks.column(ReferralScreen.inner(), composer, 0);
            Blocks.row(ReferralScreen.wide(), Arrangement.INSTANCE.getStart(), composer, 0);
            BrandMark.mark(AppResources.drawable.ic_ni_link_outline, composer, 0);
            ReferralScreen.across(composer, 14.0f);
            Blocks.column(RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true), composer, 0);
            // The trailing arguments of text are size, weight, whether to use the clock font, and
            // the maximum number of lines.
            ReferralScreen.text(composer, ReferralScreen.wide(), UiStrings.t("Пригласите друзей"), ReferralScreen.ink(), 20, 700, true, 2);
            ReferralScreen.gap(composer, 2.0f);
            ReferralScreen.text(composer, ReferralScreen.wide(), UiStrings.t("Бонусный трафик за каждого друга, который начнёт пользоваться VPN"), ThemePalette.compose(ThemePalette.secondaryText()), 14, 500, false, 3);
            // The first close ends the weighted title column and the second ends the header row,
            // in reverse order of opening.
            Blocks.close(composer);
            Blocks.close(composer);
            ReferralScreen.gap(composer, 18.0f);
            ReferralScreen.caption(composer, AccountCopy.get(composer, LINK_LABEL));
            ReferralScreen.gap(composer, 6.0f);
            // The link is read once and drives both the text and its colour. An empty link shows
            // the waiting text in the muted colour instead.
            String link = ReferralBoard.link();
            Blocks.box(Bridge.padding(Bridge.background(ClipKt.clip(ReferralScreen.wide(), Bridge.rounded(12.0f)), Bridge.alpha(0.06f, ReferralScreen.ink()), Bridge.rounded(12.0f)), 14.0f, 12.0f), composer, 0);
            ReferralScreen.text(composer, ReferralScreen.wide(), link.length() == 0 ? AccountCopy.get(composer, LINK_WAIT) : link, ThemePalette.compose(link.length() == 0 ? ThemePalette.mutedText() : ThemePalette.text()), 15, 600, false, 1);
            Blocks.close(composer);
            ReferralScreen.gap(composer, 12.0f);
            Blocks.row(ReferralScreen.wide(), Bridge.spacedBy(10.0f), composer, 0);
            // The label changes to the copied text once ReferralBoard.copied() reports true, which
            // follows Copy calling markCopied.
            ReferralScreen.button(composer, AccountCopy.get(composer, ReferralBoard.copied() ? COPIED : COPY), false, new Copy(context));
            ReferralScreen.button(composer, UiStrings.t("Поделиться"), true, new Share(context));
            Blocks.close(composer);
            // Closes the outer column opened at the top of this card.
            Vertical.close(composer);
            return Unit.INSTANCE;
        }
    }

    /**
     * Smaller link block: a caption, the link or the waiting text, and a clickable accent-coloured
     * label that runs Copy. It reads the context itself, with the same null fallback that
     * context() uses.
     */
    static final class Link implements Function2 {
        @Override
        public Object invoke(Object c, Object flags) {
            Composer composer = (Composer) c;
            Object local = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
            Context context = local instanceof Context ? (Context) local : null;
            Vertical.open(composer, 0);
            ReferralScreen.caption(composer, AccountCopy.get(composer, LINK_LABEL));
            ReferralScreen.gap(composer, 6.0f);
            String link = ReferralBoard.link();
            ReferralScreen.linkValue(composer, link.length() == 0 ? AccountCopy.get(composer, LINK_WAIT) : link);
            ReferralScreen.gap(composer, 10.0f);
            Modifier copyModifier = Bridge.clickable(Modifier.Companion, true, new Copy(context));
            Bridge.text(AccountCopy.get(composer, ReferralBoard.copied() ? COPIED : COPY), copyModifier, ThemePalette.compose(ThemePalette.accent()), 15f, new FontWeight(600), AcornFonts.INSTANCE.getClock(), 0f, 2, true, 1, 0, composer, 0, 0);
            Vertical.close(composer);
            return Unit.INSTANCE;
        }
    }

    /**
     * Statistics card: three tiles in a row split the width equally. The invited and pending
     * counts show as plain numbers, and the credited bonus goes through gb in the success colour.
     */
    static final class Stats implements Function2 {
        @Override
        public Object invoke(Object c, Object flags) {
            Composer composer = (Composer) c;
            ReferralBoard.watch();
            Blocks.column(ReferralScreen.inner(), composer, 0);
            ReferralScreen.caption(composer, AccountCopy.get(composer, STATS));
            ReferralScreen.gap(composer, 12.0f);
            Blocks.row(ReferralScreen.wide(), Bridge.spacedBy(10.0f), composer, 0);
            ReferralScreen.tile(composer, String.valueOf(ReferralBoard.invited()), AccountCopy.get(composer, INVITED), ReferralScreen.ink());
            ReferralScreen.tile(composer, String.valueOf(ReferralBoard.pending()), AccountCopy.get(composer, WAITING), ReferralScreen.ink());
            ReferralScreen.tile(composer, ReferralScreen.gb(composer, ReferralBoard.bonusMb()), AccountCopy.get(composer, CREDITED), ThemePalette.compose(ThemePalette.success()));
            Blocks.close(composer);
            Vertical.close(composer);
            return Unit.INSTANCE;
        }
    }

    /**
     * Reward ladder: the step whose number equals ReferralBoard.tier() is highlighted. A tier
     * outside 1 to 3 highlights no step. The ladder amounts format as 512 → "512 МБ", 1024 → "1"
     * plus the GB label, and 2048 → "2" plus the GB label.
     */
    static final class Reward implements Function2 {
        @Override
        public Object invoke(Object c, Object flags) {
            Composer composer = (Composer) c;
            ReferralBoard.watch();
            int tier = ReferralBoard.tier();
            Blocks.column(ReferralScreen.inner(), composer, 0);
            ReferralScreen.caption(composer, AccountCopy.get(composer, REWARD));
            ReferralScreen.gap(composer, 4.0f);
            ReferralScreen.text(composer, ReferralScreen.wide(), UiStrings.t("Бонус за каждого друга растёт вместе с числом приглашённых"), ThemePalette.compose(ThemePalette.secondaryText()), 14, 500, false, 3);
            ReferralScreen.step(composer, UiStrings.t("1–4 друга"), ReferralScreen.gb(composer, ReferralScreen.LADDER_MB[0]), tier == 1);
            ReferralScreen.step(composer, UiStrings.t("5–9 друзей"), ReferralScreen.gb(composer, ReferralScreen.LADDER_MB[1]), tier == 2);
            ReferralScreen.step(composer, UiStrings.t("10 и больше"), ReferralScreen.gb(composer, ReferralScreen.LADDER_MB[2]), tier == 3);
            Vertical.close(composer);
            return Unit.INSTANCE;
        }
    }

    /**
     * Explains the referral steps as three numbered rows. The number passed in is drawn inside the
     * badge.
     */
    static final class How implements Function2 {
        @Override
        public Object invoke(Object c, Object flags) {
            Composer composer = (Composer) c;
            ReferralBoard.watch();
            Blocks.column(ReferralScreen.inner(), composer, 0);
            ReferralScreen.caption(composer, AccountCopy.get(composer, HOW));
            ReferralScreen.number(composer, 1, UiStrings.t("Отправьте ссылку другу"));
            ReferralScreen.number(composer, 2, UiStrings.t("Друг устанавливает приложение, регистрируется по ссылке и подключается к VPN"));
            ReferralScreen.number(composer, 3, UiStrings.t("Через 3 дня после его первого подключения вам начисляется бонус"));
            Vertical.close(composer);
            return Unit.INSTANCE;
        }
    }

    /**
     * Collapsible guest list. The header row is always drawn, and the rows below appear only while
     * the shared state holds true.
     */
    static final class Guests implements Function2 {
        private final MutableState guestsOpen;

        Guests(MutableState guestsOpen) {
            this.guestsOpen = guestsOpen;
        }

        @Override
        public Object invoke(Object c, Object flags) {
            Composer composer = (Composer) c;
            ReferralBoard.watch();
            // A null or non-Boolean state value counts as closed.
            boolean isOpen = Boolean.TRUE.equals(guestsOpen.getValue());
            Blocks.column(ReferralScreen.inner(), composer, 0);
            // The whole header row is the tap target, so a tap anywhere on it toggles the list.
            Blocks.row(Bridge.clickable(ReferralScreen.wide(), true, new Toggle(guestsOpen)), Arrangement.INSTANCE.getStart(), composer, 0);
            ReferralScreen.text(composer, Modifier.Companion, AccountCopy.get(composer, GUESTS), ReferralScreen.ink(), 20, 700, true, 1);
            // The weighted spacer takes the leftover width and pushes the icon to the end of the
            // row.
            SpacerKt.Spacer(RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true), composer, 0);
            int icon = isOpen ? AppResources.drawable.ic_ni_arrow_down : AppResources.drawable.ic_ni_chevron_right;
            Bridge.icon(PainterResources_androidKt.painterResource(icon, composer, 0), Bridge.size(Modifier.Companion, 22.0f), ReferralScreen.accent(), composer, 0);
            Blocks.close(composer);
            if (isOpen) {
                int count = ReferralBoard.guestCount();
                // With no guests the open list shows the empty-state text. Otherwise each guest is
                // drawn with a 1-based index, which guest() uses for the fallback name.
                if (count == 0) {
                    ReferralScreen.gap(composer, 12.0f);
                    ReferralScreen.text(composer, ReferralScreen.wide(), AccountCopy.get(composer, EMPTY), ThemePalette.compose(ThemePalette.secondaryText()), 15, 500, false, 2);
                } else {
                    for (int i = 0; i < count; i++) {
                        ReferralBoard.Guest guest = ReferralBoard.guest(i);
                        ReferralScreen.guest(composer, guest, i + 1);
                    }
                }
            }
            Vertical.close(composer);
            return Unit.INSTANCE;
        }
    }

    /**
     * Restart callback: reruns screen with the stored back action and the composer it is given,
     * and ignores the flags argument.
     */
    static final class Restart implements Function2 {
        private final Function0 onBack;

        Restart(Function0 onBack) {
            this.onBack = onBack;
        }

        @Override
        public Object invoke(Object composer, Object flags) {
            ReferralScreen.screen(this.onBack, (Composer) composer);
            return Unit.INSTANCE;
        }
    }

    /**
     * Full-width modifier with inner padding, shared by every card body.
     */
    private static final Modifier inner() {
        return Bridge.padding(wide(), 6.0f, 4.0f);
    }

    private static final Modifier wide() {
        return SizeKt.fillMaxWidth(Modifier.Companion, 1.0f);
    }

    private static final void gap(Composer composer, float h) {
        SpacerKt.Spacer(Bridge.height(Modifier.Companion, h), composer, 0);
    }

    private static final void across(Composer composer, float w) {
        SpacerKt.Spacer(Bridge.width(Modifier.Companion, w), composer, 0);
    }

    /**
     * Shared text helper. The clock flag picks the clock font and otherwise the sans font, and
     * colour is a packed colour value taken from ThemePalette.compose or Bridge.alpha.
     */
    private static final void text(Composer composer, Modifier modifier, String value, long colour, int size, int weight, boolean clock, int maxLines) {
        // nothing is drawn for an empty value
        if (value == null || value.length() == 0) {
            return;
        }
        Bridge.text(value, modifier, colour, size, new FontWeight(weight), clock ? AcornFonts.INSTANCE.getClock() : AcornFonts.INSTANCE.getSans(), 0f, 2, true, maxLines, 0, composer, 0, 0);
    }

    private static final void caption(Composer composer, String value) {
        text(composer, wide(), value, ThemePalette.compose(ThemePalette.mutedText()), 13, 500, false, 1);
    }

    private static final void linkValue(Composer composer, String value) {
        text(composer, wide(), value, ink(), 15, 600, false, 1);
    }

    private static final long ink() {
        return ThemePalette.compose(ThemePalette.text());
    }

    private static final long accent() {
        return ThemePalette.compose(ThemePalette.accent());
    }

    /**
     * Returns null when the composition-local value is not a Context. Copy and Share receive that
     * null and then do nothing.
     */
    private static final Context context(Composer composer) {
        Object local = composer.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        if (local instanceof Context) {
            return (Context) local;
        }
        return null;
    }

    /**
     * Click handler that flips the guest-list state. Because a null or non-Boolean value reads as
     * false, the first tap in that case sets it to true.
     */
    static final class Toggle implements Function0 {
        private final MutableState guestsOpen;

        Toggle(MutableState guestsOpen) {
            this.guestsOpen = guestsOpen;
        }

        @Override
        public Object invoke() {
            boolean open = Boolean.TRUE.equals(guestsOpen.getValue());
            guestsOpen.setValue(!open);
            return Unit.INSTANCE;
        }
    }

    /**
     * Copies the current link to the system clipboard. It reads the link when tapped, not when the
     * card was composed.
     */
    static final class Copy implements Function0 {
        private final Context context;

        Copy(Context context) {
            this.context = context;
        }

        @Override
        public Object invoke() {
            String link = ReferralBoard.link();
            // Without a context or a link nothing happens, and markCopied is not called.
            if (context != null && link.length() != 0) {
                Object service = context.getSystemService("clipboard");
                // The copy happens, and markCopied runs, only when the service returned is a
                // ClipboardManager.
                if (service instanceof ClipboardManager) {
                    ClipboardManager clipboard = (ClipboardManager) service;
                    // "referral" is the clip's label. The clip's text is the link itself.
                    ClipData clip = ClipData.newPlainText("referral", link);
                    clipboard.setPrimaryClip(clip);
                    ReferralBoard.markCopied();
                }
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Opens the system share chooser with a text message carrying the link. Like Copy, it does
     * nothing without a context or a link.
     */
    static final class Share implements Function0 {
        private final Context context;

        Share(Context context) {
            this.context = context;
        }

        @Override
        public Object invoke() {
            String link = ReferralBoard.link();
            if (context != null && link.length() != 0) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                // The shared message is the localised invitation prefix followed directly by the
                // link.
                intent.putExtra("android.intent.extra.TEXT", UiStrings.t("Попробуй Дубна VPN — моя ссылка-приглашение: ") + link);
                Intent chooser = Intent.createChooser(intent, UiStrings.t("Поделиться"));
                // a context that is not an activity needs a new task to start one
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Any RuntimeException thrown while starting the chooser is swallowed, so such a
                // tap ends with no effect and no error shown.
                try {
                    context.startActivity(chooser);
                } catch (RuntimeException ignored) {
                }
            }
            return Unit.INSTANCE;
        }
    }

    /**
     * Formats megabytes for display. Values under 1024, zero and negatives included, stay in
     * megabytes, e.g. 512 → "512 МБ". Exact multiples drop the fraction, e.g. 2048 → "2" plus the
     * GB label.
     */
    static String gb(Composer composer, int mb) {
        String main = AccountCopy.get(composer, GB);
        if (mb < 1024) {
            return mb + " " + UiStrings.t("МБ");
        }
        int rest = mb % 1024;
        if (rest == 0) {
            return (mb / 1024) + " " + main;
        }
        // one decimal digit, separator follows the UI language
        int digit = (rest * 10) / 1024;
        // The decimal digit is truncated, not rounded: 1536 gives rest 512 and 5120 / 1024 = 5, so
        // "1,5" or "1.5". 1100 gives rest 76 and 760 / 1024 = 0, so "1,0".
        return (mb / 1024) + (UiStrings.english() ? "." : ",") + digit + " " + main;
    }

    /**
     * Numbered row: a 28-sized badge clipped by a 14-radius shape, which makes it a circle, tinted
     * with the accent at WASH alpha. The badge holds the index, followed by the weighted text.
     */
    private static final void number(Composer composer, int index, String value) {
        gap(composer, 12.0f);
        Blocks.row(wide(), Arrangement.INSTANCE.getStart(), composer, 0);

        RoundedCornerShape shape = Bridge.rounded(14.0f);
        Modifier clipped = ClipKt.clip(Bridge.size(Modifier.Companion, 28.0f), shape);

        Blocks.box(Bridge.background(clipped, Bridge.alpha(WASH, accent()), shape), composer, 0);

        Bridge.text(String.valueOf(index), Modifier.Companion, accent(), 14f, new FontWeight(700), AcornFonts.INSTANCE.getClock(), 0f, 2, false, 1, 0, composer, 0, 0);
        Blocks.close(composer);
        across(composer, 12.0f);

        text(composer, RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true), value, ThemePalette.compose(ThemePalette.secondaryText()), 15, 500, false, 3);
        Blocks.close(composer);
    }

    /**
     * Guest row: a small status dot, the name taking the free width, and a status label drawn in
     * the dot's colour.
     */
    private static final void guest(Composer composer, ReferralBoard.Guest guest, int index) {
        gap(composer, 12.0f);
        Blocks.row(wide(), Arrangement.INSTANCE.getStart(), composer, 0);

        // Connected guests get the success colour and all others the muted colour. The same value
        // colours the dot and the status text.
        long dotColour = ThemePalette.compose(guest.connected ? ThemePalette.success() : ThemePalette.mutedText());

        Modifier dot = Bridge.background(Bridge.size(Modifier.Companion, 8.0f), dotColour, Bridge.rounded(4.0f));

        SpacerKt.Spacer(dot, composer, 0);
        across(composer, 12.0f);

        // An empty label falls back to the localised word for friend plus the row's index, e.g.
        // the third guest shows "Друг 3".
        String name = guest.label.length() == 0 ? UiStrings.t("Друг") + " " + index : guest.label;
        text(composer, RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true), name, ink(), 15, 500, false, 1);
        across(composer, 12.0f);

        // The status text comes from the ON resource when connected and from WAIT_ONE otherwise.
        int status = guest.connected ? ON : WAIT_ONE;
        text(composer, Modifier.Companion, AccountCopy.get(composer, status), dotColour, 13, 600, false, 1);
        Blocks.close(composer);
    }

    /**
     * Ladder step: a rounded row holding the title column on the left and the "+" reward on the
     * right. A reached step also shows a your-level line under its title.
     */
    private static final void step(Composer composer, String title, String reward, boolean reached) {
        gap(composer, 8.0f);
        RoundedCornerShape shape = Bridge.rounded(12.0f);
        Modifier clipped = ClipKt.clip(wide(), shape);
        // A reached step is tinted with the accent at WASH alpha, and any other step with the text
        // colour at 0.04 alpha.
        long fillColour = reached ? accent() : ink();
        float alpha = reached ? WASH : 0.04f;

        Blocks.row(Bridge.padding(Bridge.background(clipped, Bridge.alpha(alpha, fillColour), shape), 14.0f, 12.0f), Arrangement.INSTANCE.getStart(), composer, 0);
        Blocks.column(RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true), composer, 0);

        text(composer, wide(), title, ink(), 15, 600, false, 1);
        if (reached) {
            gap(composer, 2.0f);
            text(composer, wide(), UiStrings.t("Ваш уровень"), accent(), 12, 600, false, 1);
        }
        Blocks.close(composer);
        across(composer, 12.0f);

        text(composer, Modifier.Companion, "+" + reward, reached ? accent() : ink(), 16, 700, true, 1);
        Blocks.close(composer);
    }

    /**
     * Statistics tile: weight 1 inside the row, so three tiles share the width equally. The value
     * is drawn large in the clock font above a label of up to two lines.
     */
    private static final void tile(Composer composer, String value, String label, long valueColour) {
        RoundedCornerShape shape = Bridge.rounded(14.0f);

        Modifier clipped = ClipKt.clip(RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true), shape);

        Blocks.column(Bridge.padding(Bridge.background(clipped, Bridge.alpha(0.06f, ink()), shape), 12.0f, 12.0f), composer, 0);
        text(composer, wide(), value, valueColour, 22, 700, true, 1);

        gap(composer, 4.0f);
        text(composer, wide(), label, ThemePalette.compose(ThemePalette.mutedText()), 12, 500, false, 2);
        Blocks.close(composer);
    }

    /**
     * Action button with a fixed height of 46 and weight 1, so the two buttons in a row get equal
     * width. The primary button is filled with the accent, and the other uses a faint tint with
     * accent text.
     */
    private static final void button(
            Composer composer,
            String text,
            boolean primary,
            Function0 onClick) {

        // The button is enabled only while a link exists. When disabled, the accent drops to 0.45
        // alpha and clickable gets false, so taps are not handled.
        boolean enabled = ReferralBoard.link().length() > 0;
        long accent = accent();

        long fillColour = enabled ? accent : Bridge.alpha(0.45f, accent);
        RoundedCornerShape shape = Bridge.rounded(14.0f);
        Modifier sized = Bridge.height(RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1.0f, true), 46.0f);

        Modifier clipped = ClipKt.clip(sized, shape);

        // The secondary button applies WASH alpha over fillColour, so a disabled secondary button
        // is doubly faded.
        Modifier filled = Bridge.background(clipped, primary ? fillColour : Bridge.alpha(WASH, fillColour), shape);
        Blocks.box(Bridge.clickable(filled, enabled, onClick), composer, 0);

        // Primary buttons use the on-accent text colour. Secondary buttons draw their text in the
        // same fill colour as the tint.
        long colour = primary
                ? ThemePalette.compose(ThemePalette.onAccent())
                : fillColour;

        Bridge.text(text, Modifier.Companion, colour, 15f, new FontWeight(600), AcornFonts.INSTANCE.getSans(), 0f, 2, false, 1, 0, composer, 0, 0);
        Blocks.close(composer);
    }

    /**
     * Alpha for the tinted backgrounds of number badges, reached ladder steps and secondary
     * buttons.
     */
    private static final float WASH = 0.12f;

    /**
     * Resource ids passed to AccountCopy.get to fetch the screen's localised text. These four
     * label the statistics card and its tiles.
     */
    private static final int STATS = 2131624372;

    private static final int INVITED = 2131624373;

    private static final int WAITING = 2131624374;

    private static final int CREDITED = 2131624375;

    /**
     * Key given to startRestartGroup for this screen's restart group.
     */
    private static final int GROUP = 1511918657;

    private static final int TITLE = 2131624380;

    private static final int LINK_LABEL = 2131624364;

    private static final int LINK_WAIT = 2131624365;

    private static final int COPY = 2131624366;

    private static final int COPIED = 2131624367;

    private static final int HOW = 2131624368;

    private static final int REWARD = 2131624370;

    /**
     * Bonus per friend in megabytes for ladder tiers 1, 2 and 3. Reward reads indexes 0 to 2.
     */
    private static final int[] LADDER_MB = {512, 1024, 2048};

    /**
     * Unit label that gb appends to whole and fractional gigabyte amounts.
     */
    private static final int GB = 2131624353;

    private static final int GUESTS = 2131624376;

    private static final int EMPTY = 2131624377;

    /**
     * Status labels for guest rows: ON for connected guests, WAIT_ONE for the rest.
     */
    private static final int ON = 2131624378;

    private static final int WAIT_ONE = 2131624379;

    private static final int TEXT_DEFAULTS = 116624;

}
