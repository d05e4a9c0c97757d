/*
 * Maps an int kind, fixed at construction, to one of twenty-two small callbacks (0 to 21) so that
 * one class serves many screen lambdas. Most kinds attach a test tag or content description to a
 * semantics receiver and return Unit. A few return a value computed from the input, and some
 * ignore the input entirely. The kind is the only state.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import kotlin.Unit;

import ru.welbezo.app.vpn.ConnectionTrace;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;
import kotlin.jvm.functions.Function1;

/** One-argument lambda that forwards to the screen callback picked by {@code kind}. */
public final class ScreenLambda implements Function1 {
    public final int kind;

    public ScreenLambda(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object input) {
        // Each branch casts the argument to the type its target expects. Kinds 0 and 2 need a
        // Long, kind 1 an ExcludeAppRow, and all others a SemanticsPropertyReceiver. A mismatched argument throws
        // ClassCastException.
        switch (this.kind) {
            // Returns the boxed Long unchanged; null passes the cast and is returned as null.
            case 0:
                return (Long) input;
            // Yields the row's package name, so this kind maps each row to a string.
            case 1:
                return ((ExcludeAppRow) input).getPackageName();
            // Ignores the input and records a trace mark, so any argument, even null, is accepted.
            case 2:
                ConnectionTrace.INSTANCE.mark("T7_ui_connected"); return Unit.INSTANCE;
            // Kinds 3, 4, 6 and 7 differ only in the tag string, so renaming a tag breaks any
            // lookup by that tag.
            case 3:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "auth_email"); return Unit.INSTANCE;
            case 4:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "auth_code"); return Unit.INSTANCE;
            // Kinds 5, 8 and 17 do nothing and never cast, so any argument is accepted.
            case 5:
                return Unit.INSTANCE;
            case 6:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "auth_remember"); return Unit.INSTANCE;
            case 7:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "auth_resend"); return Unit.INSTANCE;
            case 8:
                return Unit.INSTANCE;
            // Leaves the choice of semantics to the profile screen helper.
            case 9:
                ProfileScreenKt.applyAccountSemantics((SemanticsPropertyReceiver) input); return Unit.INSTANCE;
            case 10:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "settings_open_plans"); return Unit.INSTANCE;
            // Kinds 11, 18 and 19 set a content description rather than a test tag, so
            // accessibility services can read these strings.
            case 11:
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) input, "app_version"); return Unit.INSTANCE;
            // Kinds 12, 13 and 16 return the helper's own result instead of Unit.
            case 12:
                return AcornComponentsKt.accountDangerFieldSemantics((SemanticsPropertyReceiver) input);
            case 13:
                return AcornComponentsKt.appVersionLabelSemantics((SemanticsPropertyReceiver) input);
            case 14:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "split_mode_hint"); return Unit.INSTANCE;
            case 15:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "settings_split_search"); return Unit.INSTANCE;
            case 16:
                return KitComponentsKt.kitCodeFieldSemantics((SemanticsPropertyReceiver) input);
            case 17:
                return Unit.INSTANCE;
            case 18:
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) input, "terms_privacy_link"); return Unit.INSTANCE;
            case 19:
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) input, "terms_full_link"); return Unit.INSTANCE;
            case 20:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "vpn_consent_check"); return Unit.INSTANCE;
            case 21:
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "vpn_consent_privacy"); return Unit.INSTANCE;
            // Any kind outside 0 to 21 lands here and acts as a no-op.
            default:
                return Unit.INSTANCE;
        }
    }
}
