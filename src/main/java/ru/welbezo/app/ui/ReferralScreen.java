package ru.welbezo.app.ui;

import D.e_2;

import L.u1_2;

import O.W_2;
import O.d_2;
import O.e0_2;
import O.l_2;
import O.m_2;
import O.q_2;
import O.s0_2;

import O1.n_2;

import a0.o_2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import androidx.compose.foundation.layout.b_2;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import ru.welbezo.app.AppResources;
import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.ui.theme.AcornFonts;

import y.T_2;
import y.g_2;
import y.j_2;

public final class ReferralScreen {
    private ReferralScreen() {
    }

    public static void screen(b2.a_2 onBack, m_2 composer) {

        q_2 composer2 = ((q_2) composer).W(1511918657);
        ReferralBoard.watch();
        Context context = context(composer2);
        // Refresh runs only when the composition has a context whose application object is
        // DubnaApp. It runs on every call, including each rebuild through Restart.
        if (context != null) {
            Context appContext = context.getApplicationContext();
            if (appContext instanceof DubnaApp) {
                ReferralBoard.refresh((DubnaApp) appContext);
            }
        }
        // remembered open/closed state of the guest list
        composer2.U(1779499073);
        Object remembered = composer2.K();
        // The holder is built once, starting closed, and reused on later calls. Guests and Toggle
        // both read and write this same holder, so the list keeps its open state across rebuilds.
        if (remembered == l_2.a) {
            remembered = d_2.K(Boolean.FALSE, W_2.i);
            composer2.e0(remembered);
        }
        e0_2 guestsOpen = (e0_2) remembered;
        composer2.p(false);
        ExcludeHeader.bar(AccountCopy.get(composer2, 2131624380), onBack, composer2);
        Vertical.open(composer2);
        gap(composer2, 8.0f);
        AcornComponentsKt.AcornCard(wide(), new Invite(), composer2, 48, 0);
        gap(composer2, 16.0f);
        AcornComponentsKt.AcornCard(wide(), new Stats(), composer2, 48, 0);
        gap(composer2, 16.0f);
        AcornComponentsKt.AcornCard(wide(), new Reward(), composer2, 48, 0);
        gap(composer2, 16.0f);
        AcornComponentsKt.AcornCard(wide(), new How(), composer2, 48, 0);
        gap(composer2, 16.0f);
        AcornComponentsKt.AcornCard(wide(), new Guests(guestsOpen), composer2, 48, 0);
        gap(composer2, 24.0f);
        Vertical.close(composer2);
        s0_2 endRestartGroup = composer2.t();
        if (endRestartGroup != null) {
            // A restart calls screen again with the same onBack, so the refresh at the top runs
            // again.
            endRestartGroup.d = new Restart(onBack);
        }
    }

    static final class Invite implements b2.e_2 {
        @Override
        public Object invoke(Object obj, Object obj2) {
            q_2 composer = (q_2) obj;
            ReferralBoard.watch();
            Context context = ReferralScreen.context(composer);
            Blocks.column(composer, ReferralScreen.inner());
            Blocks.row(composer, ReferralScreen.wide(), j_2.a);
            BrandMark.mark(composer, AppResources.drawable.ic_ni_link_outline);
            ReferralScreen.across(composer, 14.0f);
            Blocks.column(composer, T_2.a(1.0f));
            ReferralScreen.text(composer, ReferralScreen.wide(), UiStrings.t("Пригласите друзей"), ReferralScreen.ink(), 20, 700, true, 2);
            ReferralScreen.gap(composer, 2.0f);
            ReferralScreen.text(composer, ReferralScreen.wide(), UiStrings.t("Бонусный трафик за каждого друга, который начнёт пользоваться VPN"), ThemePalette.compose(ThemePalette.secondaryText()), 14, 500, false, 3);
            Blocks.close(composer);
            Blocks.close(composer);
            ReferralScreen.gap(composer, 18.0f);
            ReferralScreen.caption(composer, AccountCopy.get(composer, 2131624364));
            ReferralScreen.gap(composer, 6.0f);
            // link() is expected to be non-null, since length() is called on it. An empty string
            // is the no-link state: the box shows the LINK_WAIT text in a muted colour and both
            // buttons below are drawn disabled.
            String link2 = ReferralBoard.link();
            Blocks.box(composer, b_2.f(androidx.compose.foundation.a_2.b(P1.x_2.m(ReferralScreen.wide(), e_2.a(12.0f)), h0.u_2.b(0.06f, ReferralScreen.ink()), e_2.a(12.0f)), 14.0f, 12.0f));
            ReferralScreen.text(composer, ReferralScreen.wide(), link2.length() == 0 ? AccountCopy.get(composer, 2131624365) : link2, ThemePalette.compose(link2.length() == 0 ? ThemePalette.mutedText() : ThemePalette.text()), 15, 600, false, 1);
            Blocks.close(composer);
            ReferralScreen.gap(composer, 12.0f);
            Blocks.row(composer, ReferralScreen.wide(), new g_2(10.0f));
            // The label switches to COPIED while ReferralBoard.copied() reports true, which Copy
            // sets only after a successful copy.
            ReferralScreen.button(composer, AccountCopy.get(composer, ReferralBoard.copied() ? 2131624367 : 2131624366), false, new Copy(context));
            ReferralScreen.button(composer, UiStrings.t("Поделиться"), true, new Share(context));
            Blocks.close(composer);
            Vertical.close(composer);
            return n_2.a;
        }
    }

