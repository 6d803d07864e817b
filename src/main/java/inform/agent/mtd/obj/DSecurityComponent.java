package inform.agent.mtd.obj;

/**
 * The security component (type code 0x07): the component that access rights refer to.
 */
public class DSecurityComponent extends NonVisualComponent {
	public DSecurityComponent(int id, int options, String dslLib) {
		// The type code is passed to NonVisualComponent with the id, options and library.
		super(0x07, id, options, dslLib);
	}
}
