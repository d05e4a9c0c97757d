/*
 * Builds the support chat screen in Compose through direct Composer calls. screen() opens a
 * restart group, finds the hosting activity and application from the local context, and stops the
 * window from resizing for the keyboard. It then emits a header, a scrolling message list and an
 * input bar inside one full-size column. The keyboard height reaches the layout through the shared
 * LIFT state: the window-insets listener writes it, and each composition reads it to pad the input
 * bar. Notes and the loading, busy and failure flags come from SupportBoard. The typed draft lives
 * in a remembered state, and Restart calls screen() again with the same back callback.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.text.font.FontWeight;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import androidx.compose.foundation.ScrollKt;
import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.ColumnScopeInstance;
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
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ru.welbezo.app.AppResources;
import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.ui.theme.AcornFonts;


/**
 * Чат с поддержкой. Сверху «шапка» в стиле всех обычных экранов, ниже лента
 * сообщений и строка ввода с кнопкой отправки.
 */
public final class SupportChat {
    /**
     * Key passed to startRestartGroup in screen().
     */
    private static final int GROUP = 1511918689;
    /**
     * Resource key handed to AccountCopy.get for the header title.
     */
    private static final int TITLE = 2131624278;
    private static final int TEXT_DEFAULTS = 116624;
    /**
     * Height in dp taken off the keyboard inset in the insets listener, after conversion to pixels
     * with the display density.
     */
    private static final float TAB_DP = 64;

    /** Подъём панели ввода над клавиатурой, в пикселях. */
    private static final MutableState LIFT = SnapshotStateKt.mutableStateOf(0, SnapshotStateKt.structuralEqualityPolicy());
    /** The window whose decor view holds the listener; weak, so no closed window is kept. */
    private static WeakReference<View> hooked = new WeakReference<>(null);

    private SupportChat() { }

    public static void screen(Function0 onBack, Composer composer) {
        Composer comp = composer.startRestartGroup(GROUP);
        SupportBoard.watch();

        Activity activity = activity(comp);
        DubnaApp app = app(comp);
        // Runs on every composition. The soft-input mode is set each time, but the insets listener
        // is added only once per decor view.
        keepWindowStill(activity);
        // LIFT holds pixels, so dividing by density gives dp for the bar padding: 630 px at
        // density 2.625 is 240 dp. Without an activity the pixel value is used unchanged.
        float bottom = ((Integer) LIFT.getValue()).intValue()
                / (activity == null ? 1f : activity.getResources().getDisplayMetrics().density);

        // listen is called only when the application object is a DubnaApp.
        if (app != null) SupportBoard.listen(app);

        comp.startReplaceGroup(1511918690);
        Object slot = comp.rememberedValue();
        // The draft holder is created only when rememberedValue() returns the empty marker. Later calls get the same draft
        // back, so typed text is not replaced.
        if (slot == Composer.Companion.getEmpty()) {
            slot = SnapshotStateKt.mutableStateOf("", SnapshotStateKt.structuralEqualityPolicy());
            comp.updateRememberedValue(slot);
        }
        MutableState draft = (MutableState) slot;
        comp.endReplaceGroup();
        // SupportBoard.stop() runs first, then onBack if one was given. The header gets this
        // wrapper, not onBack itself.
        Function0 callback = () -> {
            SupportBoard.stop();
            if (onBack != null) onBack.invoke();
            return Unit.INSTANCE;
        };
        // Every Blocks.column, row or box call here is matched by a Blocks.close, so the header,
        // list and input bar are children of this column until the final close.
        Blocks.column(SizeKt.fillMaxHeight(SizeKt.fillMaxWidth(Modifier.Companion, 1f), 1f), comp, 0);
        ExcludeHeader.plain(AccountCopy.get(comp, TITLE), callback, comp, 0);
        messages(comp);
        inputBar(comp, draft, app, bottom);
        Blocks.close(comp);

        // endRestartGroup returns null when Compose needs no restart scope, so the restart hook is
        // set only when one is returned.
        ScopeUpdateScope scope = comp.endRestartGroup();
        if (scope != null) scope.updateScope(new Restart(onBack));
    }

