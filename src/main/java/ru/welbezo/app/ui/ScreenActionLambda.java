package ru.welbezo.app.ui;

import android.content.Context;

import org.json.JSONObject;

import ru.welbezo.app.DubnaApp;

/**
 * Kind selects the action and fixes the runtime types of client, arg and extra. Each constructor
 * must set them to match its case, or invoke throws ClassCastException.
 */
public final class ScreenActionLambda implements b2.a_2 {
    public final Object arg;
    public final m2.x_2 client;
    public final O.e0_2 state;
    public final DubnaApp app;
    public final Object extra;
    public final int kind;

    /**
     * For kinds 0 to 2, arg must be a CardRow, a JSONObject or a ShopRow respectively.
     */
    public ScreenActionLambda(m2.x_2 client, DubnaApp app, Object arg, O.e0_2 state, O.e0_2 extra, int kind) {
        this.kind = kind;
        this.client = client;
        this.app = app;
        this.arg = arg;
        this.state = state;
        this.extra = extra;
    }

    /**
     * Always kind 3: the language option, with the Context held in extra.
     */
    public ScreenActionLambda(String arg, m2.x_2 client, O.e0_2 state, DubnaApp app, Context context) {
        this.kind = 3;
        this.arg = arg;
        this.client = client;
        this.state = state;
        this.app = app;
        this.extra = context;
    }

    /**
     * Always kind 4. The client is cast back to r2.c_2 in invoke.
     */
    public ScreenActionLambda(r2.c_2 client, ThreadRow arg, O.e0_2 state, DubnaApp app, O.e0_2 extra) {
        this.kind = 4;
        this.client = client;
        this.arg = arg;
        this.state = state;
        this.app = app;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: return GameScreenKt$CardsTab$2$1$1.launchUpgrade(client, app, (CardRow) arg, state, (O.e0_2) extra);
            case 1: return GameScreenKt$QuestsTab$2$1$1.launchClaimQuest(client, app, (JSONObject) arg, state, (O.e0_2) extra);
            case 2: return GameScreenKt$ShopTab$2$2$1.onPurchaseClick(client, app, (ShopRow) arg, state, (O.e0_2) extra);
            case 3: return LanguageScreenKt$LanguageScreen$2$1.onOptionSelected((String) arg, client, state, app, (Context) extra);
            default: return SupportScreenKt.launchOpenThread((r2.c_2) client, (ThreadRow) arg, state, app, (O.e0_2) extra);
        }
    }
}
