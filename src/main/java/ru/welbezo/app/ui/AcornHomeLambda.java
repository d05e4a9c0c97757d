package ru.welbezo.app.ui;

import O.m_2;

import a0.o_2;

import b2.e_2;

// Перезапуск компонуемой подписи: из AcornComponents (вид 0) или с главного экрана.
public final class AcornHomeLambda implements e_2 {
    /**
     * Both branches pass the same fields in the same order. Only the target function differs.
     */
    @Override
    public final Object invoke(Object o1, Object o2) {
        switch (this.kind) {
            case 0: {
                m_2 composer = (m_2) o1;
                int intValue = (Integer) o2;
                String label = this.label;
                long color = this.color;
                o_2 modifier = this.modifier;
                return AcornComponentsKt.acornLabelRestart(label, color, this.size, modifier, this.changed, this.defaults, composer, intValue);
            }
            default: {
                m_2 composer = (m_2) o1;
                int intValue = (Integer) o2;
                return HomeScreenKt.homeLabelRestart(this.label, this.color, this.size, this.modifier, this.changed, this.defaults, composer, intValue);
            }
        }
    }

    /**
     * The parameter order picks the kind: size before modifier gives kind 1 (home screen).
     * Swapping the float and modifier arguments at a call site silently selects the other
     * constructor and target.
     */
    public AcornHomeLambda(String label, long color, float size, o_2 modifier, int changed, int defaults) {
        this.kind = 1;
        this.label = label;
        this.color = color;
        this.size = size;
        this.modifier = modifier;
        this.changed = changed;
        this.defaults = defaults;
    }

    /**
     * Modifier before size gives kind 0 (AcornComponents).
     */
    public AcornHomeLambda(String label, long color, o_2 modifier, float size, int changed, int defaults) {
        this.kind = 0;
        this.label = label;
        this.color = color;
        this.modifier = modifier;
        this.size = size;
        this.changed = changed;
        this.defaults = defaults;
    }

    public final int kind;
    public final String label;
    public final long color;
    public final float size;
    public final o_2 modifier;
    public final int changed;
    public final int defaults;
}
