/*
 * Copies every remaining byte of an input stream to an output stream and leaves both open.
 */
package inform.adt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IO {
	public static void transfer(InputStream in, OutputStream out) throws IOException {
		in.transferTo(out);
	}
}
