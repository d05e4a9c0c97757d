/*
 * Stores a text, two Object slots, a callback and changed flags, and on invoke calls MainTabs or
 * SettingsLinkRow with the composer it receives. Each typed constructor fixes the variant, so the
 * casts in invoke line up with what was stored. The flags passed on come from the stored changed
 * value with bit 1 set, rather than from the second invoke argument.
 */
package ru.welbezo.app;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ru.welbezo.app.ui.SettingsScreenKt;

// Forwards a composer and flags, with the captured arguments, to one of two composables selected by variant.
public final class ScreenContentLambda implements Function2 {
   public final int variant;
   public final String text;
   public final Object first;
   public final Object second;
   public final Function0 callback;
   public final int changed;

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      // Only 0 selects MainTabs. Every other variant, which the constructors limit to 1, selects
      // SettingsLinkRow.
      switch(this.variant) {
      case 0: {
         Composer composer = (Composer)composerArg;
         // MainTabs takes callback before text, so the argument order differs from the field
         // order.
         MainActivityKt.MainTabs((DubnaApp)first, callback, text, (Function0)second, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
         return Unit.INSTANCE;
      }
      default: {
         Composer composer = (Composer)composerArg;
         SettingsScreenKt.SettingsLinkRow(text, (String)first, (String)second, callback, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
         return Unit.INSTANCE;
      }
      }
   }

   /**
    * Variant 1: first and second hold Strings, which invoke casts back and passes after text.
    */
   public ScreenContentLambda(String text, String first, String second, Function0 callback, int changed) {
      this.variant = 1;
      this.text = text;
      this.first = first;
      this.second = second;
      this.callback = callback;
      this.changed = changed;
   }

   /**
    * Variant 0: first is the DubnaApp and second a Function0, matching the casts in the MainTabs
    * branch.
    */
   public ScreenContentLambda(DubnaApp first, Function0 callback, String text, Function0 second, int changed) {
      this.variant = 0;
      this.first = first;
      this.callback = callback;
      this.text = text;
      this.second = second;
      this.changed = changed;
   }
}
