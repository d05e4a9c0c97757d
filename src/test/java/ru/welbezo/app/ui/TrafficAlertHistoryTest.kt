/*
 * Checks the alert history kept as a string. It starts from unparsable text and records thirteen
 * periods at 75, after which the first period reads 0 and the second reads 75. A later 75 does not
 * lower a recorded 95, and level 80 throws.
 */
package ru.welbezo.app.ui

import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class TrafficAlertHistoryTest {
    @Test
    fun historyKeepsHighestLevelOfTheLastTwelvePeriods() {
        val ids = (1..13).map { UUID(0, it.toLong()).toString() }
        var h = "not json"
        ids.forEach { h = recordTrafficAlert(h, it, 75) }
        assertEquals(0, recordedTrafficAlert(h, ids[0]))
        assertEquals(75, recordedTrafficAlert(h, ids[1]))
        h = recordTrafficAlert(recordTrafficAlert(h, ids[1], 95), ids[1], 75)
        assertEquals(95, recordedTrafficAlert(h, ids[1]))
        assertThrows(IllegalArgumentException::class.java) { recordTrafficAlert(h, ids[1], 80) }
        assertEquals(0, recordedTrafficAlert("not json", ids[1]))
    }
}
