/*
 * Kind of network the tunnel runs over; getEntries lists Wifi, Cellular and None in that order.
 */
package ru.welbezo.app.vpn;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum VpnUnderlay {
	Wifi,
	Cellular,
	None;

	public static EnumEntries<VpnUnderlay> getEntries() {
		return ENTRIES;
	}

	private static final EnumEntries<VpnUnderlay> ENTRIES = EnumEntriesKt.enumEntries(values());
}
