package ru.welbezo.app;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

import kotlinx.coroutines.CoroutineScope;

// Side-effect lambda captured inside the root composable, selected by variant.
public final class RootScreenThunk implements Function0 {
   public final int variant;
   public final CoroutineScope scope;
   public final DubnaApp app;
   public final Object extra;

   @Override
   public final Object invoke() {
      // extra is a state for variants 0 and 1 and a callback otherwise.
      switch(this.variant) {
      case 0:
         return MainActivityKt.launchOnboardingDone(scope, app, (MutableState)extra);
      case 1:
         return MainActivityKt.launchVpnConsentAccepted(scope, app, (MutableState)extra);
      default:
         return MainActivityKt.launchSessionExpiry(scope, app, (Function0)extra);
      }
   }

   public RootScreenThunk(CoroutineScope scope, DubnaApp app, Object extra, int variant) {
      this.variant = variant;
      this.scope = scope;
      this.app = app;
      this.extra = extra;
   }
}
