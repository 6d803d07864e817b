package inform.common;

import java.util.HashMap;

/**
 * A pool of strings: equal strings share one instance.
 */
public class UniqueStrings {
	private final HashMap<String, String> strings = new HashMap<String, String>();

	public String addUniqueString(String s) {
		if (s == null) {
			return null;
		}
		// putIfAbsent returns the earlier instance, or null when s itself was just stored.
		String pooled = strings.putIfAbsent(s, s);
		return pooled == null ? s : pooled;
	}
}
