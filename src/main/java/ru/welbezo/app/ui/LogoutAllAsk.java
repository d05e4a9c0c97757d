/*
 * Action that builds, in plain Android views, a confirmation dialog for logging out of all
 * accounts and shows it. Each call creates a new dialog with the message above a row of Cancel and
 * Logout buttons, colored from ThemePalette. Only the Logout button runs the stored confirm
 * action, after dismissing the dialog.
 */
package ru.welbezo.app.ui;

import kotlin.Unit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

public final class LogoutAllAsk implements Function0<Unit> {
    private final Context context;
    private final Function0 confirm;

    public LogoutAllAsk(Context context, Function0 confirm) {
        this.context = context;
        this.confirm = confirm;
    }

    @Override
    public Unit invoke() {
        float density = context.getResources().getDisplayMetrics().density;
        // Padding and gap are given in dp and turned into pixels; at density 2.625, 24 × 2.625 =
        // 63 and 12 × 2.625 = 31.5 rounds to 32.
        int pad = Math.round(24f * density);
        int gap = Math.round(density * 12f);
        int surface = ThemePalette.surface();
        int text = ThemePalette.text();
        int secondary = ThemePalette.accent();
        int onSecondary = ThemePalette.onAccent();
        LinearLayout root = new LinearLayout(this.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, gap);
        root.setBackgroundColor(surface);
        TextView body = new TextView(this.context);
        body.setText(UiStrings.t("Вы точно хотите выйти из всех аккаунтов?"));
        body.setTextColor(text);
        body.setTextSize(18f);
        root.addView(body);
        LinearLayout actions = new LinearLayout(this.context);
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(8388613);
        LinearLayout.LayoutParams actionsLp = new LinearLayout.LayoutParams(-1, -2);
        actionsLp.topMargin = gap;
        actions.setLayoutParams(actionsLp);
        Button cancel = button(UiStrings.t("Отмена"), text, surface);
        Button logout = button(UiStrings.t("Выйти"), onSecondary, secondary);
        // Only the Logout button gets a left margin, which spaces it from Cancel by one gap.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.leftMargin = gap;
        logout.setLayoutParams(lp);
        actions.addView(cancel);
        actions.addView(logout);
        root.addView(actions);
        Dialog dialog = new Dialog(this.context);
        dialog.setContentView(root);
        // Cancelable, so the back key closes the dialog without running confirm.
        dialog.setCancelable(true);
        // The window background is set only when the dialog has a window, matching the root's
        // surface color.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(surface));
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before confirm runs, so it is gone even if confirm
                // throws.
                dialog.dismiss();
                confirm.invoke();
            }
        });
        dialog.show();
        return Unit.INSTANCE;
    }

    private Button button(String label, int textColor, int backgroundColor) {
        Button b = new Button(this.context);
        b.setText(label);
        b.setAllCaps(false);
        b.setTextColor(textColor);
        b.setBackgroundColor(backgroundColor);
        return b;
    }
}
