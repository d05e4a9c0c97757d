package ru.welbezo.app.ui;

import androidx.compose.runtime.RecomposeScopeImplKt;
import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function2;

// Перезапуск компонуемой функции с семью обработчиками: панель из KitComponents или экран настроек.
public final class DualScreenLambda implements Function2 {
    /**
     * Kind 0 replays the actions panel, and any other value replays the settings screen. Both get
     * the seven handlers in the same order, plus changed. For kind 0, flags must be an Integer,
     * or unboxing fails.
     */
    @Override
    public final Object invoke(Object composer, Object flags) {
        switch (this.kind) {
            case 0: {
                Composer c = (Composer) composer;
                int intValue = (Integer) flags;
                return KitComponentsKt.actionsPanelRestart(this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.fifthAction, this.sixthAction, this.seventhAction, this.changed, c, intValue);
            }
            default: {
                Composer c = (Composer) composer;
                SettingsScreenKt.SettingsScreen(this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.fifthAction, this.sixthAction, this.seventhAction, c, RecomposeScopeImplKt.updateChangedFlags(this.changed | 1));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Handlers are stored as given, and null is not rejected here.
     */
    public DualScreenLambda(Function0 firstAction, Function0 secondAction, Function0 thirdAction, Function0 fourthAction, Function0 fifthAction, Function0 sixthAction, Function0 seventhAction, int changed, int kind) {
        this.kind = kind;
        this.firstAction = firstAction;
        this.secondAction = secondAction;
        this.thirdAction = thirdAction;
        this.fourthAction = fourthAction;
        this.fifthAction = fifthAction;
        this.sixthAction = sixthAction;
        this.seventhAction = seventhAction;
        this.changed = changed;
    }

    public final int kind;
    public final Function0 firstAction;
    public final Function0 secondAction;
    public final Function0 thirdAction;
    public final Function0 fourthAction;
    public final Function0 fifthAction;
    public final Function0 sixthAction;
    public final Function0 seventhAction;
    public final int changed;
}
