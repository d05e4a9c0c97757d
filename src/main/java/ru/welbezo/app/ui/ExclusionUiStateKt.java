/*
 * Returns ExclusionUiState(false, false) while route exclusions are degraded or a route change is
 * in progress, otherwise (checked, true); lockdown and unusedFlag never affect the result.
 */
package ru.welbezo.app.ui;

public final class ExclusionUiStateKt {
    public static final ExclusionUiState exclusionUiState(boolean routeExclusionsDegraded, boolean routeMutationInProgress, boolean lockdown, boolean unusedFlag, boolean checked) {
        if (routeExclusionsDegraded || routeMutationInProgress) {
            return new ExclusionUiState(false, false);
        }
        return new ExclusionUiState(checked, true);
    }
}