    static final class Link implements b2.e_2 {
        @Override
        public Object invoke(Object obj, Object obj2) {
            q_2 composer = (q_2) obj;
            Object local = composer.k(AndroidCompositionLocals_androidKt.b);
            // The context may be null here; Copy then does nothing on click.
            Context context = local instanceof Context ? (Context) local : null;
            Vertical.open(composer);
            ReferralScreen.caption(composer, AccountCopy.get(composer, 2131624364));
            ReferralScreen.gap(composer, 6.0f);
            String link = ReferralBoard.link();
            ReferralScreen.linkValue(composer, link.length() == 0 ? AccountCopy.get(composer, 2131624365) : link);
            ReferralScreen.gap(composer, 10.0f);
            // The copy label itself is the click target. With a null context or an empty link, the
            // click has no effect.
            o_2 copyModifier = androidx.compose.foundation.a_2.e(a0.l_2.a, false, null, null, new Copy(context), 7);
            u1_2.b(AccountCopy.get(composer, ReferralBoard.copied() ? 2131624367 : 2131624366), copyModifier, ThemePalette.compose(ThemePalette.accent()), r0.d_2.K(15), null, new N0.B_2(600), AcornFonts.INSTANCE.getClock(), 0L, null, null, 0L, 2, true, 1, 1, null, null, composer, 0, 0, 116624);
            Vertical.close(composer);
            return n_2.a;
        }
    }

    static final class Stats implements b2.e_2 {
        @Override
        public Object invoke(Object obj, Object obj2) {
            q_2 composer = (q_2) obj;
            ReferralBoard.watch();
            Blocks.column(composer, ReferralScreen.inner());
            ReferralScreen.caption(composer, AccountCopy.get(composer, 2131624372));
            ReferralScreen.gap(composer, 12.0f);
            Blocks.row(composer, ReferralScreen.wide(), new g_2(10.0f));
            ReferralScreen.tile(composer, String.valueOf(ReferralBoard.invited()), AccountCopy.get(composer, 2131624373), ReferralScreen.ink());
            ReferralScreen.tile(composer, String.valueOf(ReferralBoard.pending()), AccountCopy.get(composer, 2131624374), ReferralScreen.ink());
            // The bonus is kept in megabytes and formatted by gb, so 1536 is shown as 1,5 with the
            // GB label.
            ReferralScreen.tile(composer, ReferralScreen.gb(composer, ReferralBoard.bonusMb()), AccountCopy.get(composer, 2131624375), ThemePalette.compose(ThemePalette.success()));
            Blocks.close(composer);
            Vertical.close(composer);
            return n_2.a;
        }
    }

