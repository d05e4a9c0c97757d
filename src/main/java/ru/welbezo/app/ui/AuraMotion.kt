package ru.welbezo.app.ui

/** Animated aura parameters: speed, glow, brightness and visibility. */
data class AuraMotion(
    val speed: Float,
    val glow: Float,
    val bright: Float,
    val visible: Boolean,
)
