package inform.adt.taggedio;

/**
 * The in-memory buffer that nested tagged streams are written into before their size is known.
 */
public class ByteArrayOutputStream extends java.io.ByteArrayOutputStream {
	/**
	 * As a java.io.ByteArrayOutputStream, it can be passed straight to TaggedWriter.putRaw.
	 */
	public ByteArrayOutputStream() {
		super();
	}
}