    private static void messages(Composer c) {
        // A weight of 1 lets the list take the height the input bar leaves, so the bar stays at
        // the bottom while the list scrolls with a remembered scroll state.
        Blocks.column(Bridge.padding(ScrollKt.verticalScroll(ColumnScopeInstance.INSTANCE.weight(Modifier.Companion, 1f, true), ScrollKt.rememberScrollState(0, c, 0, 1), true, null, false), 12, 4), c, 0);

        int count = SupportBoard.count();
        // With no notes, one hint is shown instead: a loading text while SupportBoard reports
        // loading, otherwise an invitation to write.
        if (count == 0) {
            String hint = UiStrings.t(SupportBoard.loading()
                    ? UiStrings.t("Загрузка…")
                    : "Напишите, если нужна помощь");
            line(c, hint, ThemePalette.secondaryText(), 16, 500, 3);
        }
        // Starts at 0, the same day value that untimed notes get, so the first dated note gets a
        // header.
        long lastDay = 0;
        for (int i = 0; i < count; i++) {
            SupportBoard.Note note = SupportBoard.note(i);
            // Days are counted in the device's time zone, as the headers show them: local millis /
            // 86,400,000. In UTC, 172,800,000 gives day 2. Notes with no time (at <= 0) get no
            // header and leave lastDay unchanged.
            long day = note.at <= 0 ? 0 : (note.at + TimeZone.getDefault().getOffset(note.at)) / 86_400_000L;
            if (note.at > 0 && day != lastDay) {
                day(c, note.at);
                lastDay = day;
            }
            // A gap of 8 goes before every bubble, including the first.
            SpacerKt.Spacer(Bridge.height(Modifier.Companion, 8), c, 0);
            bubble(c, note);
        }
        Blocks.close(c);
    }

    private static void day(Composer c, long millis) {
        // English puts the month name before the day number, Russian after it. SimpleDateFormat
        // formats in the default time zone, the same zone used above to group notes by day.
        String mask = UiStrings.english() ? "MMMM d" : "d MMMM";
        SimpleDateFormat f = new SimpleDateFormat(mask,
                UiStrings.english() ? Locale.ENGLISH : new Locale("ru"));
        SpacerKt.Spacer(Bridge.height(Modifier.Companion, 10), c, 0);
        // The full-width box puts the date label on its own row between bubbles.
        Blocks.box(SizeKt.fillMaxWidth(Modifier.Companion, 1f), c, 0);
        line(c, f.format(new Date(millis)), ThemePalette.secondaryText(), 13, 600, 1);
        Blocks.close(c);
    }

    private static void bubble(Composer c, SupportBoard.Note note) {
        // The user's own notes are pushed to the end of the row, other notes to the start.
        Blocks.row(SizeKt.fillMaxWidth(Modifier.Companion, 1f), note.mine ? Arrangement.INSTANCE.getEnd() : Arrangement.INSTANCE.getStart(), c, 0);
        RoundedCornerShape shape = Bridge.rounded(18f);
        int fill = note.mine ? ThemePalette.accent() : ThemePalette.surface();
        int text = note.mine ? ThemePalette.onAccent() : ThemePalette.text();
        // Clip and background use the same shape. Padding is applied after the background, so the
        // fill extends under the padding.
        Modifier box = Bridge.padding(Bridge.background(
                ClipKt.clip(Modifier.Companion, shape), ThemePalette.compose(fill), shape), 14, 8);
        line(c, box, note.body, text, 16, 500, 24);
        Blocks.close(c);
    }

    private static void inputBar(Composer c, MutableState draft, DubnaApp app, float bottom) {
        // raw keeps the exact text for the field. value is the trimmed copy used both to enable
        // the button and to send, so a draft of only spaces cannot be sent.
        String raw = String.valueOf(draft.getValue());
        String value = raw.trim();
        boolean canSend = value.length() > 0 && !SupportBoard.busy();
        if (SupportBoard.failed()) {
            // The failure notice sits above the bar for as long as SupportBoard.failed() is true.
            line(c, UiStrings.t("Не отправилось"), ThemePalette.error(), 14, 600, 2);
        }
        // The keyboard lift in dp is added to the base 12, so a 240 dp lift gives 252 of bottom
        // padding.
        float under = bottom + 12;
        Modifier bar = Bridge.padding(Modifier.Companion, 12, 6, 12, under);
        Blocks.row(bar, Arrangement.INSTANCE.getStart(), c, 0);
        SupportField.field(raw, (Function1) v -> {
            // A null change value becomes an empty draft, so the draft always holds a String.
            draft.setValue(v == null ? "" : String.valueOf(v));
            return Unit.INSTANCE;
        }, UiStrings.t("Напишите сообщение"), RowScopeInstance.INSTANCE.weight(Modifier.Companion, 1f, true), c);
        SpacerKt.Spacer(Bridge.width(Modifier.Companion, 8), c, 0);
        // The click closure captures the trimmed text of this composition. The draft is cleared
        // before the send, and the empty check repeats the canSend condition inside the callback.
        send(c, canSend, () -> {
            if (value.length() == 0) return Unit.INSTANCE;
            draft.setValue("");
            SupportBoard.send(app, value);
            return Unit.INSTANCE;
        });
        Blocks.close(c);
    }

