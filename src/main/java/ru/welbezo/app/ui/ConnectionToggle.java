/*
 * Switch callback that applies a connection setting through ConnectionControls and then bumps an
 * Integer tick state so readers recompose. Each new instance also publishes its tick to a static
 * slot that poke() can increment from anywhere.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import android.content.Context;

import ru.welbezo.app.chrome.ConnectionControls;

public final class ConnectionToggle implements Function1<Object, Unit> {
    private final Context context;
    private final int mode;
    private final MutableState tick;

    /**
     * Overwritten by every constructor call, so poke() only affects the tick of the most recently
     * created toggle.
     */
    private static MutableState refreshTick;

    public ConnectionToggle(Context context, int mode, MutableState tick) {
        this.context = context;
        this.mode = mode;
        this.tick = tick;
        refreshTick = tick;
    }

    public static void poke() {
        MutableState current = refreshTick;
        if (current != null) {
            // Assumes the state holds an Integer, e.g. 3 becomes 4; a null value here throws
            // NullPointerException.
            current.setValue(((Integer) current.getValue()).intValue() + 1);
        }
    }

    @Override
    public final Unit invoke(Object on) {
        ConnectionControls.apply(context, mode, ((Boolean) on).booleanValue());
        tick.setValue(((Integer) tick.getValue()).intValue() + 1);
        return Unit.INSTANCE;
    }
}
