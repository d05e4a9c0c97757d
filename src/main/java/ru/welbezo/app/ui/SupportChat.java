package ru.welbezo.app.ui;

import D.e_2;

import L.u1_2;

import O.d_2;
import O.l0_2;
import O.l_2;
import O.m_2;
import O.s0_2;

import O1.n_2;

import a0.o_2;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.compose.foundation.layout.b_2;
import androidx.compose.foundation.layout.c_2;
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.welbezo.app.AppResources;
import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.ui.theme.AcornFonts;

import y.T_2;
import y.j_2;

/**
 * Чат с поддержкой. Сверху «шапка» в стиле всех обычных экранов, ниже лента
 * сообщений и строка ввода с кнопкой отправки.
 */
public final class SupportChat {
    private static final int GROUP = 1511918689;
    private static final int TITLE = 2131624278;
    private static final int TEXT_DEFAULTS = 116624;
    private static final float TAB_DP = 64;

    /** Подъём панели ввода над клавиатурой, в пикселях. */
    private static final l0_2 LIFT = d_2.K(0, O.W_2.i);
    private static boolean hooked;

    private SupportChat() { }

    public static void screen(b2.a_2 onBack, m_2 composer) {
        O.q_2 comp = ((O.q_2) composer).W(GROUP);
        SupportBoard.watch();

        Activity window = activity(comp);
        DubnaApp app = app(comp);
        keepWindowStill(window);
        // LIFT holds pixels; dividing by the display density gives dp. For example, 840 px at
        // density 2.625 gives 320 dp. Without an activity the value is divided by 1.
        float bottom = ((Integer) LIFT.getValue()).intValue()
                / (window == null ? 1f : window.getResources().getDisplayMetrics().density);

        if (app != null) SupportBoard.listen(app);

        comp.U(1511918690);
        Object slot = comp.K();
        // The draft holder is created only when K() returns l_2.a. Later calls get the same draft
        // back, so typed text is not replaced.
        if (slot == l_2.a) {
            slot = d_2.K("", O.W_2.i);
            comp.e0(slot);
        }
        O.e0_2 draft = (O.e0_2) slot;
        comp.p(false);
        // The board is stopped before onBack runs. A null onBack only stops the board.
        b2.a_2 callback = () -> {
            SupportBoard.stop();
            if (onBack != null) onBack.invoke();
            return n_2.a;
        };
        Blocks.column(comp, c_2.b(c_2.c(a0.l_2.a, 1f), 1f));
        ExcludeHeader.plain(AccountCopy.get(comp, TITLE), callback, comp);
        messages(comp);
        composer(comp, draft, app, bottom);
        Blocks.close(comp);

        s0_2 s = comp.t();
        // On restart, screen is called again with the same onBack.
        if (s != null) s.d = new Restart(onBack);
    }

    private static void messages(O.q_2 c) {
        o_2 s = c_2.c(a0.l_2.a, 1f);
        Blocks.column(c, b_2.f(q1.a_2.j(T_2.a(1f), q1.a_2.h(c)), 12, 4));

        int count = SupportBoard.count();
        if (count == 0) {
            String hint = UiStrings.t(SupportBoard.loading()
                    ? UiStrings.t("Загрузка…")
                    : "Напишите, если нужна помощь");
            line(c, hint, ThemePalette.secondaryText(), 16, 500, 3);
        }
        // Starting at 0 means the first dated note always gets a day header.
        long lastDay = 0;
        for (int i = 0; i < count; i++) {
            SupportBoard.Note note = SupportBoard.note(i);
            // Days are counted in UTC, as millis / 86,400,000. For example, 172,800,000 gives day
            // 2. Notes with no time (at <= 0) get no header and leave lastDay unchanged.
            long day = note.at <= 0 ? 0 : note.at / 86_400_000L;
            if (note.at > 0 && day != lastDay) {
                day(c, note.at);
                lastDay = day;
            }
            y.c_2.b(c, c_2.e(a0.l_2.a, 8));
            bubble(c, note);
        }
        Blocks.close(c);
    }

    private static void day(O.q_2 c, long millis) {
        // The header shows day and month only, with no year, in English or Russian order.
        String mask = UiStrings.english() ? "MMMM d" : "d MMMM";
        SimpleDateFormat f = new SimpleDateFormat(mask,
                UiStrings.english() ? Locale.ENGLISH : new Locale("ru"));
        y.c_2.b(c, c_2.e(a0.l_2.a, 10));
        Blocks.box(c, c_2.c(a0.l_2.a, 1f));
        line(c, f.format(new Date(millis)), ThemePalette.secondaryText(), 13, 600, 1);
        Blocks.close(c);
    }

    private static void bubble(O.q_2 c, SupportBoard.Note note) {
        Blocks.row(c, c_2.c(a0.l_2.a, 1f), note.mine ? j_2.b : j_2.a);
        D.d_2 shape = e_2.a(18f);
        int raw = note.mine ? ThemePalette.accent() : ThemePalette.surface();
        int text = note.mine ? ThemePalette.onAccent() : ThemePalette.text();
        o_2 box = b_2.f(androidx.compose.foundation.a_2.b(
                P1.x_2.m(a0.l_2.a, shape), ThemePalette.compose(raw), shape), 14, 8);
        line(c, box, note.body, text, 16, 500, 24);
        Blocks.close(c);
    }

