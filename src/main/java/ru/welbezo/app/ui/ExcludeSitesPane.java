/*
 * Builds the site-exclusion pane by hand against the Composer. body keeps a draft domain, the
 * visible host list from DirectSites.uiHosts and an error text in remembered states, wires them
 * into change, add and remove callbacks, and emits an error line, a field, an add button and one
 * row per host. tabs emits a row node holding two clickable captions that flip a Boolean between
 * sites (true) and apps (false), and caption is the text helper both use.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.foundation.layout.RowKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.runtime.SnapshotMutationPolicy;
import androidx.compose.runtime.SnapshotStateKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.CompositionLocalMap;

import androidx.compose.ui.Modifier;

import androidx.compose.ui.Alignment;
import androidx.compose.ui.ComposedModifierKt;
import androidx.compose.ui.layout.MeasurePolicy;

import java.util.List;
import java.util.Objects;

import ru.welbezo.app.DubnaApp;
import ru.welbezo.app.ui.theme.Acorn;
import ru.welbezo.app.vpn.DirectSites;


import androidx.compose.ui.node.ComposeUiNode;

public final class ExcludeSitesPane {
    private ExcludeSitesPane() {}

    /**
     * Draws the domain field, the add button and one row per visible host. A remembered value equal
     * to the empty marker means nothing is stored yet. The new value is stored with
     * updateRememberedValue, so later passes reuse it.
     */
    public static void body(DubnaApp app, Function0 leave, Composer composer) {
        Object empty = Composer.Companion.getEmpty();
        // Structural equality means setting an equal string or an equal list does not trigger
        // recomposition.
        SnapshotMutationPolicy policy = SnapshotStateKt.structuralEqualityPolicy();
        // Each remembered value sits in its own replace group with a distinct key; keys and group
        // order must stay the same across recompositions, or slots are mismatched and the states
        // are recreated.
        composer.startReplaceGroup(1779499009);
        Object input = composer.rememberedValue();
        if (input == empty) {
            input = SnapshotStateKt.mutableStateOf("", policy);
            composer.updateRememberedValue(input);
        }
        MutableState draft = (MutableState) input;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1779499010);
        Object hosts = composer.rememberedValue();
        if (hosts == empty) {
            // The host list is read only on first composition; later changes reach the screen only
            // by being written into this state.
            hosts = SnapshotStateKt.mutableStateOf(DirectSites.uiHosts(), policy);
            composer.updateRememberedValue(hosts);
        }
        MutableState visible = (MutableState) hosts;
        composer.endReplaceGroup();
        composer.startReplaceGroup(1779499013);
        Object created = composer.rememberedValue();
        if (created == empty) {
            created = SnapshotStateKt.mutableStateOf("", policy);
            composer.updateRememberedValue(created);
        }
        MutableState error = (MutableState) created;
        composer.endReplaceGroup();
        String value = (String) draft.getValue();
        composer.startReplaceGroup(1779499011);
        Object changed = composer.rememberedValue();
        if (changed == empty) {
            // The callback is created once, so it always holds the draft and error states from the
            // first composition; these are the same remembered objects.
            changed = new SiteDraftChange(draft, error);
            composer.updateRememberedValue(changed);
        }
        Function1 update = (Function1) changed;
        composer.endReplaceGroup();
        SiteError.line(error, composer);
        AcornComponentsKt.AcornField(
                (String) draft.getValue(),
                update,
                UiStrings.t("домен.ру"),
                Bridge.padding(SizeKt.fillMaxWidth(Modifier.Companion, 1f), 0, 8),
                1,
                0,
                null,
                composer,
                24624,
                96
        );
        composer.startReplaceGroup(1779499012);
        Object addCallback = composer.rememberedValue();
        if (addCallback == empty) {
            // The remembered add callback keeps the app and leave of the first composition;
            // different ones passed on later calls are not picked up.
            addCallback = new SiteAddClick(draft, visible, app, leave, error);
            composer.updateRememberedValue(addCallback);
        }
        composer.endReplaceGroup();
        AcornComponentsKt.AcornPrimaryButton(
                UiStrings.t("Добавить"),
                (Function0) addCallback,
                null,
                "exclude_site_add",
                true,
                0L,
                0f,
                0L,
                composer,
                1575936,
                180
        );

        // The list is read from visible during composition, so writing a new list into visible
        // recomposes this loop.
        List rows = (List) visible.getValue();
        int index = 0;
        while (index < rows.size()) {
            String host = (String) rows.get(index);
            // Each row group is keyed by a base plus its index, so rows are matched by position
            // and removing a host shifts later rows onto other keys.
            composer.startReplaceGroup(1912602624 + index);
            // Hosts that DirectSites.removable rejects get null instead of a SiteRemoveClick.
            ExcludeSiteRow.row(host, DirectSites.removable(host) ? new SiteRemoveClick(host, visible, app, leave) : null, composer, 0);
            composer.endReplaceGroup();
            index++;
        }
    }

    /**
     * Thin wrapper over Bridge.text for the tab labels; only text, color and modifier vary between
     * calls.
     */
    public static void caption(String text, long color, Modifier modifier, Composer composer) {
        Bridge.text(text, modifier, color, 15f, null, null, 0f, 1, true, 0, 0, composer, 0, 0);
    }

    /**
     * Emits a row layout node directly: the measure policy and composition locals are taken first,
     * then the node is created on insert or reused, and each property is applied again only when
     * it differs from the remembered copy.
     */
    public static void tabs(MutableState selected, Composer composer) {
        boolean value = (Boolean) selected.getValue();
        MeasurePolicy row = RowKt.rowMeasurePolicy(Arrangement.INSTANCE.getStart(), Alignment.Companion.getCenterVertically(), composer, 0);
        CompositionLocalMap scope = composer.getCurrentCompositionLocalMap();
        ComposedModifierKt.materializeModifier(composer, Bridge.padding(SizeKt.fillMaxWidth(Modifier.Companion, 1f), 16, 8));
        Function0 node = ComposeUiNode.Companion.getConstructor();
        composer.startReusableNode();
        if (composer.getInserting()) {
            composer.createNode(node);
        } else {
            composer.useNode();
        }
        // On insert the policy is always applied; on recomposition it is compared with the
        // remembered one so the node changes only when the policy does.
        if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), row)) { composer.updateRememberedValue(row); composer.apply(row, ComposeUiNode.Companion.getSetMeasurePolicy()); }
        if (composer.getInserting() || !Objects.equals(composer.rememberedValue(), scope)) { composer.updateRememberedValue(scope); composer.apply(scope, ComposeUiNode.Companion.getSetResolvedCompositionLocals()); }
        Acorn acorn = Acorn.INSTANCE;
        // A true value marks the sites tab, which then takes the primary color while the apps
        // caption takes the secondary text color, and the reverse for false.
        long primary = value ? acorn.getPrimary() : acorn.getTextSecondary();
        Modifier sites = Bridge.clickable(Modifier.Companion, true, new ExcludeTabClick(selected, true));
        caption(UiStrings.t("Сайты"), primary, sites, composer);
        long apps = value ? acorn.getTextSecondary() : acorn.getPrimary();
        Modifier appsModifier = Bridge.clickable(Bridge.padding(Modifier.Companion, 8, 0f, 0f, 0f), true, new ExcludeTabClick(selected, false));
        caption(UiStrings.t("Приложения"), apps, appsModifier, composer);
        // Closes the node opened by startReusableNode, so both captions become its children.
        composer.endNode();
    }
}
