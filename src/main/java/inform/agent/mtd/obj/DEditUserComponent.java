package inform.agent.mtd.obj;

/**
 * The user editing component (type code 0x5dd).
 */
public class DEditUserComponent extends NonVisualComponent {
	public DEditUserComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x5dd, id, options, dslLib);
	}
}
