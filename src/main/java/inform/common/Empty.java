package inform.common;

public class Empty {
	/** An empty string in place of null. */
	public static String notNull(String s) {
		// Callers can concatenate or measure the result without a null check.
		return s == null ? "" : s;
	}
}
