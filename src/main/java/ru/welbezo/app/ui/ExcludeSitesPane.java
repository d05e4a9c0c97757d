package ru.welbezo.app.ui;

import L.u1_2;

import O.d_2;
import O.l_2;
import O.m_2;
import O.o0_2;

import a0.o_2;

import androidx.compose.foundation.layout.b_2;

import java.util.List;

import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.ui.theme.Acorn;
import ru.welbezo.app.vpn.DirectSites;

import y.j_2;

import z0.i_2;
import z0.n_2;

public final class ExcludeSitesPane {
    private ExcludeSitesPane() {}

    /**
     * Draws the domain field, the add button and one row per visible host. A K() result equal to
     * the empty marker means nothing is stored yet. The new value is stored with e0, so later
     * passes reuse it.
     */
    public static void body(DubnaApp app, b2.a_2 leave, m_2 composer) {
        O.q_2 composer2 = (O.q_2) composer;
        O.W_2 empty = l_2.a;
        O.W_2 policy = O.W_2.i;
        composer2.U(1779499009);
        Object input = composer2.K();
        if (input == empty) {
            input = d_2.K("", policy);
            composer2.e0(input);
        }
        O.e0_2 draft = (O.e0_2) input;
        composer2.p(false);
        composer2.U(1779499010);
        Object hosts = composer2.K();
        if (hosts == empty) {
            // The host list is read from DirectSites only when this slot is first filled. After
            // that, changes show up here only through visible, which the add and remove clicks
            // receive.
            hosts = d_2.K(DirectSites.uiHosts(), policy);
            composer2.e0(hosts);
        }
        O.e0_2 visible = (O.e0_2) hosts;
        composer2.p(false);
        composer2.U(1779499013);
        Object created = composer2.K();
        if (created == empty) {
            created = d_2.K("", policy);
            composer2.e0(created);
        }
        O.e0_2 error = (O.e0_2) created;
        composer2.p(false);
        String value = (String) draft.getValue();
        composer2.U(1779499011);
        Object changed = composer2.K();
        // The callbacks are stored once too. They keep the draft, error, app and leave they were
        // first built with.
        if (changed == empty) {
            changed = new SiteDraftChange(draft, error);
            composer2.e0(changed);
        }
        b2.c_2 update = (b2.c_2) changed;
        composer2.p(false);
        SiteError.line(error, composer2);
        AcornComponentsKt.AcornField_uccbsQc(
                (String) draft.getValue(),
                update,
                UiStrings.t("домен.ру"),
                b_2.f(androidx.compose.foundation.layout.c_2.c(a0.l_2.a, 1f), 0, 8),
                1,
                0,
                null,
                composer2,
                24624,
                96
        );
        composer2.U(1779499012);
        Object addCallback = composer2.K();
        if (addCallback == empty) {
            addCallback = new SiteAddClick(draft, visible, app, leave, error);
            composer2.e0(addCallback);
        }
        composer2.p(false);
        AcornComponentsKt.AcornPrimaryButton_QcfjvrE(
                UiStrings.t("Добавить"),
                (b2.a_2) addCallback,
                null,
                "exclude_site_add",
                true,
                0L,
                0f,
                0L,
                composer2,
                1575936,
                180
        );

        // Only hosts that DirectSites reports as removable get a remove click; the others get
        // null.
        List rows = (List) visible.getValue();
        int index = 0;
        while (index < rows.size()) {
            String host = (String) rows.get(index);
            // The group key is offset by the row's position, so rows are keyed by index and not by
            // host.
            composer2.U(1912602624 + index);
            ExcludeSiteRow.row(composer2, host, DirectSites.removable(host) ? new SiteRemoveClick(host, visible, app, leave) : null);
            composer2.p(false);
            index++;
        }
    }

    /**
     * Draws the text at 15 sp in the given color.
     */
    public static void caption(String text, long color, o_2 modifier, m_2 composer) {
        u1_2.b(text, modifier, color, r0.d_2.K(15), null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 130034);
    }

    /**
     * When selected is true, the Sites caption gets the primary color and Apps the secondary; when
     * false, the colors swap.
     */
    public static void tabs(O.e0_2 selected, m_2 composer) {
        O.q_2 composer2 = (O.q_2) composer;
        boolean value = (Boolean) selected.getValue();
        y.S_2 row = y.Q_2.a(j_2.a, a0.b_2.n, composer2, 0);
        int key = composer2.P_3;
        o0_2 scope = composer2.m();
        a0.a_2.d(composer2, b_2.f(androidx.compose.foundation.layout.c_2.c(a0.l_2.a, 1f), 16, 8));
        n_2 node = i_2.b;
        composer2.Y();
        if (composer2.A()) {
            composer2.l(node);
        } else {
            composer2.h0();
        }
        d_2.R(composer2, i_2.e, row);
        d_2.R(composer2, i_2.d, scope);
        Acorn acorn = Acorn.INSTANCE;
        long primary = value ? acorn.getPrimary_0d7_KjU() : acorn.getTextSecondary_0d7_KjU();
        o_2 sites = androidx.compose.foundation.a_2.e(a0.l_2.a, true, null, null, new ExcludeTabClick(selected, true), 7);
        caption(UiStrings.t("Сайты"), primary, sites, composer2);
        long apps = value ? acorn.getTextSecondary_0d7_KjU() : acorn.getPrimary_0d7_KjU();
        o_2 appsModifier = androidx.compose.foundation.a_2.e(b_2.i(a0.l_2.a, 8, 0f, 0f, 0f, 14), true, null, null, new ExcludeTabClick(selected, false), 7);
        caption(UiStrings.t("Приложения"), apps, appsModifier, composer2);
        composer2.p(true);
    }
}
