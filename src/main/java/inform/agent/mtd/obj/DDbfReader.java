package inform.agent.mtd.obj;

/**
 * The DBF reader component (type code 0x191).
 */
public class DDbfReader extends NonVisualComponent {
	public DDbfReader(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x191, id, options, dslLib);
	}
}
