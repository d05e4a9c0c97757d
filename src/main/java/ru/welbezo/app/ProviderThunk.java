/*
 * Holds its target as an Object, and invoke casts it to the type its variant requires.
 */
package ru.welbezo.app;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Provider lambda over a captured MainActivity or ApiClient, selected by variant.
public final class ProviderThunk implements Function0 {
   public final int variant;
   public final Object target;

   @Override
   public final Object invoke() {
      // Variant 0 needs a MainActivity and returns Unit. Any other variant needs an ApiClient and
      // returns its refresh-origin value. A mismatched target throws ClassCastException.
      switch(this.variant) {
      case 0:
         ((MainActivity)this.target).getBillingDestination().setValue(null);
         return Unit.INSTANCE;
      default:
         return ((ApiClient)this.target).getRefreshOriginHttp();
      }
   }

   public ProviderThunk(int variant, Object target) {
      this.variant = variant;
      this.target = target;
   }
}
