/*
 * Stores the arguments of one composable call so it can be replayed later as a Function2 taking a
 * composer. Each replay casts the three Object slots to the types the chosen composable expects,
 * so the constructor must fill the slots in the order that variant reads them. The flags passed on
 * come from the stored changed value, not from the second invoke argument.
 */
package ru.welbezo.app;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;

import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

import ru.welbezo.app.ui.BillingTraffic;
import ru.welbezo.app.ui.DashboardLayout;
import ru.welbezo.app.ui.TrafficScreenKt;
import ru.welbezo.app.ui.VpnDashboardKt;
import ru.welbezo.app.vpn.VpnSessionSnapshot;

// Forwards a composer and flags, with the captured arguments, to one of several composables selected by variant.
public final class ComposableScreenLambda implements Function2 {
   /**
    * Selects the target: 0 is Root, 1 is TrafficScreen, 2 is ExtraTrafficSheet, and any other
    * value is DashboardStatus.
    */
   public final int variant;
   public final Object first;
   public final Object second;
   public final Object third;
   /**
    * Changed-flags bitmask of the captured call; every branch ORs in bit 1 and passes the result
    * through updateChangedFlags.
    */
   public final int changed;

   @Override
   public final Object invoke(Object composerArg, Object flagsArg) {
      switch(this.variant) {
      case 0: {
         Composer composer = (Composer)composerArg;
         // OR-ing 1 sets the lowest bit, so a stored 6 becomes 7 before updateChangedFlags
         // converts it for this call.
         MainActivityKt.Root((DubnaApp)first, (String)second, (Function0)third, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
         return Unit.INSTANCE;
      }
      case 1: {
         Composer composer = (Composer)composerArg;
         // third is passed first, then first and second, which matches how the variant 1
         // constructor fills the slots.
         TrafficScreenKt.TrafficScreen((Function0)third, (Function0)first, (Function0)second, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
         return Unit.INSTANCE;
      }
      case 2: {
         Composer composer = (Composer)composerArg;
         TrafficScreenKt.ExtraTrafficSheet((BillingTraffic)first, (Function0)third, (Function0)second, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
         return Unit.INSTANCE;
      }
      default: {
         Composer composer = (Composer)composerArg;
         // Every variant above 2 lands here, so first, second and third must be the snapshot, the
         // layout and a Modifier.
         VpnDashboardKt.DashboardStatus((VpnSessionSnapshot)first, (DashboardLayout)second, (Modifier)third, composer, RecomposeScopeImplKt.updateChangedFlags(changed | 1));
         return Unit.INSTANCE;
      }
      }
   }

   /**
    * General constructor: the variant given must match the types of the objects, or invoke fails
    * with a ClassCastException.
    */
   public ComposableScreenLambda(Object first, Object second, Object third, int changed, int variant) {
      this.variant = variant;
      this.first = first;
      this.second = second;
      this.third = third;
      this.changed = changed;
   }

   /**
    * Fixes variant 1, placing each lambda in the slot TrafficScreen reads it from.
    */
   public ComposableScreenLambda(Function0 third, Function0 first, Function0 second, int changed) {
      this.variant = 1;
      this.third = third;
      this.first = first;
      this.second = second;
      this.changed = changed;
   }

   /**
    * Fixes variant 2, with the BillingTraffic in first.
    */
   public ComposableScreenLambda(BillingTraffic first, Function0 third, Function0 second, int changed) {
      this.variant = 2;
      this.first = first;
      this.third = third;
      this.second = second;
      this.changed = changed;
   }
}