    private static void send(Composer c, boolean canSend, Function0 onClick) {
        RoundedCornerShape shape = Bridge.rounded(24f);
        // The fill, click handling and icon colour all switch on canSend together.
        int fill = canSend ? ThemePalette.accent() : ThemePalette.surface();
        Modifier button = ClipKt.clip(Bridge.size(Modifier.Companion, 48), shape);
        button = Bridge.background(button, ThemePalette.compose(fill), shape);
        button = Bridge.clickable(button, canSend, onClick);
        Blocks.box(button, c, 0);
        int ink = canSend ? ThemePalette.onAccent() : ThemePalette.secondaryText();
        Modifier icon = Bridge.size(Modifier.Companion, 22);
        Bridge.icon(PainterResources_androidKt.painterResource(AppResources.drawable.ic_ni_send_up_right_outline, c, 0), icon, ThemePalette.compose(ink), c, 0);
        Blocks.close(c);
    }

    private static void line(Composer c, String text, int color, int size, int weight, int lines) {
        // Shortcut for text with no modifier.
        line(c, Modifier.Companion, text, color, size, weight, lines);
    }

    /** Пустой текст не выводится; длинные строки переносятся. */
    private static void line(Composer c, Modifier modifier,
                             String text, int color, int size, int weight, int lines) {
        // Null or empty text emits nothing, so callers can pass optional hints without checking
        // them.
        if (text == null || text.length() == 0) return;
        Bridge.text(text, modifier, ThemePalette.compose(color), size, new FontWeight(weight), AcornFonts.INSTANCE.getSans(), 0f, 2, true, lines, 0, c, 0, 0);
    }

    /**
     * Окно не подстраивается под клавиатуру ({@code SOFT_INPUT_ADJUST_NOTHING}).
     * Высота клавиатуры берётся из вставок окна и сохраняется в {@link #LIFT},
     * по ней экран сам поднимает панель ввода. Слушатель ставится один раз на окно.
     */
    private static void keepWindowStill(Activity activity) {
        // Without an activity there is no window to set up, and LIFT keeps its last value.
        if (activity == null) return;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Each window gets the listener once; a window made anew, as after rotation, gets its own.
        if (hooked.get() == activity.getWindow().getDecorView()) return;
        hooked = new WeakReference<>(activity.getWindow().getDecorView());
        activity.getWindow().getDecorView()
                .setOnApplyWindowInsetsListener((v, insets) -> {
                    int h = 0;
                    // Below API 30 h stays 0, so the bar is never lifted.
                    if (Build.VERSION.SDK_INT >= 30) {
                        // Чистая клавиатура, без полосы навигации.
                        int ime = insets.getInsets(WindowInsets.Type.ime()).bottom
                                - insets.getInsets(WindowInsets.Type.navigationBars()).bottom;
                        // Минус высота нижней панели вкладок.
                        h = Math.max(0, ime - Math.round(
                                v.getResources().getDisplayMetrics().density * TAB_DP));
                    }
                    // Example: an ime inset of 900 px and a navigation inset of 63 px at density
                    // 2.625 give 837 − 168 = 669 px. A keyboard shorter than the tab bar gives 0.
                    int next = h;
                    // The state write is posted to the view's queue and skipped when the value is
                    // unchanged, so repeated equal insets cause no recomposition.
                    v.post(() -> {
                        if (!Integer.valueOf(next).equals(LIFT.getValue())) LIFT.setValue(next);
                    });
                    // After the height is recorded, the insets still go through the view's default
                    // handling.
                    return v.onApplyWindowInsets(insets);
                });
    }

    /**
     * Walks the ContextWrapper chain from the composition's context until it reaches an Activity.
     * Returns null if the chain ends without one.
     */
    private static Activity activity(Composer c) {
        Object context = c.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        Context current = context instanceof Context ? (Context) context : null;
        while (current instanceof ContextWrapper
                && !(current instanceof Activity)) {
            current = ((ContextWrapper) current).getBaseContext();
        }
        return current instanceof Activity ? (Activity) current : null;
    }

    /**
     * Returns the application object only when it is a DubnaApp, otherwise null.
     */
    private static DubnaApp app(Composer c) {
        Object context = c.consume(AndroidCompositionLocals_androidKt.getLocalContext());
        if (!(context instanceof Context)) return null;
        Object app = ((Context) context).getApplicationContext();
        return app instanceof DubnaApp ? (DubnaApp) app : null;
    }

    /** Перезапуск группы компоновки: экран вызывается заново. */
    static final class Restart implements Function2 {
        /**
         * Keeping the same back callback means a restart composes the screen as the first call
         * did.
         */
        private final Function0 onBack;
        Restart(Function0 onBack) { this.onBack = onBack; }

        @Override
        public Object invoke(Object c, Object flags) {
            // The flags are ignored; screen() is called directly with the composer the restart
            // supplies.
            screen(onBack, (Composer) c);
            return Unit.INSTANCE;
        }
    }
}
