/*
 * Pins cfHostname() to the given network through pinHappyEyeballs, flag true.
 */
package ru.welbezo.app.vpn

import android.net.Network

fun pinBindEarly(bindEarly: Network) {
    pinHappyEyeballs(cfHostname(), bindEarly, true)
}
