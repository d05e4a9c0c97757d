/*
 * An immutable data class bundling a landscape flag, a connect scale factor, and dp and sp sizes
 * for home screen text, slots and insets.
 */
package ru.welbezo.app.ui

data class HomeLayoutMetrics(
    val landscape: Boolean,
    val connectScale: Float,
    val brandIconDp: Float,
    val brandFontSp: Float,
    val versionFontSp: Float,
    val statusFontSp: Float,
    val statusLineHeightSp: Float,
    val statusSlotDp: Float,
    val statusGapDp: Float,
    val speedSlotDp: Float,
    val speedFontSp: Float,
    val errorTitleSp: Float,
    val errorBodySp: Float,
    val errorLineHeightSp: Float,
    val insetDp: Float,
)
