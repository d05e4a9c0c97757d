package ru.welbezo.app;

import b2.Function0;

// State factory lambda for MainActivityKt, selected by variant.
public final class MainActivityThunk implements Function0 {
   public final int variant;

   @Override
   public final Object invoke() {
      // Variant 0 builds destination state and 1 builds tab state. Any other value builds a
      // boolean state.
      switch(this.variant) {
      case 0:
         return MainActivityKt.createDestState();
      case 1:
         return MainActivityKt.createTabState();
      default:
         return MainActivityKt.createBooleanState();
      }
   }

   public MainActivityThunk(int variant) {
      this.variant = variant;
   }
}
