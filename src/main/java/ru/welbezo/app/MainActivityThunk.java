/*
 * Creates fresh snapshot state holders for MainActivityKt. Each uses structural equality, so
 * writing a value equal to the current one does not count as a change.
 */
package ru.welbezo.app;

import androidx.compose.runtime.SnapshotStateKt;

import kotlin.jvm.functions.Function0;

import ru.welbezo.app.ui.AcornTab;

// State factory lambda for MainActivityKt, selected by variant.
public final class MainActivityThunk implements Function0 {
   public final int variant;

   @Override
   public final Object invoke() {
      // 0 gives a Dest state starting at Home, 1 gives an AcornTab state starting at Vpn, and any
      // other value gives a Boolean state starting false.
      switch(this.variant) {
      case 0:
         return SnapshotStateKt.mutableStateOf(Dest.Home, SnapshotStateKt.structuralEqualityPolicy());
      case 1:
         return SnapshotStateKt.mutableStateOf(AcornTab.Vpn, SnapshotStateKt.structuralEqualityPolicy());
      default:
         return SnapshotStateKt.mutableStateOf(false, SnapshotStateKt.structuralEqualityPolicy());
      }
   }

   public MainActivityThunk(int variant) {
      this.variant = variant;
   }
}
