/*
 * Composable settings row, drawn with AcornSettingsNav inside a restart group, that opens the
 * speed test activity on tap. The click lambda captures the given context. Restart replays row
 * with the same context and modifier whenever Compose recomposes that scope.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.Composer;

import androidx.compose.runtime.ScopeUpdateScope;

import kotlin.Unit;

import androidx.compose.ui.Modifier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ru.welbezo.app.R;

/** Settings row that opens the speed test screen. */
public final class SpeedSettings {
    /**
     * DEFAULTS and CHANGED are passed unchanged as AcornSettingsNav's two trailing int arguments.
     */
    private static final int DEFAULTS = 32;
    private static final int CHANGED = 24576;
    private static final int ROW_GROUP = 1511918881;
    private SpeedSettings() {}

    public static void row(Composer caller, Context context, Modifier modifier) {
        Composer composer = caller.startRestartGroup(ROW_GROUP);
        Function0 open = new Function0() {
            @Override public Object invoke() {
                Intent intent = new Intent();
                // The target is named by class string, so the activity class needs no import here.
                intent.setClassName(context, "ru.welbezo.app.chrome.SpeedActivity");
                // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
                // context that is not an Activity, such as an application context.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return Unit.INSTANCE;
            }
        };
        AcornComponentsKt.AcornSettingsNav(UiStrings.t("Замер скорости"), UiStrings.t("Скачать и отдать"), open, R.drawable.ic_ni_speed, "settings_speed", null, composer, CHANGED, DEFAULTS);
        ScopeUpdateScope scope = composer.endRestartGroup();
        if (scope != null) {
            scope.updateScope(new Restart(context, modifier));
        }
    }

    static final class Restart implements Function2 {
        private final Context context;
        private final Modifier modifier;
        Restart(Context context, Modifier modifier) {
            this.context = context;
            this.modifier = modifier;
        }
        @Override public Object invoke(Object composer, Object changed) {
            row((Composer) composer, this.context, this.modifier);
            return Unit.INSTANCE;
        }
    }
}