    static final class Reward implements b2.e_2 {
        @Override
        public Object invoke(Object obj, Object obj2) {
            q_2 composer = (q_2) obj;
            ReferralBoard.watch();
            // Tiers 1 to 3 highlight the matching step. Any other value leaves all three steps
            // plain.
            int tier = ReferralBoard.tier();
            Blocks.column(composer, ReferralScreen.inner());
            ReferralScreen.caption(composer, AccountCopy.get(composer, 2131624370));
            ReferralScreen.gap(composer, 4.0f);
            ReferralScreen.text(composer, ReferralScreen.wide(), UiStrings.t("Бонус за каждого друга растёт вместе с числом приглашённых"), ThemePalette.compose(ThemePalette.secondaryText()), 14, 500, false, 3);
            // LADDER_MB is indexed by tier minus one. 512 shows as 512 МБ, and 1024 and 2048 as 1
            // and 2 with the GB label.
            ReferralScreen.step(composer, UiStrings.t("1–4 друга"), ReferralScreen.gb(composer, ReferralScreen.LADDER_MB[0]), tier == 1);
            ReferralScreen.step(composer, UiStrings.t("5–9 друзей"), ReferralScreen.gb(composer, ReferralScreen.LADDER_MB[1]), tier == 2);
            ReferralScreen.step(composer, UiStrings.t("10 и больше"), ReferralScreen.gb(composer, ReferralScreen.LADDER_MB[2]), tier == 3);
            Vertical.close(composer);
            return n_2.a;
        }
    }

    static final class How implements b2.e_2 {
        @Override
        public Object invoke(Object obj, Object obj2) {
            q_2 composer = (q_2) obj;
            ReferralBoard.watch();
            Blocks.column(composer, ReferralScreen.inner());
            ReferralScreen.caption(composer, AccountCopy.get(composer, 2131624368));
            ReferralScreen.number(composer, 1, UiStrings.t("Отправьте ссылку другу"));
            ReferralScreen.number(composer, 2, UiStrings.t("Друг устанавливает приложение, регистрируется по ссылке и подключается к VPN"));
            ReferralScreen.number(composer, 3, UiStrings.t("Через 3 дня после его первого подключения вам начисляется бонус"));
            Vertical.close(composer);
            return n_2.a;
        }
    }

    static final class Guests implements b2.e_2 {
        private final e0_2 guestsOpen;

        Guests(e0_2 guestsOpen) {
            this.guestsOpen = guestsOpen;
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            q_2 composer = (q_2) obj;
            ReferralBoard.watch();
            // Anything other than Boolean TRUE, including null, counts as closed.
            boolean isOpen = Boolean.TRUE.equals(guestsOpen.getValue());
            Blocks.column(composer, ReferralScreen.inner());
            // The whole header row is clickable and flips the shared open state.
            Blocks.row(composer, androidx.compose.foundation.a_2.e(ReferralScreen.wide(), true, null, null, new Toggle(guestsOpen), 6), j_2.a);
            ReferralScreen.text(composer, a0.l_2.a, AccountCopy.get(composer, 2131624376), ReferralScreen.ink(), 20, 700, true, 1);
            y.c_2.b(composer, T_2.a(1.0f));
            int icon = isOpen ? AppResources.drawable.ic_ni_arrow_down : AppResources.drawable.ic_ni_chevron_right;
            L.T_2.a(P1.x_2.N(icon, composer, 0), androidx.compose.foundation.layout.c_2.k(a0.l_2.a, 22.0f), ReferralScreen.accent(), composer, 432);
            Blocks.close(composer);
            if (isOpen) {
                int count = ReferralBoard.guestCount();
                // With no guests, a single explanatory line replaces the list.
                if (count == 0) {
                    ReferralScreen.gap(composer, 12.0f);
                    ReferralScreen.text(composer, ReferralScreen.wide(), AccountCopy.get(composer, 2131624377), ThemePalette.compose(ThemePalette.secondaryText()), 15, 500, false, 2);
                } else {
                    for (int i = 0; i < count; i++) {
                        ReferralBoard.Guest guest_i = ReferralBoard.guest(i);
                        // Numbering starts at 1. The number is used as the fallback name for
                        // guests without a label.
                        ReferralScreen.guest(composer, guest_i, i + 1);
                    }
                }
            }
            Vertical.close(composer);
            return n_2.a;
        }
    }

