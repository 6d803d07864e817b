package inform.agent.mtd.obj;

/**
 * The data locator component (type code 0x1f6).
 */
public class DDatalocator extends NonVisualComponent {
	public DDatalocator(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x1f6, id, options, dslLib);
	}
}
