package ru.welbezo.app;

import O.e0_2;

import b2.Function0;

// Panel navigation lambda over three captured states, selected by variant.
public final class MainActivityPanelThunk implements Function0 {
   public final int variant;
   public final e0_2 firstState;
   public final e0_2 secondState;
   public final e0_2 thirdState;

   @Override
   public final Object invoke() {
      // Variants 0 to 3 open the security, support, terms and traffic panels. Any other value
      // opens the exclude-apps panel.
      switch(this.variant) {
      case 0:
         return MainActivityKt.openSecurityPanel(firstState, secondState, thirdState);
      case 1:
         return MainActivityKt.openSupportPanel(firstState, secondState, thirdState);
      case 2:
         return MainActivityKt.openTermsPanel(firstState, secondState, thirdState);
      case 3:
         return MainActivityKt.openTrafficPanel(firstState, secondState, thirdState);
      default:
         return MainActivityKt.openExcludeAppsPanel(firstState, secondState, thirdState);
      }
   }

   /**
    * All three states reach every panel function in this same order. The variant comes last here.
    */
   public MainActivityPanelThunk(e0_2 firstState, e0_2 secondState, e0_2 thirdState, int variant) {
      this.variant = variant;
      this.firstState = firstState;
      this.secondState = secondState;
      this.thirdState = thirdState;
   }
}
