/*
 * Pins exclusionUiState for four argument sets. With the first or the second argument true, both
 * fields come out false even though the last one is true. With those two false, the results follow
 * the remaining arguments as asserted.
 */
package ru.welbezo.app.ui

import org.junit.Assert.assertEquals
import org.junit.Test

class ExclusionUiStateTest {
    @Test
    fun degradedOrBusyRoutesLockTheSwitchOff() {
        assertEquals(ExclusionUiState(false, false), ExclusionUiStateKt.exclusionUiState(true, false, false, false, true))
        assertEquals(ExclusionUiState(false, false), ExclusionUiStateKt.exclusionUiState(false, true, false, false, true))
        assertEquals(ExclusionUiState(true, true), ExclusionUiStateKt.exclusionUiState(false, false, true, true, true))
        assertEquals(ExclusionUiState(false, true), ExclusionUiStateKt.exclusionUiState(false, false, false, false, false))
    }
}
