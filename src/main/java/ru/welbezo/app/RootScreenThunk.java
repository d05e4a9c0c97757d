package ru.welbezo.app;

import O.e0_2;

import b2.Function0;

import m2.x_2;

// Side-effect lambda captured inside the root composable, selected by variant.
public final class RootScreenThunk implements Function0 {
   public final int variant;
   public final x_2 scope;
   public final DubnaApp app;
   public final Object extra;

   @Override
   public final Object invoke() {
      // extra is a state for variants 0 and 1 and a callback otherwise. The default branch also
      // casts scope to r2.c_2.
      switch(this.variant) {
      case 0:
         return MainActivityKt$Root$2$1.launchOnboardingDone(scope, app, (e0_2)extra);
      case 1:
         return MainActivityKt$Root$2$1.launchVpnConsentAccepted(scope, app, (e0_2)extra);
      default:
         return MainActivityKt.launchSessionExpiry((r2.c_2)scope, app, (Function0)extra);
      }
   }

   public RootScreenThunk(x_2 scope, DubnaApp app, Object extra, int variant) {
      this.variant = variant;
      this.scope = scope;
      this.app = app;
      this.extra = extra;
   }
}
