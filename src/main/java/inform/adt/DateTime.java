package inform.adt;

import java.util.Date;
import java.util.TimeZone;

/**
 * Dates as day numbers: the whole part counts local days from 30.12.1899, the fraction is the
 * time of day.
 */
public class DateTime {
	private static final long MS_PER_DAY = 86400000L;
	// Days from 30.12.1899 to 01.01.1970.
	private static final double UNIX_EPOCH_DAY = 25569;

	public static double fromUnixTime(long millis) {
		// Adds the zone offset at that instant, so the whole part counts local days rather than
		// UTC days.
		return (millis + TimeZone.getDefault().getOffset(millis)) / (double)MS_PER_DAY + UNIX_EPOCH_DAY;
	}

	public static Date toDate(double day) {
		long local = Math.round((day - UNIX_EPOCH_DAY) * MS_PER_DAY);
		TimeZone zone = TimeZone.getDefault();
		// The second lookup takes the offset at the estimated UTC instant, which matters near
		// daylight-saving changes.
		return new Date(local - zone.getOffset(local - zone.getOffset(local)));
	}
}
