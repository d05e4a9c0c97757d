package ru.welbezo.app.ui;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.lifecycle.Lifecycle;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;

import ru.welbezo.app.DubnaApp;

/**
 * The field names fit kind 0 only. Kind 1 keeps an androidx.lifecycle.p_2 in context, an r2.c_2 in
 * host and an O.e0_2 in store.
 */
public final class SettingsLifecycleLambda implements Function1 {
    public final int kind;
    public final Object context;
    public final Object host;
    public final Object store;
    public final MutableState state;
    public final DubnaApp app;

    /**
     * Always kind 1. store and state are both O.e0_2, so swapping them here would compile
     * unnoticed.
     */
    public SettingsLifecycleLambda(
        Lifecycle context,
        CoroutineScope host,
        DubnaApp app,
        MutableState state,
        MutableState store
    ) {
        this.kind = 1;
        this.context = context;
        this.host = host;
        this.app = app;
        this.state = state;
        this.store = store;
    }

    /**
     * Always kind 0.
     */
    public SettingsLifecycleLambda(
        Context context,
        ActivityResultLauncher host,
        CoroutineScope store,
        MutableState state,
        DubnaApp app
    ) {
        this.kind = 0;
        this.context = context;
        this.host = host;
        this.store = store;
        this.state = state;
        this.app = app;
    }

    @Override
    public Object invoke(Object input) {
        switch (this.kind) {
            case 0:
                // Kind 0 expects a Boolean input. Kind 1 instead passes its input on, cast to
                // O.I_2.
                boolean enabled = ((Boolean) input).booleanValue();
                if (enabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ((ActivityResultLauncher) this.host).launch(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    BuildersKt.launch((CoroutineScope) this.store, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> NotificationPermissionKt.applyNotificationPermission(
                        this.app, enabled, (Context) this.context, this.state, c));
                }
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
