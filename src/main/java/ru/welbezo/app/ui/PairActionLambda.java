package ru.welbezo.app.ui;

/**
 * first and second change type with kind: PlanCard and O.e0_2, b2.c_2 and AcornTab, p0.a_2 and
 * b2.a_2, or b2.a_2 and O.c0_2.
 */
public final class PairActionLambda implements b2.a_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * kind sits between the two values in this parameter list.
     */
    public PairActionLambda(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public Object invoke() {
        switch (this.kind) {
            case 0:
                return PlansScreenKt.selectPlanCard((PlanCard) this.first, (O.e0_2) this.second);
            case 1:
                return AcornComponentsKt.invokeDockPillSelect((b2.c_2) this.first, (AcornTab) this.second);
            case 2:
                return AcornConnectionControlKt.handleConnectClick((p0.a_2) this.first, (b2.a_2) this.second);
            default:
                return OnboardingScreenKt.onNextClicked((b2.a_2) this.first, (O.c0_2) this.second);
        }
    }
}
