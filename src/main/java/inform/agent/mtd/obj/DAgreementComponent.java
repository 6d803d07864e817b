package inform.agent.mtd.obj;

/**
 * The agreement component (type code 0x321).
 */
public class DAgreementComponent extends NonVisualComponent {
	public DAgreementComponent(int id, int options, String dslLib) {
		// The type code is fixed here; the id, options and library come from the caller.
		super(0x321, id, options, dslLib);
	}
}
