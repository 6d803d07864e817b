package inform.adt.taggedio;

import java.io.IOException;

/**
 * A tagged stream that does not hold what the reader expects.
 */
public class TaggedReaderException extends IOException {
	private static final long serialVersionUID = 1L;

	/**
	 * As an IOException, reader failures pass through the getters' throws IOException clauses.
	 */
	public TaggedReaderException(String message) {
		super(message);
	}
}