    private static void composer(O.q_2 c, O.e0_2 draft, DubnaApp app, float bottom) {
        String raw = String.valueOf(draft.getValue());
        String value = raw.trim();
        // Sending needs non-blank text after trimming, and the board must not be busy.
        boolean canSend = value.length() > 0 && !SupportBoard.busy();
        if (SupportBoard.failed()) {
            line(c, UiStrings.t("Не отправилось"), ThemePalette.error(), 14, 600, 2);
        }
        // The lift plus 12 dp of bottom padding keeps the bar above the keyboard.
        float under = bottom + 12;
        o_2 bar = b_2.i(a0.l_2.a, 12, 6, 12, under, 0);
        Blocks.row(c, bar, j_2.a);
        // The field shows the untrimmed text. A null edit is stored as an empty string.
        SupportField.field(raw, (b2.c_2) v -> {
            draft.setValue(v == null ? "" : String.valueOf(v));
            return n_2.a;
        }, UiStrings.t("Напишите сообщение"), T_2.a(1f), c);
        y.c_2.b(c, c_2.n(a0.l_2.a, 8));
        // The trimmed text is captured at composition time. The draft is cleared before the send
        // call.
        send(c, canSend, () -> {
            if (value.length() == 0) return n_2.a;
            draft.setValue("");
            SupportBoard.send(app, value);
            return n_2.a;
        });
        Blocks.close(c);
    }

    private static void send(O.q_2 c, boolean canSend, b2.a_2 act) {
        D.d_2 shape = e_2.a(24f);
        int raw = canSend ? ThemePalette.accent() : ThemePalette.surface();
        o_2 button = P1.x_2.m(c_2.k(a0.l_2.a, 48), shape);
        button = androidx.compose.foundation.a_2.b(button, ThemePalette.compose(raw), shape);
        // The button reacts to clicks only when canSend is true.
        button = androidx.compose.foundation.a_2.e(button, canSend, null, null, act, 6);
        Blocks.box(c, button);
        int ink = canSend ? ThemePalette.onAccent() : ThemePalette.secondaryText();
        o_2 s = c_2.k(a0.l_2.a, 22);
        L.T_2.a(P1.x_2.N(AppResources.drawable.ic_ni_send_up_right_outline, c, 0),
                s, ThemePalette.compose(ink), c, 432);
        Blocks.close(c);
    }

    private static void line(O.q_2 c, String p, int raw, int sp, int w, int lines) {
        line(c, a0.l_2.a, p, raw, sp, w, lines);
    }

    /** Пустой текст не выводится; длинные строки переносятся. */
    private static void line(O.q_2 c, o_2 m,
                             String text, int raw, int sp, int w, int lines) {
        // Null or empty text draws nothing.
        if (text == null || text.length() == 0) return;
        u1_2.b(text, m, ThemePalette.compose(raw),
                r0.d_2.K(sp), null, new N0.B_2(w),
                AcornFonts.INSTANCE.getSans(), 0,
                null, null, 0, 2, true, lines, 1,
                null, null, c, 0, 0, TEXT_DEFAULTS);
    }

    /**
     * Окно не подстраивается под клавиатуру ({@code SOFT_INPUT_ADJUST_NOTHING}).
     * Высота клавиатуры берётся из вставок окна и сохраняется в {@link #LIFT},
     * по ней экран сам поднимает панель ввода. Слушатель ставится один раз.
     */
    private static void keepWindowStill(Activity window) {
        if (window == null) return;
        window.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // This is a static flag, so only the first window that reaches this line gets the
        // listener.
        if (hooked) return;
        hooked = true;
        window.getWindow().getDecorView()
                .setOnApplyWindowInsetsListener((v, insets) -> {
                    int h = 0;
                    // Below API 30, h stays 0 and the panel is not lifted.
                    if (Build.VERSION.SDK_INT >= 30) {
                        // Чистая клавиатура, без полосы навигации.
                        int ime = insets.getInsets(WindowInsets.Type.ime()).bottom
                                - insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                        // Минус высота нижней панели вкладок.
                        h = Math.max(0, ime - Math.round(
                                v.getResources().getDisplayMetrics().density * TAB_DP));
                    }
                    int next = h;
                    // The update is posted to the view's queue. It is written only when the value
                    // changes.
                    v.post(() -> {
                        if (!Integer.valueOf(next).equals(LIFT.getValue())) LIFT.setValue(next);
                    });
                    // The insets are still passed to the view's own handling.
                    return v.onApplyWindowInsets(insets);
                });
    }

    private static Activity activity(O.q_2 c) {
        Object context = c.k(AndroidCompositionLocals_androidKt.b);
        Context current = context instanceof Context ? (Context) context : null;
        // ContextWrapper layers are unwrapped until an Activity is found. The result is null if
        // none is found.
        while (current instanceof ContextWrapper
                && !(current instanceof Activity)) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        return current instanceof Activity ? (Activity) current : null;
    }

    private static DubnaApp app(O.q_2 c) {
        Object context = c.k(AndroidCompositionLocals_androidKt.b);
        if (!(context instanceof Context)) return null;
        Object app = ((Context) context).getApplicationContext();
        // The result is null when the application is not a DubnaApp. Board listening is then
        // skipped.
        return app instanceof DubnaApp ? (DubnaApp) app : null;
    }

    /** Перезапуск группы компоновки: экран вызывается заново. */
    static final class Restart implements b2.e_2 {
        private final b2.a_2 onBack;
        Restart(b2.a_2 onBack) { this.onBack = onBack; }

        @Override
        public Object invoke(Object c, Object flags) {
            screen(onBack, (m_2) c);
            return n_2.a;
        }
    }
}
