package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.e_2;

// Перезапуск компонуемых функций с модификатором: индикатор состояния, контейнер, кнопка, подпись.
public final class AcornStateLambda implements e_2 {
    /**
     * content is cast per kind: VpnUiState for 0, a two-argument lambda for 1, a handler for 2,
     * and String for any other kind. A mismatch fails with ClassCastException only at invoke time.
     */
    @Override
    public final Object invoke(Object o1, Object o2) {
        switch (this.kind) {
            case 0: {
                m_2 composer = (m_2) o1;
                int intValue = (Integer) o2;
                return AcornComponentsKt.stateIndicatorRestart((VpnUiState) this.content, this.modifier, this.changed, this.defaults, composer, intValue);
            }
            case 1: {
                m_2 composer = (m_2) o1;
                int intValue = (Integer) o2;
                return AcornComponentsKt.containerRestart(this.modifier, (e_2) this.content, this.changed, this.defaults, composer, intValue);
            }
            case 2: {
                m_2 composer = (m_2) o1;
                int intValue = (Integer) o2;
                return KitComponentsKt.actionButtonRestart((b2.a_2) this.content, this.modifier, this.changed, this.defaults, composer, intValue);
            }
            default: {
                m_2 composer = (m_2) o1;
                int intValue = (Integer) o2;
                return KitComponentsKt.captionRestart((String) this.content, this.modifier, this.changed, this.defaults, composer, intValue);
            }
        }
    }

    /**
     * This overload always sets kind 1 (container). The other constructor is needed for kinds 0, 2
     * and 3.
     */
    public AcornStateLambda(o_2 modifier, e_2 content, int changed, int defaults) {
        this.kind = 1;
        this.modifier = modifier;
        this.content = content;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * General constructor. Kind and the runtime type of content must agree as listed in invoke.
     */
    public AcornStateLambda(Object content, o_2 modifier, int changed, int defaults, int kind) {
        this.kind = kind;
        this.content = content;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    public final int kind;
    public final o_2 modifier;
    public final Object content;
    public final int changed;
    public final int defaults;
}
