package ru.welbezo.app.ui;

import O.m_2;

import b2.e_2;

// Перезапуск компонуемой функции с семью обработчиками: панель из KitComponents или экран настроек.
public final class DualScreenLambda implements e_2 {
    /**
     * Kind 0 replays the actions panel, and any other value replays the settings screen. Both get
     * the seven handlers in the same order, plus changed. The second argument must be an Integer,
     * or unboxing fails.
     */
    @Override
    public final Object invoke(Object o, Object o1) {
        switch (this.kind) {
            case 0: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                return KitComponentsKt.actionsPanelRestart(this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.fifthAction, this.sixthAction, this.seventhAction, this.changed, composer, intValue);
            }
            default: {
                m_2 composer = (m_2) o;
                int intValue = (Integer) o1;
                return SettingsScreenKt.settingsScreenRestart(this.firstAction, this.secondAction, this.thirdAction, this.fourthAction, this.fifthAction, this.sixthAction, this.seventhAction, this.changed, composer, intValue);
            }
        }
    }

    /**
     * Handlers are stored as given, and null is not rejected here.
     */
    public DualScreenLambda(b2.a_2 firstAction, b2.a_2 secondAction, b2.a_2 thirdAction, b2.a_2 fourthAction, b2.a_2 fifthAction, b2.a_2 sixthAction, b2.a_2 seventhAction, int changed, int kind) {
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
    public final b2.a_2 firstAction;
    public final b2.a_2 secondAction;
    public final b2.a_2 thirdAction;
    public final b2.a_2 fourthAction;
    public final b2.a_2 fifthAction;
    public final b2.a_2 sixthAction;
    public final b2.a_2 seventhAction;
    public final int changed;
}
