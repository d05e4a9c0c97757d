/*
 * Plain value holder for four Float ring measurements.
 */
package ru.welbezo.app.ui

data class AuraRingLayout(val hollow: Float, val innerLip: Float, val peak: Float, val outer: Float)
