package inform.adt;

public class Strings {
	/** True for null or an empty string. */
	public static boolean isVoid(String s) {
		// A string made only of spaces does not count as void.
		return s == null || s.isEmpty();
	}
}