    static final class Restart implements b2.e_2 {
        private final b2.a_2 onBack;

        Restart(b2.a_2 onBack) {
            this.onBack = onBack;
        }

        @Override
        public Object invoke(Object obj, Object obj2) {
            m_2 it = (m_2) obj;
            ReferralScreen.screen(this.onBack, it);
            return n_2.a;
        }
    }

    private static final o_2 inner() {
        return b_2.f(wide(), 6.0f, 4.0f);
    }

    private static final o_2 wide() {
        return androidx.compose.foundation.layout.c_2.c(a0.l_2.a, 1.0f);
    }

    private static final void gap(m_2 composer, float h) {
        y.c_2.b(composer, androidx.compose.foundation.layout.c_2.e(a0.l_2.a, h));
    }

    private static final void across(m_2 composer, float w) {
        y.c_2.b(composer, androidx.compose.foundation.layout.c_2.n(a0.l_2.a, w));
    }

    private static final void text(m_2 composer, o_2 modifier, String value, long colour, int size, int weight, boolean clock, int maxLines) {
        // nothing is drawn for an empty value
        if (value == null || value.length() == 0) {
            return;
        }
        long fontSize = r0.d_2.K(size);
        N0.B_2 fontWeight = new N0.B_2(weight);
        AcornFonts acornFonts = AcornFonts.INSTANCE;
        u1_2.b(value, modifier, colour, fontSize, null, fontWeight, clock ? acornFonts.getClock() : acornFonts.getSans(), 0L, null, null, 0L, 2, true, maxLines, 1, null, null, (q_2) composer, 0, 0, 116624);
    }

    private static final void caption(m_2 composer, String value) {
        text(composer, wide(), value, ThemePalette.compose(ThemePalette.mutedText()), 13, 500, false, 1);
    }

    private static final void linkValue(m_2 composer, String value) {
        text(composer, wide(), value, ink(), 15, 600, false, 1);
    }

    private static final long ink() {
        return ThemePalette.compose(ThemePalette.text());
    }

    private static final long accent() {
        return ThemePalette.compose(ThemePalette.accent());
    }

    /**
     * Returns null when the local value is not a Context. Copy and Share both guard against that.
     */
    private static final Context context(q_2 composerImpl) {
        Object local = composerImpl.k(AndroidCompositionLocals_androidKt.b);
        if (local instanceof Context) {
            return (Context) local;
        }
        return null;
    }

    static final class Toggle implements b2.a_2 {
        private final e0_2 guestsOpen;

        Toggle(e0_2 guestsOpen) {
            this.guestsOpen = guestsOpen;
        }

        @Override
        public Object invoke() {
            // Null and FALSE both flip to true, so the first tap always opens the list.
            boolean open = Boolean.TRUE.equals(guestsOpen.getValue());
            guestsOpen.setValue(!open);
            return n_2.a;
        }
    }

    static final class Copy implements b2.a_2 {
        private final Context context;

        Copy(Context context) {
            this.context = context;
        }

        @Override
        public Object invoke() {
            String link = ReferralBoard.link();
            // Nothing happens without a context or a non-empty link.
            if (context != null && link.length() != 0) {
                Object service = context.getSystemService("clipboard");
                // If the clipboard service is missing or of another type, the copy is skipped and
                // nothing is marked.
                if (service instanceof ClipboardManager) {
                    ClipboardManager clipboard = (ClipboardManager) service;
                    ClipData clip = ClipData.newPlainText("referral", link);
                    clipboard.setPrimaryClip(clip);
                    // This is marked only after the clip is set, so a skipped copy never shows the
                    // COPIED label from this path.
                    ReferralBoard.markCopied();
                }
            }
            return n_2.a;
        }
    }

    static final class Share implements b2.a_2 {
        private final Context context;

        Share(Context context) {
            this.context = context;
        }

