package ru.welbezo.app.ui;

/**
 * Routes one changed value into a single state holder. Kinds 0, 2, 3 and 4 expect a String and
 * kind 1 a Boolean. Any other kind goes to onDraftChanged.
 */
public final class StringActionLambda implements b2.c_2 {
    public final int kind;
    public final O.e0_2 state;

    public StringActionLambda(O.e0_2 value, int kind) {
        this.kind = kind;
        this.state = value;
    }

    @Override
    public Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return LoginScreenKt$LoginScreen$2.onLoginTextChanged(this.state, (String) value);
            case 1:
                boolean visible = ((Boolean) value).booleanValue();
                return LoginScreenKt$LoginScreen$2.onVisibilityChanged(this.state, visible);
            case 2:
                return ExcludeAppsScreenKt.setSearchQuery(this.state, (String) value);
            case 3:
                return SupportScreenKt.onReplyChanged(this.state, (String) value);
            case 4:
                return SupportScreenKt.onSubjectChanged(this.state, (String) value);
            default:
                return SupportScreenKt.onDraftChanged(this.state, (String) value);
        }
    }
}
