/*
 * Each instance writes one fixed value into a captured MutableState when invoked, so readers of
 * that state see the new destination. Instances differ only in variant. Variants 0 and 1 store
 * Gate values and all other variants store Dest values.
 */
package ru.welbezo.app;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Navigation lambda over one captured state, selected by variant.
public final class MainActivityActionThunk implements Function0 {
   public final int variant;
   public final MutableState state;

   @Override
   public final Object invoke() {
      // Variants 6, 9, 10 and 11 all set Dest.Settings, and any value above 11 or below 0 sets
      // Dest.Home.
      switch(this.variant) {
      case 0:
         state.setValue(Gate.Main);
         break;
      case 1:
         state.setValue(Gate.Login);
         break;
      case 2:
         state.setValue(Dest.Traffic);
         break;
      case 3:
         state.setValue(Dest.Support);
         break;
      case 4:
         state.setValue(Dest.Security);
         break;
      case 5:
         state.setValue(Dest.Terms);
         break;
      case 6:
         state.setValue(Dest.Settings);
         break;
      case 7:
         state.setValue(Dest.Language);
         break;
      case 8:
         state.setValue(Dest.ExcludeApps);
         break;
      case 9:
         state.setValue(Dest.Settings);
         break;
      case 10:
         state.setValue(Dest.Settings);
         break;
      case 11:
         state.setValue(Dest.Settings);
         break;
      default:
         state.setValue(Dest.Home);
      }
      // Always returns Unit; the state write is the only effect.
      return Unit.INSTANCE;
   }

   public MainActivityActionThunk(MutableState state, int variant) {
      this.variant = variant;
      this.state = state;
   }
}