        @Override
        public Object invoke() {
            String link = ReferralBoard.link();
            // Same guard as Copy: without a context or a link, no share sheet opens.
            if (context != null && link.length() != 0) {
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", UiStrings.t("Попробуй Дубна VPN — моя ссылка-приглашение: ") + link);
                Intent chooser = Intent.createChooser(intent, UiStrings.t("Поделиться"));
                // a context that is not an activity needs a new task to start one
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // Any RuntimeException from starting the chooser is dropped, so a failed share
                // leaves the screen as it was.
                try {
                    context.startActivity(chooser);
                } catch (RuntimeException runtimeException) {
                }
            }
            return n_2.a;
        }
    }

    /**
     * Formats a megabyte count. Below 1024 it is shown in МБ; otherwise it is shown in whole GB
     * units with at most one decimal digit.
     */
    static String gb(m_2 composer, int mb) {
        String main = AccountCopy.get(composer, 2131624353);
        // Zero and negative values also take this branch, e.g. 0 gives "0 МБ".
        if (mb < 1024) {
            return mb + " " + UiStrings.t("МБ");
        }
        int rest = mb % 1024;
        // Exact multiples drop the decimal: 2048 gives "2" followed by the GB label.
        if (rest == 0) {
            return (mb / 1024) + " " + main;
        }
        // one decimal digit, separator follows the UI language
        int digit = (rest * 10) / 1024;
        // The digit is truncated, not rounded: 1536 gives "1,5", 1100 gives "1,0", 2047 gives
        // "1,9". rest*10 stays below 10240, so it cannot overflow.
        return (mb / 1024) + (UiStrings.english() ? "." : ",") + digit + " " + main;
    }

    /**
     * Draws one numbered instruction: the index inside a 28-sized badge with a 0.12 accent wash,
     * then the text filling the rest of the row.
     */
    private static final void number(q_2 composerImpl, int index, String value) {
        gap(composerImpl, 12.0f);
        Blocks.row(composerImpl, wide(), j_2.a);

        D.d_2 shape = e_2.a(14.0f);
        o_2 modifierM = P1.x_2.m(androidx.compose.foundation.layout.c_2.k(a0.l_2.a, 28.0f), shape);

        Blocks.box(composerImpl, androidx.compose.foundation.a_2.b(modifierM, h0.u_2.b(0.12f, accent()), shape));

        u1_2.b(String.valueOf(index), a0.l_2.a, accent(), r0.d_2.K(14), null, new N0.B_2(700), AcornFonts.INSTANCE.getClock(), 0L, null, null, 0L, 2, false, 1, 1, null, null, composerImpl, 0, 0, 116624);
        Blocks.close(composerImpl);
        across(composerImpl, 12.0f);

        text(composerImpl, T_2.a(1.0f), value, ThemePalette.compose(ThemePalette.secondaryText()), 15, 500, false, 3);
        Blocks.close(composerImpl);
    }

    /**
     * Draws one guest row. guest.label must be non-null, because its length is read.
     */
    private static final void guest(q_2 composerImpl, ReferralBoard.Guest guest, int index) {
        gap(composerImpl, 12.0f);
        Blocks.row(composerImpl, wide(), j_2.a);

        // The dot and the status text share one colour: success when connected, muted otherwise.
        long dotColour = ThemePalette.compose(guest.connected ? ThemePalette.success() : ThemePalette.mutedText());

        o_2 modifierColumn = androidx.compose.foundation.a_2.b(androidx.compose.foundation.layout.c_2.k(a0.l_2.a, 8.0f), dotColour, e_2.a(4.0f));

        y.c_2.b(composerImpl, modifierColumn);
        across(composerImpl, 12.0f);

        // An empty label falls back to "Друг" plus the index, e.g. "Друг 3" for the third guest.
        String name = guest.label.length() == 0 ? UiStrings.t("Друг") + " " + index : guest.label;
        text(composerImpl, T_2.a(1.0f), name, ink(), 15, 500, false, 1);
        across(composerImpl, 12.0f);

        int i2 = guest.connected ? 2131624378 : 2131624379;
        text(composerImpl, a0.l_2.a, AccountCopy.get(composerImpl, i2), dotColour, 13, 600, false, 1);
        Blocks.close(composerImpl);
    }

