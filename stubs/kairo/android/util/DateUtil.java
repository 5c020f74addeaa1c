package kairo.android.util;

import java.time.LocalDate;

/** Stand-in for the engine's date helpers; unit 1 is the local calendar day. */
public final class DateUtil {
	public static boolean isCurrent(int stamp, int unit) {
		return stamp == refresh(stamp, unit);
	}

	/** The number of the current period: for unit 1 the days since 1970-01-01. */
	public static int refresh(int stamp, int unit) {
		return (int) (LocalDate.now().toEpochDay() / Math.max(unit, 1));
	}
}
