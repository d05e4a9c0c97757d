package ru.welbezo.app.vpn;

import kotlin.ranges.RangesKt;

import java.util.Locale;

// Compact speed label for the overlay row: 1234567 -> "1.2МБ", 456 -> "0Б".
// Units are binary (1 КБ = 1024 bytes); negative input counts as 0.
public final class IslandOverlayServiceKt {
	public static final String formatCompactSpeed(long bytesPerSec) {
		double b = RangesKt.coerceAtLeast(bytesPerSec, 0L);
		double KB = 1024.0, MB = KB * KB, GB = KB * KB * KB;
		// Locale.US keeps '.' as the decimal separator on every device.
		if (b >= GB) return String.format(Locale.US, "%.1fГБ", b / GB);
		if (b >= MB) return String.format(Locale.US, "%.1fМБ", b / MB);
		// Whole kilobytes are rounded half up, so 1536 gives "2КБ". Anything below 1024 shows
		// "0Б".
		if (b >= KB) return String.format(Locale.US, "%.0fКБ", b / KB);
		return "0Б";
	}
}
