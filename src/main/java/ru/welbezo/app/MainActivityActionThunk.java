package ru.welbezo.app;

import O.e0_2;

import b2.Function0;

// Navigation lambda over one captured state, selected by variant.
public final class MainActivityActionThunk implements Function0 {
   public final int variant;
   public final e0_2 state;

   @Override
   public final Object invoke() {
      // Callers pass these numbers, so renumbering changes behaviour. 0 and 1 gate to main or
      // login, 2 to 8 open screens, 9 to 11 close security, support and terms, and any other value
      // closes settings.
      switch(this.variant) {
      case 0:
         return MainActivityKt$Root$2$1.gateToMain(state);
      case 1:
         return MainActivityKt$Root$2$1.gateToLogin(state);
      case 2:
         return MainActivityKt.goToTraffic(state);
      case 3:
         return MainActivityKt.goToSupport(state);
      case 4:
         return MainActivityKt.goToSecurity(state);
      case 5:
         return MainActivityKt.goToTerms(state);
      case 6:
         return MainActivityKt.goToSettings(state);
      case 7:
         return MainActivityKt.goToLanguage(state);
      case 8:
         return MainActivityKt.goToExcludeApps(state);
      case 9:
         return MainActivityKt.closeSecurity(state);
      case 10:
         return MainActivityKt.closeSupport(state);
      case 11:
         return MainActivityKt.closeTerms(state);
      default:
         return MainActivityKt.closeSettings(state);
      }
   }

   public MainActivityActionThunk(e0_2 state, int variant) {
      this.variant = variant;
      this.state = state;
   }
}
