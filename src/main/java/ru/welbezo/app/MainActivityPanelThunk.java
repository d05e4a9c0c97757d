/*
 * Writes a Dest chosen by variant into firstState when invoked. All three states are captured at
 * construction and held for the lifetime of the instance.
 */
package ru.welbezo.app;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Panel navigation lambda over three captured states, selected by variant.
public final class MainActivityPanelThunk implements Function0 {
   public final int variant;
   public final MutableState firstState;
   public final MutableState secondState;
   public final MutableState thirdState;

   @Override
   public final Object invoke() {
      // 0 is Security, 1 is Support, 2 is Terms and 3 is Traffic; any other value, negatives
      // included, selects ExcludeApps.
      switch(this.variant) {
      case 0:
         firstState.setValue(Dest.Security);
         break;
      case 1:
         firstState.setValue(Dest.Support);
         break;
      case 2:
         firstState.setValue(Dest.Terms);
         break;
      case 3:
         firstState.setValue(Dest.Traffic);
         break;
      default:
         firstState.setValue(Dest.ExcludeApps);
      }
      return Unit.INSTANCE;
   }

   public MainActivityPanelThunk(MutableState firstState, MutableState secondState, MutableState thirdState, int variant) {
      this.variant = variant;
      this.firstState = firstState;
      this.secondState = secondState;
      this.thirdState = thirdState;
   }
}
