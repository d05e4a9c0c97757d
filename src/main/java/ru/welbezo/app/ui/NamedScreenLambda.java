/*
 * Acts as a one-argument lambda carrying a captured string, used for semantics blocks and for one
 * application filter. Kind picks the action: set a test tag, plain or prefixed; set a content
 * description; do nothing; delegate to a per-component semantics helper; or compare a package
 * name. The input is cast according to kind. The result is Unit for the cases that act directly, a
 * Boolean for the filter, and the helper's return value otherwise.
 */
package ru.welbezo.app.ui;

import androidx.compose.ui.semantics.SemanticsPropertiesKt;
import kotlin.Unit;

import androidx.compose.ui.semantics.SemanticsPropertyReceiver;

import android.content.pm.ApplicationInfo;

import kotlin.jvm.functions.Function1;

// Одноаргументные лямбды со строкой: настройка семантики элементов и отбор приложения.
public final class NamedScreenLambda implements Function1 {
    /**
     * Kind 11 is the only case whose argument is cast to ApplicationInfo. All the others cast it
     * to SemanticsPropertyReceiver, so pairing a kind with the wrong argument type throws ClassCastException. Any
     * value above 17, or below 0, goes to the traffic gauge.
     */
    @Override
    public final Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                // Prefixes the captured string, so a child of "ru" gives the tag
                // settings_language_ru.
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, "settings_language_" + this.child); return Unit.INSTANCE;
            case 1:
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) input, this.child); return Unit.INSTANCE;
            case 2:
                // Behaves the same as kind 1; the two numbers only let callers keep separate
                // kinds.
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) input, this.child); return Unit.INSTANCE;
            case 3:
                // Reads neither the input nor the captured string, so this kind works as an empty
                // semantics block.
                return Unit.INSTANCE;
            case 4:
                // Kinds 4 to 10 hand the string and receiver to helpers for the components in this
                // package, and kinds 12 to 16 hand them to the kit helpers. Each returns whatever
                // its helper returns.
                return AcornComponentsKt.labelSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 5:
                return AcornComponentsKt.titleSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 6:
                return AcornComponentsKt.captionSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 7:
                return AcornComponentsKt.buttonSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 8:
                return AcornComponentsKt.valueSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 9:
                return AcornComponentsKt.badgeSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 10:
                return AcornComponentsKt.statusSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 11:
                // Returns true for every application whose package name differs from the captured
                // one, so a filter using it drops only that package. equals is called on
                // packageName, so that field must be non-null. A null child never matches, and
                // every application is kept.
                return !((ApplicationInfo) input).packageName.equals(this.child);
            case 12:
                return KitComponentsKt.rowSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 13:
                return KitComponentsKt.titleSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 14:
                return KitComponentsKt.chipSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 15:
                return KitComponentsKt.captionSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 16:
                return KitComponentsKt.buttonSemantics(this.child, (SemanticsPropertyReceiver) input);
            case 17:
                // Unlike kind 0, this kind uses the captured string as the tag with no prefix.
                SemanticsPropertiesKt.setTestTag((SemanticsPropertyReceiver) input, this.child); return Unit.INSTANCE;
            default:
                // Every kind not listed, including negatives and values past 17, sets the content
                // description as kinds 1 and 2 do.
                SemanticsPropertiesKt.setContentDescription((SemanticsPropertyReceiver) input, this.child); return Unit.INSTANCE;
        }
    }

    public NamedScreenLambda(String child, int kind) {
        this.kind = kind;
        this.child = child;
    }

    public final int kind;
    public final String child;
}