    private static final void step(q_2 composerImpl, String title, String reward, boolean reached) {
        gap(composerImpl, 8.0f);
        D.d_2 shape = e_2.a(12.0f);
        o_2 modifierM = P1.x_2.m(wide(), shape);
        // A reached step gets an accent fill at 0.12 alpha and the extra "Ваш уровень" line. Other
        // steps get a faint 0.04 ink wash.
        long fillColour = reached ? accent() : ink();
        float f = reached ? 0.12f : 0.04f;

        Blocks.row(composerImpl, b_2.f(androidx.compose.foundation.a_2.b(modifierM, h0.u_2.b(f, fillColour), shape), 14.0f, 12.0f), j_2.a);
        Blocks.column(composerImpl, T_2.a(1.0f));

        text(composerImpl, wide(), title, ink(), 15, 600, false, 1);
        if (reached) {
            gap(composerImpl, 2.0f);
            text(composerImpl, wide(), UiStrings.t("Ваш уровень"), accent(), 12, 600, false, 1);
        }
        Blocks.close(composerImpl);
        across(composerImpl, 12.0f);

        text(composerImpl, a0.l_2.a, "+" + reward, reached ? accent() : ink(), 16, 700, true, 1);
        Blocks.close(composerImpl);
    }

    private static final void tile(q_2 composerImpl, String value, String label, long valueColour) {
        D.d_2 shape = e_2.a(14.0f);

        o_2 modifierM = P1.x_2.m(T_2.a(1.0f), shape);

        Blocks.column(composerImpl, b_2.f(androidx.compose.foundation.a_2.b(modifierM, h0.u_2.b(0.06f, ink()), shape), 12.0f, 12.0f));
        text(composerImpl, wide(), value, valueColour, 22, 700, true, 1);

        gap(composerImpl, 4.0f);
        text(composerImpl, wide(), label, ThemePalette.compose(ThemePalette.mutedText()), 12, 500, false, 2);
        Blocks.close(composerImpl);
    }

    private static final void button(
            q_2 composerImpl,
            String text,
            boolean primary,
            b2.a_2 onClick) {

        // Buttons are enabled only while a link exists. A disabled button uses the accent at 0.45
        // alpha and ignores clicks.
        boolean enabled = ReferralBoard.link().length() > 0;
        long accent = accent();

        long fillColour = enabled ? accent : h0.u_2.b(0.45f, accent);
        D.d_2 shape = e_2.a(14.0f);
        o_2 modifierColumn = androidx.compose.foundation.layout.c_2.e(T_2.a(1.0f), 46.0f);

        o_2 modifierM = P1.x_2.m(modifierColumn, shape);

        // A primary button is filled with the colour and uses onAccent text. A secondary button
        // uses a 0.12 wash of the same colour and that colour for its text.
        o_2 modifierB = androidx.compose.foundation.a_2.b(modifierM, primary ? fillColour : h0.u_2.b(0.12f, fillColour), shape);
        Blocks.box(composerImpl, androidx.compose.foundation.a_2.e(modifierB, enabled, null, null, onClick, 6));

        long colour = primary
                ? ThemePalette.compose(ThemePalette.onAccent())
                : fillColour;

        u1_2.b(text, a0.l_2.a, colour, r0.d_2.K(15), null, new N0.B_2(600), AcornFonts.INSTANCE.getSans(), 0L, null, null, 0L, 2, false, 1, 1, null, null, composerImpl, 0, 0, 116624);
        Blocks.close(composerImpl);
    }

    /**
     * Same alpha as the washes used in number and step.
     */
    private static final float WASH = 0.12f;

    private static final int STATS = 2131624372;

    private static final int INVITED = 2131624373;

    private static final int WAITING = 2131624374;

    private static final int CREDITED = 2131624375;

    /**
     * Same value as the key passed in screen.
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
     * Per-step bonus in megabytes, indexed by tier minus one. Reward reads exactly three entries.
     */
    private static final int[] LADDER_MB = {512, 1024, 2048};

    private static final int GB = 2131624353;

    private static final int GUESTS = 2131624376;

    private static final int EMPTY = 2131624377;

    private static final int ON = 2131624378;

    private static final int WAIT_ONE = 2131624379;

    /**
     * Same value as the last argument of every text call in this class.
     */
    private static final int TEXT_DEFAULTS = 116624;

}
