/*
 * Click action for one exclusion tab: it writes true into the shared Boolean state for the sites
 * tab and false for the apps tab, which ExcludeSitesPane.tabs reads.
 */
package ru.welbezo.app.ui;

import androidx.compose.runtime.MutableState;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ExcludeTabClick implements Function0 {
    private final boolean sites;
    private final MutableState state;

    public ExcludeTabClick(MutableState state, boolean sites) {
        this.state = state;
        this.sites = sites;
    }

    @Override
    public final Object invoke() {
        Boolean value = sites ? Boolean.TRUE : Boolean.FALSE;
        state.setValue(value);
        return Unit.INSTANCE;
    }
}
