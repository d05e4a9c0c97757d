/*
 * Plain value holder for a sparkle's angle in degrees and its size fraction.
 */
package ru.welbezo.app.ui

data class AuraSparkle(val angleDeg: Float, val sizeFrac: Float)
