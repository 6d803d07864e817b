package inform.agent.mtd.obj;

/**
 * The document component (type code 0x515).
 */
public class DDocumentComponent extends NonVisualComponent {
	public DDocumentComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x515, id, options, dslLib);
	}
}
