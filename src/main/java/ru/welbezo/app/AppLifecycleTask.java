/*
 * Adapts a DubnaApp and a variant code into a Runnable, so either app call can be passed to
 * anything that accepts one.
 */
package ru.welbezo.app;

// Runs one of two DubnaApp tasks, selected by variant.
public final class AppLifecycleTask implements Runnable {
   public final int variant;
   public final DubnaApp app;

   @Override
   public final void run() {
      // Only 0 selects warmUp; every other value, negatives included, falls through to
      // prefetchConfigs.
      switch(this.variant) {
      case 0:
         app.warmUp();
         return;
      default:
         app.prefetchConfigs();
         return;
      }
   }

   public AppLifecycleTask(DubnaApp app, int variant) {
      this.variant = variant;
      this.app = app;
   }
}
